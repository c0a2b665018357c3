package app.config2;

import kotlin.collections.k0;

public abstract class DefaultConfigHolder {

    /**
     * Built once at class load from five k0.h() values and shared by every caller.
     */
    private static final AdConfig DEFAULT_CONFIG = new DefaultAdConfig(k0.h(), k0.h(), k0.h(), k0.h(), k0.h());

    public static final AdConfig getDefaultConfig() {
        return DEFAULT_CONFIG;
    }

}
