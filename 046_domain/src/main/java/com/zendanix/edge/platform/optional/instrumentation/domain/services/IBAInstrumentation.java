/*
 * Declares an instrumentation service that stores event objects in a cache, sends initial and
 * final messages, exposes that cache, and creates three kinds of event. String, key-value and base
 * events each come from overloads keyed by an EventTypes value, a name string or a Class.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services;

import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.IBaseEvent;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.IKeyValueEvent;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.IStringEvent;

public interface IBAInstrumentation {
    /**
     * Accepts any Object, so the contract itself places no type restriction on what gets cached.
     */
    void saveToCache(Object event);

    void sendInitialMessage();

    void sendFinalMessage();

    IBAInstrumentationCache getBAInstrumentationCache();

    IStringEvent createStringEvent(EventTypes eventType, String value);

    IStringEvent createStringEvent(String name, String value);

    IStringEvent createStringEvent(Class clazz, String value);

    /**
     * Only this overload supplies the key and value up front; the others take just a name, Class
     * or EventTypes.
     */
    IKeyValueEvent createKeyValueEvent(String name, String key, String value);

    IKeyValueEvent createKeyValueEvent(String name);

    IKeyValueEvent createKeyValueEvent(Class clazz);

    IKeyValueEvent createKeyValueEvent(EventTypes eventType);

    IBaseEvent createBaseEvent(EventTypes eventType);

    IBaseEvent createBaseEvent(String eventName, String detail);

    IBaseEvent createBaseEvent(Class clazz);

    IBaseEvent createBaseEvent(String eventName);
}
