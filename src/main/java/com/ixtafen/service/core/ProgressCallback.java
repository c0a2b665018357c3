package com.ixtafen.service.core;

/**
 * Download progress. The downloader reports bytes; they reach {@link #onProgress} as a fraction
 * (0 while the total is unknown), complete once all bytes of a known total have arrived.
 */
public abstract class ProgressCallback {
    public abstract void onProgress(float progress, boolean isComplete);

    public void onBytesReceived(String url, int total, int received) {
        onProgress(total > 0 ? received / (float) total : 0F, total > 0 && received >= total);
    }
}
