package com.ixtafen.service.core.info;

/**
 * What the service remembers of one config key between starts: its URLs and their times, for the
 * normal and the test config.
 */
public class AdConfigCache {
    public final String key;
    public String url;
    public String urlTest;
    public long time;
    public long timeTest;

    public AdConfigCache(String key) {
        this.key = key;
    }
}
