/*
 * Sends one HTTP request per call against a base Uri and delivers the reply through a Callback as
 * a parsed response. send puts the endpoint path on the base Uri and encodes the request either as
 * a JSON body (method 1) or as a query string. On success it parses the body with Gson, which maps
 * lower_case_with_underscores keys to fields, and falls back to reading an APIError when that
 * parse yields null. Parse failures and transport errors both end in callback.onFailure with code
 * -1, and every call reuses the one HTTPClient created in the constructor.
 */
package com.brivaza.bfsdk.clientapi;

import android.content.Context;
import android.net.Uri;

import com.brivaza.bfsdk.adapters.HTTPClient;
import com.brivaza.bfsdk.adapters.Log;
import com.brivaza.bfsdk.clientapi.request.BaseRequest;
import com.brivaza.bfsdk.clientapi.response.APIError;
import com.brivaza.bfsdk.clientapi.response.BaseResponse;
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.TimeZone;

public class InternalSendRequest {

    private HTTPClient httpClient;

    public InternalSendRequest(Context context){
        httpClient = new HTTPClient(context);
    }

    /**
     * Defaults to method 0, which encodes the request as a query string.
     */
    public void send(BaseRequest request, String apiEndpoint, final Uri baseURL, final Class responseClass, final Callback callback) {
        this.send(request, apiEndpoint, baseURL, responseClass, callback, 0);
    }

    public void send(BaseRequest request, String apiEndpoint, final Uri baseURL, final Class responseClass, final Callback callback, int method) {
        // Fails before any network work, calling the callback synchronously on the caller's thread
        // rather than from an HTTP callback.
        if (baseURL == null || baseURL.getHost() == null) {
            callback.onFailure(new APIError(-1, "ClientAPI must have a baseUrl with a valid host"));
            return;
        }

        Uri url = baseURL.buildUpon()
                .path(apiEndpoint)
                .build();

        HTTPClient.Request httpRequest = new HTTPClient.Request(url.toString());
        httpRequest.setMethod(method);

        // method 1 sends the request as a JSON body, anything else as a query string
        if (method == 1) {
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
            String body = gson.toJson(request.toDictionary());
            httpRequest.setBody(body);
            Log.debug("POST body: " + body);
        } else {
            httpRequest.setQueryString(request.toQueryString());
        }

        httpClient.send(httpRequest, new HTTPClient.Callback() {
            @Override
            public void onSuccess(HTTPClient.Response response) {
                // TimeZone fields are read from their string IDs; TimeZone.getTimeZone returns GMT
                // for an ID it does not recognise, so a bad ID does not fail the parse.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Uri.class, new UriDeserializer())
                        .registerTypeAdapter(TimeZone.class, new TimeZoneDeserializer())
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create();
                BaseResponse baseResponse;
                try {
                    // responseClass must be a BaseResponse subclass, or this cast throws a
                    // ClassCastException that the catch does not handle.
                    baseResponse = (BaseResponse) gson.fromJson(response.getBody(), responseClass);
                } catch (JsonParseException e) {
                    callback.onFailure(new APIError(-1, "Could not de-serialize API response"));
                    return;
                }
                // A null result means the body was empty, so the APIError attempt also gives null
                // and the caller receives the generic -1 failure.
                if (baseResponse == null) {
                    // Try parsing an error message from the server.
                    APIError apiError = gson.fromJson(response.getBody(), APIError.class);
                    if (apiError == null) {
                        callback.onFailure(new APIError(-1, "Could not de-serialize API response"));
                    } else {
                        callback.onFailure(apiError);
                    }
                } else {
                    if (responseClass == BroadcastResponse.class) {
                        ((BroadcastResponse)baseResponse).setDomain("https://" + baseURL.getHost());
                    }
                    callback.onResponse(baseResponse);
                }
            }

            @Override
            public void onError(HTTPClient.Error e) {
                callback.onFailure(new APIError(-1, e.getMessage()));
            }
        });
    }

    private class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Uri.parse(json.getAsString());
        }
    }

    private class TimeZoneDeserializer implements JsonDeserializer<TimeZone> {
        @Override
        public TimeZone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return TimeZone.getTimeZone(json.getAsString());
        }
    }
}
