/*
 * A mutable holder for the message id and conversation id of one request. The copy constructor
 * takes both ids from another scope, and equality and hash cover both fields.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

import java.util.Objects;

/**
 * Request scope holding the message id and conversation id of the current request
 * 
 */
public class RequestScope {

    private String messageId;
    private String conversationId;

    /**
     * Both ids start null; the context service test expects a null conversation id on a thread
     * that never set one and again after the request scope is cleared.
     */
    public RequestScope() {
    }

    /**
     * Copies both ids. Passing null throws NullPointerException.
     */
    public RequestScope(RequestScope requestScope) {
        // Only two String references are taken, so later setter calls on either scope leave the
        // other unchanged.
        this.messageId = requestScope.messageId;
        this.conversationId = requestScope.conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public int hashCode() {
        // Both ids feed the hash in the same order equals compares them, so equal scopes hash
        // alike, nulls included.
        return Objects.hash(messageId, conversationId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RequestScope)) return false;
        RequestScope other = (RequestScope) obj;
        return Objects.equals(messageId, other.messageId) && Objects.equals(conversationId, other.conversationId);
    }

    @Override
    public String toString() {
        return "RequestScope [messageId=" + messageId + ", conversationId=" + conversationId + "]";
    }

}
