/*
 * Converts FlowScope to and from a JSON object with the keys commandGroup and flowCommand.
 * Serialization writes both fields. Deserialization starts from a new FlowScope and sets only the
 * keys that are present, so any missing key leaves that field as the FlowScope default constructor
 * left it. It is registered with Gson by InstrumentationContextSerializator, which routes every
 * FlowScope in an object graph through this class.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.FlowScope;

import java.lang.reflect.Type;

public class FlowScopeStrategy implements JsonSerializer<FlowScope>, JsonDeserializer<FlowScope> {

    private static final String FLOW_COMMAND = "flowCommand";
    private static final String COMMAND_GROUP = "commandGroup";

    @Override
    public JsonElement serialize(FlowScope flowscope, Type type, JsonSerializationContext jsonContext) {
        JsonObject jsonObject = new JsonObject();
        // addProperty stores a null value as JsonNull, so the key is written even when its field
        // is unset.
        jsonObject.addProperty(COMMAND_GROUP, flowscope.getCommandGroup());
        jsonObject.addProperty(FLOW_COMMAND, flowscope.getFlowCommand());

        return jsonObject;
    }

    @Override
    public FlowScope deserialize(JsonElement json, Type type, JsonDeserializationContext jsonContext) throws JsonParseException {
        // Throws IllegalStateException when the element is not a JSON object, such as an array or
        // a bare string.
        JsonObject jsonObject = json.getAsJsonObject();
        FlowScope flowScope = new FlowScope();
        if (jsonObject != null) {
            if (jsonObject.has(COMMAND_GROUP)) {
                // getAsString also accepts JSON numbers and booleans, returning their text form,
                // for example 5 becomes "5".
                flowScope.setCommandGroup(jsonObject.get(COMMAND_GROUP).getAsString());
            }
            if (jsonObject.has(FLOW_COMMAND)) {
                flowScope.setFlowCommand(jsonObject.get(FLOW_COMMAND).getAsString());
            }
        }
        return flowScope;
    }
}
