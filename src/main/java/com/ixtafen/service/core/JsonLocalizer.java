/*
 * Picks the value for the device language from a JSON object keyed by language codes, with "en" as
 * fallback. getLocalized holds the rules; the other methods cast or convert its result.
 */
package com.ixtafen.service.core;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonLocalizer {

    public static JSONObject getEnglish(JSONObject jsonObject) {
        try {
            return jsonObject.getJSONObject("en");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getLocalizedObject(JSONObject jsonObject) {
        Object object = getLocalized(jsonObject);
        if (object == null){
            return null;
        }

        // The matched value must be a JSONObject or the cast throws.
        return (JSONObject) object;
    }

    public static String getLocalizedString(JSONObject jsonObject) {
        Object object = getLocalized(jsonObject);
        if (object == null){
            return null;
        }

        return String.valueOf(object);
    }

    public static Object getLocalized(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }

        String key;
        Iterator iterator;
        String deviceLanguage = Locale.getDefault().getLanguage();
        String code;
        // Chinese devices come first: country CN reads "zh", other countries "zh-Hant", each
        // falling back to "en"; if that is missing too, get throws, the exception is printed and
        // the search below runs. For zh-TW with only "zh" and "en", the result is "en".
        if ("zh".equalsIgnoreCase(deviceLanguage)) {
            code = Locale.getDefault().getCountry();
            if (code.equalsIgnoreCase("cn")) {
                try {
                    if (jsonObject.has("zh")) {
                        return jsonObject.get("zh");
                    }
                    return jsonObject.get("en");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (jsonObject.has("zh-Hant")) {
                        return jsonObject.get("zh-Hant");
                    }
                    return jsonObject.get("en");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Compares each non-"en" key, read as a Locale language, with the device language; on a
        // fr-FR device a "fr" key matches.
        iterator = jsonObject.keys();
        while(iterator.hasNext()) {
            key = (String)iterator.next();
            if (!key.equals("en")) {
                code = new Locale(key).getLanguage();
                if (deviceLanguage.equals(code)) {
                    try {
                        if (jsonObject.has(key)) {
                            return jsonObject.get(key);
                        } else {
                            return jsonObject.get("en");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Null when nothing matched and "en" is absent.
        try {
            return jsonObject.get("en");
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
    }

}
