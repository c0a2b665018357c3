/*
 * Callback interface told when a config key is prepared, updated with data, and released.
 */
package app.config2;

import app.cast.ConfigKey;
import kotlin.jvm.functions.Function1;

public interface ConfigListener {

    void onPrepare(ConfigKey key, Function1 remote);
    void onUpdate(ConfigKey key, ConfigKey ext, Object data);
    void onRelease(ConfigKey key, Function1 remote);

}
