package com.ixtafen.service.core;

import com.ixtafen.service.core.info.ValueInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed cloud config. Each key holds either a plain value or an object
 * {@code {"value": .., "test_value": .., "abtest": ..}}; in test mode "test_value" wins when present.
 */
public abstract class RuleConfig {
    private static final Map<String, ValueInfo> values = new HashMap<>();

    public static synchronized void clear() {
        values.clear();
    }

    public static synchronized ValueInfo getValue(String key) {
        return values.get(key);
    }

    public static synchronized void parse(JSONObject root, boolean isTest) throws JSONException {
        for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject item = root.optJSONObject(key);
            if (item == null) {
                values.put(key, new ValueInfo(root.getString(key), null));
                continue;
            }
            String value = isTest && item.has("test_value") ? item.getString("test_value") : item.optString("value");
            values.put(key, new ValueInfo(value, item.optString("abtest", null)));
        }
    }
}
