package com.chartboost.heliumsdk;

import org.json.JSONObject;

/** Stand-in for Chartboost Helium's impression data (no registry serves the SDK): carries the ILRD JSON. */
public class HeliumImpressionData {
    private final JSONObject ilrdInfo;

    public HeliumImpressionData(JSONObject ilrdInfo) {
        this.ilrdInfo = ilrdInfo;
    }

    public JSONObject getIlrdInfo() {
        return ilrdInfo;
    }
}
