package com.ixtafen.service.core.info;

/**
 * One value of the cloud config, with the A/B test it belongs to, if any.
 */
public class ValueInfo {
    private final String string;
    public boolean isABTest;
    public String abTestName;

    public ValueInfo(String string, String abTestName) {
        this.string = string;
        this.abTestName = abTestName;
        this.isABTest = abTestName != null && !abTestName.isEmpty();
    }

    public String getString() {
        return string;
    }
}
