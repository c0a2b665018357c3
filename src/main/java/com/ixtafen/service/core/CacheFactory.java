package com.ixtafen.service.core;

import java.io.File;

/**
 * Cache policy of the cloud config file: the default place, expired as the service decides.
 */
public class CacheFactory implements FileDownloader.CachePolicy {
    @Override
    public File getCacheFile(String url) {
        return CachePolicyDefaults.getCacheFile(this, url);
    }

    @Override
    public boolean isExpired(String url, File file) {
        return IxtafenServiceConfig.shouldDownload(url, file);
    }
}
