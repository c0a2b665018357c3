/*
 * Wraps one OkHttp client with 30-second connect, read and write timeouts, for synchronous GET and
 * POST calls that return the status code and the whole body as a string. Each call blocks the
 * calling thread until the body is read, so callers must run it off the Android main thread.
 * Non-2xx statuses come back like any other; only transport or read failures surface as
 * IOException.
 */
package com.ixtafen.feedback.internal;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class FeedbackHttpClient {
    /**
     * Built once and reused for every request, so all calls share its connection pool.
     */
    private OkHttpClient client;

    public FeedbackHttpClient() {
        client = new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    HttpResponse get(String url) throws IOException {
        return get(url, null);
    }

    /**
     * The header map is raw: each entry must hold String keys and values, or using getKey and
     * getValue as Strings throws ClassCastException. header() replaces any earlier value with the
     * same name.
     */
    HttpResponse get(String url, Map headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (headers != null && !headers.isEmpty()) {
            for (Object o : headers.entrySet()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        Response response = client.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        // body.string() reads the entire body into memory; a missing body becomes a null string,
        // which callers check for.
        return new HttpResponse(response.code(), body == null ? null : body.string());
    }

    HttpResponse postJson(String url, String json) throws IOException {
        return postJson(url, json, null);
    }

    /**
     * The JSON string is sent as given, with an application/json media type.
     */
    HttpResponse postJson(String url, String json, Map headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (headers != null && !headers.isEmpty()) {
            for (Object o : headers.entrySet()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        Response response = client.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        return new HttpResponse(response.code(), body == null ? null : body.string());
    }

    /**
     * Posts a prebuilt body, such as the one FeedbackRequestBuilder makes, with the same header
     * handling as the other calls.
     */
    HttpResponse postRequestBody(String url, RequestBody requestBody, Map headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).post(requestBody);
        if (headers != null && !headers.isEmpty()) {
            for (Object o : headers.entrySet()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        Response response = client.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        return new HttpResponse(response.code(), body == null ? null : body.string());
    }

    /**
     * Plain result holder; body is null when the response had none.
     */
    static final class HttpResponse {
        final int code;
        final String body;

        public HttpResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
