package app.config2;

/**
 * An ad configuration, as {@link ConfigProvider#getDefault()} hands it out.
 */
public interface AdConfig {
}
