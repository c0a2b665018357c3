package app.config2;

import java.util.Collections;

public abstract class DefaultConfigHolder {

    /**
     * Built once at class load from five empty maps and shared by every caller.
     */
    private static final AdConfig DEFAULT_CONFIG = new DefaultAdConfig(Collections.emptyMap(), Collections.emptyMap(),
            Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());

    public static final AdConfig getDefaultConfig() {
        return DEFAULT_CONFIG;
    }

}
