/*
 * Converts RequestScope to and from a JSON object with the keys messageId and conversationId.
 * Serialization writes both fields, with messageId first. Deserialization starts from a new
 * RequestScope and sets only the keys that are present. A JSON object with only conversationId
 * therefore yields a scope whose messageId keeps the default from RequestScope's constructor. It
 * is registered with Gson by InstrumentationContextSerializator.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.RequestScope;

import java.lang.reflect.Type;

public class RequestScopeStrategy implements JsonSerializer<RequestScope>, JsonDeserializer<RequestScope> {

    private static final String CONVERSATION_ID = "conversationId";
    private static final String MESSAGE_ID = "messageId";

    @Override
    public JsonElement serialize(RequestScope requestScope, Type type, JsonSerializationContext jsonContext) {
        JsonObject jsonObject = new JsonObject();
        // A null id is written as JsonNull rather than left out of the object.
        jsonObject.addProperty(MESSAGE_ID, requestScope.getMessageId());
        jsonObject.addProperty(CONVERSATION_ID, requestScope.getConversationId());

        return jsonObject;
    }

    @Override
    public RequestScope deserialize(JsonElement json, Type type, JsonDeserializationContext jsonContext) throws JsonParseException {
        // Throws IllegalStateException for input that is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();
        RequestScope requestScope = new RequestScope();
        if (jsonObject != null) {
            if (jsonObject.has(MESSAGE_ID)) {
                // getAsString returns the text form of numbers and booleans too, so a numeric id
                // such as 42 becomes "42".
                requestScope.setMessageId(jsonObject.get(MESSAGE_ID).getAsString());
            }
            if (jsonObject.has(CONVERSATION_ID)) {
                requestScope.setConversationId(jsonObject.get(CONVERSATION_ID).getAsString());
            }

        }
        return requestScope;
    }
}
