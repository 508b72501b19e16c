/*
 * send hands each request to a shared pool of worker threads. There, execute builds the URL, opens
 * an HttpURLConnection, writes the body for POST, and reads the reply through read; it returns the
 * status and body as a Response or throws IOException. Back in send, the status picks the
 * callback, and errorMessage supplies the text for non-2xx replies. The callback is then posted
 * through a Handler on the main looper.
 */
package com.brivaza.bfsdk.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HTTP requests on a background thread and reports each one exactly once, on the main
 * thread: onSuccess for a 2xx status, onError for any other status or a transport failure.
 */
public class HTTPClient {

    /**
     * The pool is static, so all instances share one cached pool: threads start on demand and idle
     * ones are reused, so requests do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "HTTPClient");
        // Daemon threads do not keep the JVM alive when they are the only threads left.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Posting to the main looper is what moves every callback off the pool thread; each instance
     * has its own Handler, but all of them feed the same thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HTTPClient(Context context) {
    }

    public void send(final Request request, final Callback callback) {
        executor.execute(() -> {
            Response response;
            try {
                response = execute(request);
            } catch (IOException e) {
                // Connect, write and read failures all land here with code -1; the message is the
                // exception's toString, class name included.
                final Error error = new Error(e.toString(), -1);
                mainHandler.post(() -> callback.onError(error));
                return;
            }

            // This effectively final copy is needed because response is assigned inside the try,
            // and a lambda can only capture effectively final locals.
            final Response result = response;
            // Example: 201 goes to onSuccess; 304 or 404 goes to onError with errorMessage's text
            // and that status as the code.
            if (result.getCode() >= 200 && result.getCode() < 300) {
                mainHandler.post(() -> callback.onSuccess(result));
            } else {
                final Error error = new Error(errorMessage(result), result.getCode());
                mainHandler.post(() -> callback.onError(error));
            }
        });
    }

    private static Response execute(Request request) throws IOException {
        String url = request.getUrl();
        // Method 0 (GET) carries its parameters in the query string.
        if (request.getMethod() == 0 && request.getQueryString() != null && !request.getQueryString().isEmpty()) {
            url = url + "?" + request.getQueryString();
        }

        // Nothing is sent yet; the request goes out at getOutputStream or getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (request.getMethod() == 1) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                // A null body is sent as zero bytes, still as a POST with the JSON content type.
                byte[] body = (request.getBody() == null ? "" : request.getBody()).getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            } else {
                connection.setRequestMethod("GET");
            }

            // Blocks until the status line arrives; it sends the request first when no body was
            // written.
            int code = connection.getResponseCode();
            // For statuses of 400 and up, getInputStream would throw, so the body is read from
            // getErrorStream; that can be null when the server sent no body, and then the body is
            // empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(in == null ? "" : read(in), code);
        } finally {
            // Runs whether reading succeeded or threw, so the connection is released either way;
            // an IOException still propagates to send.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream once it is drained.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decodes as UTF-8 whatever charset the server declared.
            return out.toString("UTF-8");
        }
    }

    /**
     * The "message" of a JSON error body, else "HTTP <code>".
     */
    private static String errorMessage(Response response) {
        try {
            // Example: status 400 with body {"message":"Bad key"} yields Bad key; an HTML body, or
            // a message that is a JSON object, yields HTTP 400.
            JsonElement json = JsonParser.parseString(response.getBody());
            if (json.isJsonObject() && json.getAsJsonObject().has("message")) {
                return json.getAsJsonObject().get("message").getAsString();
            }
        } catch (RuntimeException e) {
            // Not JSON: fall through to the status line.
        }
        return "HTTP " + response.getCode();
    }

    public static class Request {
        private final String url;
        /**
         * Starts at 0, so a Request is a GET until setMethod(1).
         */
        private int method = 0;
        private String body;
        private String queryString;

        public Request(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /**
         * 0 = GET with the query string (the default), 1 = POST with the body as JSON.
         */
        public int getMethod() {
            return method;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getQueryString() {
            return queryString;
        }

        public void setQueryString(String queryString) {
            this.queryString = queryString;
        }
    }

    public static class Response {
        private final String body;
        private final int code;

        /**
         * execute always passes a non-null body, using an empty string when the server sent none.
         */
        public Response(String body, int code) {
            this.body = body;
            this.code = code;
        }

        public String getBody() {
            return body;
        }

        public int getCode() {
            return code;
        }
    }

    public static class Error {
        private final String message;
        private final int code;

        public Error(String message, int code) {
            this.message = message;
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The HTTP status, or -1 when no response was received.
         */
        public int getCode() {
            return code;
        }
    }

    public abstract static class Callback {
        public abstract void onSuccess(Response response);

        public abstract void onError(Error error);
    }
}
