/*
 * Parses a JSON manifest string into a version string and two lists of resource entries, split by
 * each entry's integer type. The static rdk(String) builds each entry through the nested
 * BUe_2.BUe(JSONObject) factory and stores the lists with the setters, and the getters return
 * those same list references. It returns null for empty input or when a JSONException is thrown.
 */
package com.bytedance.sdk.openadsdk.wTS.rdk;

import android.text.TextUtils;

import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BUe {
    private String BUe_4;
    /**
     * Holds type 2 entries, set through rdk(List); the parser fills it with at most 10.
     */
    private List<BUe_2> SX;
    /**
     * Holds type 1 entries, set through BUe(List); the parser puts no cap on it.
     */
    private List<BUe_2> rdk;

    public void BUe(String version) {
        this.BUe_4 = version;
    }

    public List<BUe_2> SX() {
        return SX;
    }

    public void rdk(List<BUe_2> secondaryResources) {
        this.SX = secondaryResources;
    }

    public void BUe(List<BUe_2> primaryResources) {
        this.rdk = primaryResources;
    }

    public List<BUe_2> rdk() {
        return rdk;
    }


    /**
     * A missing or empty "resources" array still yields a manifest with two empty lists rather
     * than null. Entries of any type other than 1 or 2 are dropped, and with 12 type 2 entries
     * only the first 10 in array order are kept.
     */
    public static BUe rdk(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject jsonObject = PangleNetworkBridge.jsonObjectInit(jsonString);
            BUe resourceManifest = new BUe();
            resourceManifest.BUe(jsonObject.optString("version"));
            JSONArray resources = jsonObject.optJSONArray("resources");
            List<BUe_2> primaryResources = new ArrayList<>();
            List<BUe_2> secondaryResources = new ArrayList<>();
            if (resources != null && resources.length() > 0) {
                for (int i = 0; i < resources.length(); i++) {
                    // For an element that is not an object, optJSONObject gives null, the factory
                    // then returns null, and the entry is skipped.
                    JSONObject item = resources.optJSONObject(i);
                    BUe_2 resourceItem = BUe_2.BUe(item);
                    if (resourceItem != null) {
                        // type 1 is kept in full, type 2 is capped at 10 entries
                        if (resourceItem.SX == 1) {
                            primaryResources.add(resourceItem);
                        } else if (resourceItem.SX == 2) {
                            if (secondaryResources.size() < 10)
                                secondaryResources.add(resourceItem);
                        }
                    }
                }
            }
            resourceManifest.BUe(primaryResources);
            resourceManifest.rdk(secondaryResources);
            return resourceManifest;
        } catch (JSONException e) {
        }
        return null;
    }

    public String BUe() {
        return BUe_4;
    }

    public static class BUe_2 {
        private String BUe;
        private String rdk;
        private int SX;

        @Override
        public boolean equals(Object obj) {
            // Two entries are equal only when both url and md5 match; a null url or md5 makes the
            // result false, even when the entry is compared with itself.
            if (obj instanceof BUe_2) {
                if (BUe == null)
                    return false;
                BUe_2 resourceItem = (BUe_2) obj;
                return BUe.equals(resourceItem.BUe) && rdk != null && rdk.equals(resourceItem.rdk);
            }
            return super.equals(obj);
        }

        /**
         * A missing "url" or "md5" key gives an empty string and a missing "type" gives 0, so the
         * parser drops such an entry.
         */
        public static BUe_2 BUe(JSONObject jsonObject) {
            if (jsonObject == null) return null;
            BUe_2 resourceItem = new BUe_2();
            resourceItem.BUe = jsonObject.optString("url");
            resourceItem.rdk = jsonObject.optString("md5");
            resourceItem.SX = jsonObject.optInt("type");
            return resourceItem;
        }

        public String BUe() {
            return BUe;
        }
    }


}
