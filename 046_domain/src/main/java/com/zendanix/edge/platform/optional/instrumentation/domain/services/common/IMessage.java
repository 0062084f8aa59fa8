/*
 * Declares a prepare step plus getters for timestamp, type, pcc, epr, wsid and an int cid.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services.common;

public interface IMessage {
    void prepareForSending();

    String getTimestamp();

    String getType();

    String getPcc();

    String getEpr();

    String getWsid();

    int getCid();
}
