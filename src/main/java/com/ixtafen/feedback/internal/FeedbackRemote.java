/*
 * Fetches the feedback category tree and submits feedback through FeedbackHttpClient, and both are
 * blocking calls. The tree comes as a JSON array parsed into at most three levels: FeedbackConfig
 * nodes, their FeedbackChildNode children and their FeedbackLeafNode children, each with its own
 * locale-to-text map. Submitting first trades the app id and key for an access token, then posts
 * the request body with that token as a Bearer header and reports success as a boolean.
 */
package com.ixtafen.feedback.internal;

import android.util.Log;

import androidx.collection.ArrayMap;

import app.ixtafen.ServerBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class FeedbackRemote {
    /**
     * Each item needs an id and a locales object, or JSONException is thrown; input is false when
     * absent. The node is added before its children are parsed, so a failure among the children
     * leaves a partly filled node in the list.
     */
    private static void parseTopLevel(List nodes, JSONArray feedbacks) throws JSONException {
        for (int i = 0; i < feedbacks.length(); i++) {
            JSONObject item = feedbacks.getJSONObject(i);
            String id = item.getString("id");
            boolean input = item.optBoolean("input");
            FeedbackConfig node = new FeedbackConfig(id, input);
            readLocales(node.getLocales(), item.getJSONObject("locales"));
            nodes.add(node);
            if (item.has("children")) {
                parseChildren(node, item.getJSONArray("children"));
            }
        }
    }

    private static void parseChildren(FeedbackConfig parent, JSONArray children) throws JSONException {
        for (int i = 0; i < children.length(); i++) {
            JSONObject item = children.getJSONObject(i);
            String id = item.getString("id");
            boolean input = item.optBoolean("input");
            // At this level and the next, an id of others always accepts input, whatever the input
            // flag says.
            FeedbackConfig.FeedbackChildNode node = new FeedbackConfig.FeedbackChildNode(id, "others".equals(id) || input);
            readLocales(node.getLocales(), item.getJSONObject("locales"));
            parent.getChildren().add(node);
            if (item.has("children")) {
                parseGrandChildren(node, item.getJSONArray("children"));
            }
        }
    }

    /**
     * Leaf level: any children array here is not read, so the tree stops at three levels.
     */
    private static void parseGrandChildren(FeedbackConfig.FeedbackChildNode parent, JSONArray children) throws JSONException {
        for (int i = 0; i < children.length(); i++) {
            JSONObject item = children.getJSONObject(i);
            String id = item.getString("id");
            boolean input = item.optBoolean("input");
            FeedbackConfig.FeedbackLeafNode node = new FeedbackConfig.FeedbackLeafNode(id, "others".equals(id) || input);
            readLocales(node.getLocales(), item.getJSONObject("locales"));
            parent.getChildren().add(node);
        }
    }

    static List fetchFeedbackConfig(FeedbackHttpClient httpClient, String appId) throws IOException {
        return FeedbackRemote.fetchJson(httpClient, appId, "feedback.json");
    }

    /**
     * A non-200 status or a null body gives an empty list. A JSON error is logged and the nodes
     * parsed before it are returned, so the result can be partial rather than empty.
     */
    private static List fetchJson(FeedbackHttpClient httpClient, String appId, String file) throws IOException {
        // The path is built from the app id and file name and passed through ServerBase.resolve
        // before use.
        String url = ServerBase.resolve("https://cdn.appvendor.example/apps/" + appId + "/" + file);
        FeedbackHttpClient.HttpResponse response = httpClient.get(url);
        List<FeedbackConfig> feedbacks = new ArrayList<>();
        if (response.code != 200) {
            return feedbacks;
        }
        if (response.body == null) {
            return feedbacks;
        }
        try {
            FeedbackRemote.parseTopLevel(feedbacks, new JSONArray(response.body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feedbacks;
    }

    /**
     * Copies every key of the locales object and its string into the node's map, replacing any
     * existing entry with the same key.
     */
    private static void readLocales(Map locales, JSONObject localesJson) throws JSONException {
        for (Iterator<String> it = localesJson.keys(); it.hasNext(); ) {
            String key = it.next();
            String value = localesJson.getString(key);
            locales.put(key, value);
        }
    }

    /**
     * The identifier is recorded as a user property before any request, whatever the outcome.
     * Network failures propagate as IOException, while server errors and parse failures return
     * false.
     */
    static boolean submitFeedback(FeedbackHttpClient httpClient, FeedbackRequestBuilder requestBuilder, boolean displayEmail, String identify) throws IOException {
        UserPropertyTracker.trackUserProperty("identifier", identify);

        String url = ServerBase.resolve("https://api.appvendor.example/v2/auth");
        String bodyRequest = "{\"app_id\": \"" + requestBuilder.getAppId() + "\"," +
                "\"app_secret\": \"" + requestBuilder.getAppKey() + "\"}";
        String accessToken;
        // The auth response is judged by its body alone: any non-null body is parsed, an error
        // object is logged and ends the call, and otherwise data.access_token must be present.
        FeedbackHttpClient.HttpResponse response = httpClient.postJson(url, bodyRequest);
        if (response.body == null) {
            return false;
        }
        try {
            JSONObject bodyJson = new JSONObject(response.body);
            JSONObject error = bodyJson.optJSONObject("error");
            if (error != null) {
                Log.i("feedback", "【auth】error:code=" + error.optInt("status", 0) + ",message=" + error.optString("message"));
                return false;
            }
            JSONObject data = bodyJson.getJSONObject("data");
            accessToken = data.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        url = ServerBase.resolve("https://api.appvendor.example/v2/feedback");
        RequestBody requestBody = requestBuilder.buildRequestBody(displayEmail, identify);
        final String tmp = accessToken;
        // The double-brace ArrayMap carries the single Authorization header for this request.
        response = httpClient.postRequestBody(url, requestBody, new ArrayMap() {
            {
                put("Authorization", "Bearer " + tmp);
            }
        });
        // Success needs status 200 and a non-null body that parses as a JSON object without an
        // error object.
        if (response.code != 200) {
            return false;
        }
        if (response.body == null) {
            return false;
        }
        try {
            JSONObject bodyJson = new JSONObject(response.body);
            JSONObject error = bodyJson.optJSONObject("error");
            if (error != null) {
                Log.i("feedback", "【feedback】error:code=" + error.optInt("status", 0) + ",message=" + error.optString("message"));
                return false;
            }
            Log.i("feedback", "【feedback】body=" + response.body);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
