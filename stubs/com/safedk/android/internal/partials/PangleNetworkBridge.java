package com.safedk.android.internal.partials;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for SafeDK's Pangle network bridge (not served by any registry): parses JSON as given. */
public class PangleNetworkBridge {
    public static JSONObject jsonObjectInit(String json) throws JSONException {
        return new JSONObject(json);
    }
}
