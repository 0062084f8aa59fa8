/*
 * Serializes any object to JSON and reads InstrumentationContext or FlowScope back, using one Gson
 * instance per serializer. FlowScope and RequestScope always go through the two strategy classes,
 * including when they are nested inside an InstrumentationContext. All other types use Gson's
 * default field-by-field mapping.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.FlowScope;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.InstrumentationContext;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.RequestScope;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IInstrumentationaContextSerializator;

public class InstrumentationContextSerializator implements IInstrumentationaContextSerializator {
    private final Gson GSON 
        = new GsonBuilder().registerTypeAdapter(FlowScope.class, new FlowScopeStrategy())
                           .registerTypeAdapter(RequestScope.class, new RequestScopeStrategy())
                           .create();

    public InstrumentationContextSerializator() {

    }

    @Override
    public String serialize(Object obj) {
        // Accepts any object, but only the two registered scope types get custom key handling.
        return GSON.toJson(obj);
    }

    @Override
    public InstrumentationContext deserialize(String json) {
        return GSON.fromJson(json, InstrumentationContext.class);
    }
    
    public FlowScope deserializeFlowScope(String json) {
        return GSON.fromJson(json, FlowScope.class);
    }

}
