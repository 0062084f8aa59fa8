/*
 * Parameter object for sendRq, built only through the nested RequestBuilder. The builder's
 * constructor takes the action and payload; every other setting is optional and stays false or
 * null unless set. The nullable settings come back wrapped in Optional, so an unset value is an
 * empty Optional rather than null. Instances have no setters, so a built request does not change
 * afterwards.
 */
package com.zendanix.edge.platform.optional.usg;

import java.util.Optional;

import org.w3c.dom.Document;

/**
 * This is a request parameter objects for new service method 
 * {@link com.zendanix.edge.platform.optional.usg.IUsgService#sendRq(UsgServiceRequest)} 
 *
 */
public class UsgServiceRequest {

    private String action;
    private boolean payloadAsBody;
    private boolean skipServiceId;
    private Document payload;
    private Integer timeout;
    private String service;
    private String athId;
    private String applicationId;
    private String messageId;

    /**
     * Private so the builder is the only way in; note the parameter order differs from the field
     * order, with skipServiceId last, so positional calls must match it exactly.
     */
    private UsgServiceRequest(String action, boolean payloadAsBody, Document payload, Integer timeout, String s, String ath,
            String appId, String messageId, boolean skipServiceId) {
        super();
        this.action = action;
        this.payloadAsBody = payloadAsBody;
        this.skipServiceId = skipServiceId;
        this.payload = payload;
        this.timeout = timeout;
        this.service = s;
        this.athId = ath;
        this.applicationId = appId;
        this.messageId = messageId;
    }

    public String getAction() {
        return action;
    }

    public boolean isPayloadAsBody() {
        return payloadAsBody;
    }

    public boolean isSkipServiceId() {
        return skipServiceId;
    }

    public Document getPayload() {
        return payload;
    }

    /**
     * timeout is an Integer, so "not set" (empty Optional) stays distinct from an explicit 0.
     */
    public Optional<Integer> getTimeout() {
        return Optional.ofNullable(timeout);
    }

    public Optional<String> getService() {
        return Optional.ofNullable(service);
    }

    public Optional<String> getAthId() {
        return Optional.ofNullable(athId);
    }

    public Optional<String> getApplicationId() {
        return Optional.ofNullable(applicationId);
    }

    public Optional<String> getMessageId() {
        return Optional.ofNullable(messageId);
    }

    /**
     * Each setter stores its value and returns this for chaining; nothing is validated, including
     * null action or payload.
     */
    public static class RequestBuilder {

        private String action;
        private Document payload;
        private boolean skipServiceId;
        private boolean payloadAsBody;
        private Integer timeout;
        private String service;
        private String athId;
        private String applicationId;
        private String messageId;

        public RequestBuilder(String action, Document payload) {
            super();
            this.action = action;
            this.payload = payload;
        }

        public RequestBuilder payloadAsBody(boolean payloadAsBody) {
            this.payloadAsBody = payloadAsBody;
            return this;
        }

        public RequestBuilder timeout(Integer timeout) {
            this.timeout = timeout;
            return this;
        }

        public RequestBuilder service(String service) {
            this.service = service;
            return this;
        }

        public RequestBuilder athId(String ath) {
            this.athId = ath;
            return this;
        }

        public RequestBuilder applicationId(String appId) {
            this.applicationId = appId;
            return this;
        }

        public RequestBuilder messageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public RequestBuilder skipServiceId(boolean skipServiceId) {
            this.skipServiceId = skipServiceId;
            return this;
        }

        /**
         * Can be called repeatedly; each call makes a new request holding the same payload
         * Document reference. Example: new RequestBuilder("A", doc).timeout(30).buildRequest()
         * gives getTimeout() = Optional.of(30), getService() empty, isPayloadAsBody() false.
         */
        public UsgServiceRequest buildRequest() {
            return new UsgServiceRequest(action, payloadAsBody, payload, timeout, service, athId, applicationId, messageId, skipServiceId);
        }
    }
}
