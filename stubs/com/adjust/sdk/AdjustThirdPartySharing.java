package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Adjust's third-party-sharing record (no registry serves the SDK). */
public class AdjustThirdPartySharing {
    public final Boolean enabled;
    public final Map<String, String> granularOptions = new LinkedHashMap<>();

    public AdjustThirdPartySharing(Boolean enabled) {
        this.enabled = enabled;
    }

    public void addGranularOption(String partner, String key, String value) {
        granularOptions.put(partner + "." + key, value);
    }
}
