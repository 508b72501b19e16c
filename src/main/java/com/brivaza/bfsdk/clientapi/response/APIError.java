package com.brivaza.bfsdk.clientapi.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * A failed API call: the server's {"code": ..., "message": ...} body, or a client-side failure
 * with code -1. The message is also the exception message.
 */
@JsonAdapter(APIError.Deserializer.class)
public class APIError extends Exception {

    private final int code;

    public APIError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Reads only "code" and "message", so Gson never reflects into Throwable's own fields (which
     * newer JDKs do not open to it). A missing code is -1.
     */
    static class Deserializer implements JsonDeserializer<APIError> {
        @Override
        public APIError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            JsonElement code = object.get("code");
            JsonElement message = object.get("message");
            return new APIError(
                    code == null || code.isJsonNull() ? -1 : code.getAsInt(),
                    message == null || message.isJsonNull() ? null : message.getAsString());
        }
    }
}
