package com.ixtafen.service.core;

import java.io.File;

/**
 * Where a cache policy keeps a url's file by default: the downloader's own file for that url.
 */
public abstract class CachePolicyDefaults {
    public static File getCacheFile(FileDownloader.CachePolicy policy, String url) {
        return FileDownloader.getFile(url);
    }
}
