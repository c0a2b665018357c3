package app.config2;

import java.util.Map;

/**
 * The {@link AdConfig} made of five maps of settings; the shared default is made of five empty ones.
 */
public final class DefaultAdConfig implements AdConfig {

    private final Map<?, ?>[] maps;

    public DefaultAdConfig(Map<?, ?> first, Map<?, ?> second, Map<?, ?> third, Map<?, ?> fourth, Map<?, ?> fifth) {
        this.maps = new Map<?, ?>[] {first, second, third, fourth, fifth};
    }

}
