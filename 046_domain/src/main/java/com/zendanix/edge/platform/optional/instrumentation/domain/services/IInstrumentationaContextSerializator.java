/*
 * Declares conversion of any Object to a String and of a String back to an InstrumentationContext.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services;

import com.zendanix.edge.platform.optional.instrumentation.domain.context.InstrumentationContext;

public interface IInstrumentationaContextSerializator {

    String serialize(Object object);

    InstrumentationContext deserialize(String binaryData);
}
