/*
 * Hands out the shared default ad config held by DefaultConfigHolder.
 */
package app.config2;

public abstract class ConfigProvider {

    public static final AdConfig getDefault() {
        return DefaultConfigHolder.getDefaultConfig();
    }

}
