/*
 * Queues url downloads into local files and reports progress and results through a per-request
 * DownloadCallback and a per-instance DownloadListener. download checks the url and picks a target
 * file through a CachePolicy or getFile. It then either reports a still-valid cached file with
 * code 2 or passes a DownloadRequest to startDownloadThread. Pending requests sit on a static
 * stack shared by every instance, and runNextTask hands them, newest first, to a static executor
 * while sRunningUrls tracks the active urls. Each finishing DownloadRunnable reports its result,
 * frees its url and calls runNextTask again, which keeps the queue moving.
 */
package com.ixtafen.service.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {
    /**
     * Shared by all instances and touched only inside blocks synchronized on itself; as a stack,
     * the latest request is tried first.
     */
    private static final Stack sTaskStack = new Stack();
    /**
     * With zero core threads, one maximum thread and an unbounded queue, the executor runs at most
     * one worker, so handed-off runnables execute one after another; threadMaxSize only limits how
     * many urls are handed over at a time.
     */
    private static final ExecutorService sExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new DownloadThreadFactory());
    /**
     * Directory prefix for getFile and getFileByHash, assigned only by init and ending with a
     * separator; until init runs, built paths carry no directory.
     */
    private static String sHomePath = "";
    /**
     * Urls handed to the executor and not yet finished; a url can appear more than once when
     * canDownloadSyncLikeFile is set.
     */
    private static final List sRunningUrls = Collections.synchronizedList(new ArrayList());

    /**
     * When null, downloads go to getFile(url) and an existing file is never accepted as a valid
     * cache.
     */
    private CachePolicy cacheFactory;
    private boolean canDownloadSyncLikeFile = false;
    private int threadMaxSize = 3;

    private final DownloadListener userListener;

    private final DownloadListener listener = new ForwardingListener();

    /**
     * Set by stop and cleared by each download call; read by runNextTask and by runnables owned by
     * this instance.
     */
    private boolean stopped = false;

    public FileDownloader() {
        this(null);
    }

    public FileDownloader(@Nullable DownloadListener listener) {
        this.userListener = listener;
    }

    public static boolean exists(String url) {
        return getFile(url).exists();
    }

    private DownloadInfo buildInfo(final String url, final String path){
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.path = path;
        return info;
    }

    public static File getFile(String url) {
        String urlMd5 = getUrlMd5(url);
        String prefix = getPrefix(url);
        String path = sHomePath + urlMd5 + "." + prefix;
        return new File(path);
    }

    /**
     * The suffix is appended as given, with no dot added.
     */
    public static File getFileByHash(String urlMd5, String suffix) {
        String path = sHomePath + urlMd5 + suffix;
        return new File(path);
    }

    public static String getHomePath() {
        return sHomePath;
    }

    public static String getPrefix(@Nullable String url) {
        if (url != null && !url.isEmpty()) {
            int index = url.lastIndexOf(".");
            if (index != -1 && url.length() > index + 1) {
                url = url.substring(index + 1);
                if (!url.contains("/")) {
                    if (url.contains("?")) {
                        int indexOfQuestionMark = url.indexOf("?");
                        url = url.substring(0, indexOfQuestionMark);
                    }

                    return url;
                }
            }
        }

        return null;
    }

    // Uses the last path segment (without extension or query) as the name; falls back to an MD5 of the url.
    @Nullable
    public static String getUrlMd5(String url) {
        try {
            int indexOfFlash = url.lastIndexOf("/");
            int indexOfQuestion = url.indexOf("?");
            int indexOfBack = url.indexOf("\\");
            int prefixDotIndex = url.lastIndexOf(".");
            String ret;
            if (prefixDotIndex > 0) {
                if (indexOfFlash > 0) {
                    ret = url.substring(indexOfFlash + 1, prefixDotIndex);
                    return ret;
                }

                if (indexOfBack > 0) {
                    ret = url.substring(indexOfBack + 1, prefixDotIndex);
                    return ret;
                }
            } else if (indexOfQuestion > 0) {
                if (indexOfFlash > 0) {
                    ret = url.substring(indexOfFlash + 1, indexOfQuestion);
                    return ret;
                }

                if (indexOfBack > 0) {
                    ret = url.substring(indexOfBack + 1, indexOfQuestion);
                    return ret;
                }
            } else {
                if (indexOfFlash > 0) {
                    ret = url.substring(indexOfFlash + 1);
                    return ret;
                }

                if (indexOfBack > 0) {
                    ret = url.substring(indexOfBack + 1);
                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Md5Utils.md5(url);
    }

    /**
     * Only a call that finds sHomePath empty sets it to ixtafenAd/ under the app's files directory
     * and creates it; later calls do nothing.
     */
    public static void init(@NonNull Context context) {
        if (sHomePath.isEmpty()) {
            sHomePath = context.getFilesDir().getPath() + File.separator + "ixtafenAd" + File.separator;
            FileUtils.makeDirs(sHomePath);
            IxtafenLog.i(sHomePath);
        }
    }

    /**
     * Reports code -1 with the message to the listener and then the callback; the info has no
     * path.
     */
    private void notifyError(String url, String message, DownloadCallback callback) {
        DownloadInfo info = buildInfo(url, null);
        DownloadResult result = new DownloadResult(-1, new DownloadError(message));
        listener.onFinished(buildInfo(url, null), result);
        if (callback != null){
            callback.onResult(info, result);
        }
    }

    private void notifyCached(String url, String path, DownloadCallback callback) {
        DownloadInfo info = buildInfo(url, path);
        DownloadResult result = new DownloadResult(2);
        listener.onFinished(info, result);
        if (callback != null){
            callback.onResult(info, result);
        }
    }

    private File resolveFile(String url) {
        if (cacheFactory != null) {
            return cacheFactory.getCacheFile(url);
        } else {
            return getFile(url);
        }
    }

    /**
     * Pops the newest request while fewer than threadMaxSize urls are running and recurses to fill
     * the remaining slots. When the popped url is already running and duplicates are not allowed,
     * the request is pushed back and popping stops until a running download ends.
     */
    private synchronized void runNextTask() {
        // While stopped, queued requests stay on the stack until runNextTask runs on an instance
        // that is not stopped.
        if (stopped) {
            return;
        }
        synchronized (sTaskStack) {
            if (!sTaskStack.isEmpty() && sRunningUrls.size() < threadMaxSize) {
                DownloadRequest task = (DownloadRequest) sTaskStack.pop();
                String url = task.url;
                if (canDownloadSyncLikeFile || !sRunningUrls.contains(url)) {
                    sRunningUrls.add(url);
                    // The runnable is created on the request's owner, so it uses that owner's
                    // listener and stopped flag; with threadMaxSize 3 and nothing running, the
                    // recursion hands over up to three distinct urls.
                    sExecutor.execute(task.owner.new DownloadRunnable(task));
                    runNextTask();
                } else {
                    sTaskStack.push(task);
                }
            }
        }
    }

    public void download(String url){
        download(url, null);
    }

    public void setCacheFactory(CachePolicy cacheFactory){
        this.cacheFactory = cacheFactory;
    }

    /**
     * Turning this on also drops threadMaxSize to 1; turning it off leaves threadMaxSize
     * unchanged.
     */
    public void setCanDownloadSyncLikeFile(boolean canDownloadSyncLikeFile){
        this.canDownloadSyncLikeFile = canDownloadSyncLikeFile;
        if (canDownloadSyncLikeFile){
            setThreadMaxSize(1);
        }
    }

    public void setThreadMaxSize(int threadMaxSize) {
        this.threadMaxSize = threadMaxSize;
    }

    public synchronized void startDownloadThread(String url, String path, @Nullable DownloadCallback callback) {
        synchronized (sTaskStack) {
            // Walks from the top down so removing element i only shifts entries already visited;
            // every pending request for this url is dropped, so only the newest callback for it
            // stays queued, while a request already running is untouched.
            for (int i = sTaskStack.size() - 1; i >= 0; i--){
                DownloadRequest task = (DownloadRequest) sTaskStack.get(i);
                if (task.url.equals(url)){
                    sTaskStack.remove(task);
                }
            }
            DownloadRequest task = new DownloadRequest(url, path, callback);
            task.owner = this;
            sTaskStack.push(task);
            runNextTask();
        }
    }

    public void stop(){
        stopped = true;
    }

    public void download(String url,  @Nullable DownloadCallback callback){
        stopped = false;
        // Anything not starting with "http", null included, is rejected at once with code -1 and
        // never queued.
        if (url == null || !url.startsWith("http")) {
            this.notifyError(url, "非法url:" + url, callback);
            return;
        }
        File cacheFile = resolveFile(url);
        // An expired file is downloaded again to the same path.
        if (cacheFactory != null && cacheFile.exists()) {
            if (cacheFactory.isExpired(url, cacheFile)) {
                IxtafenLog.logLibInfo("IxtafenService", "缓存文件超时,重新下载:" + cacheFile.getName());
                startDownloadThread(url, cacheFile.getAbsolutePath(), callback);
            }else{
                IxtafenLog.logLibInfo("IxtafenService", "缓存文件有效:" + cacheFile.getName());
                notifyCached(url, cacheFile.getAbsolutePath(), callback);
            }
        } else {
            if (cacheFactory == null){
                IxtafenLog.logLibInfo("IxtafenService", "未开启文件缓存,重新下载:" + cacheFile.getName());
            }else{
                IxtafenLog.logLibInfo("IxtafenService", "缓存文件不存在,重新下载:" + cacheFile.getName());
            }
            startDownloadThread(url, cacheFile.getAbsolutePath(), callback);
        }
    }

    public interface DownloadListener {

        void onProgress(DownloadInfo info, float progress);

        void onFinished(DownloadInfo info, DownloadResult result);
    }

    public interface CachePolicy {
        File getCacheFile(String url);
        boolean isExpired(String url, File file);
    }

    public static class DownloadInfo{
        public String path;
        public String url;
    }

    public static abstract class DownloadCallback{
        public abstract void onResult(DownloadInfo info, DownloadResult result);
    }

    public static class DownloadResult {
        public DownloadError error;
        public int code;
        public float progress;

        public DownloadResult(int code) {
            this.code = code;
        }

        public DownloadResult(int code, DownloadError error) {
            this.code = code;
            this.error = error;
        }

        public DownloadResult(int code, float progress) {
            this.code = code;
            this.progress = progress;
        }
    }

    public static class DownloadError {
        public String message;

        public DownloadError(String message) {
            this.message = message;
        }
    }

    public static class DownloadRequest {
        public String url;
        public String path;
        public DownloadCallback callback;
        /**
         * Set by startDownloadThread before the push; runNextTask dereferences it to create the
         * runnable.
         */
        FileDownloader owner;

        public DownloadRequest(String url, String path, DownloadCallback callback) {
            this.url = url;
            this.path = path;
            this.callback = callback;
        }
    }

    private class DownloadRunnable implements Runnable {

        private final DownloadRequest request;

        DownloadRunnable(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            final DownloadRequest task = request;
            DownloadCallback callback = task.callback;
            String url = task.url;

            final DownloadInfo info = buildInfo(url, task.path);
            ProgressCallback progressCallback = new ProgressCallback() {

                @Override
                public void onProgress(float progress, boolean isComplete) {
                    // Non-final progress goes out as code 1; the final state is reported only
                    // through the result below.
                    if (callback != null && !isComplete){
                        DownloadInfo info = buildInfo(request.url, request.path);
                        callback.onResult(info, new DownloadResult(1, progress));
                        listener.onProgress(info, progress);
                    }
                }
            };

            // A stop before the worker reaches this request frees the url and ends with no
            // callback, listener call or runNextTask.
            if (stopped) {
                sRunningUrls.remove(url);
                return;
            }

            DownloadResult result;
            // A failed download still reports code 2 when a file already sits at the path; code -1
            // comes only when there is no file there.
            if (HttpDownloader.downloadToFile(url, this.request.path, progressCallback)){
                result = new DownloadResult(2);
                IxtafenLog.i("下载文件成功:" + task.url);
            }else if (new File(this.request.path).exists()){
                result = new DownloadResult(2);
                IxtafenLog.i("下载文件失败，复用缓存文件:" + task.url);
            }else{
                result = new DownloadResult(-1, new DownloadError("下载失败:" + task.url));
                IxtafenLog.i("下载文件失败:" + task.url);
            }
            if (callback != null){
                callback.onResult(info, result);
            }
            listener.onFinished(info, result);
            // The url is freed before runNextTask so its slot counts as open and a waiting request
            // for the same url can start.
            sRunningUrls.remove(url);
            runNextTask();
        }
    }

    private class ForwardingListener implements DownloadListener {

        @Override
        public void onProgress(DownloadInfo info, float progress) {
            if (userListener != null) {
                userListener.onProgress(info, progress);
            }
        }

        @Override
        public void onFinished(DownloadInfo info, DownloadResult result) {
            if (userListener != null) {
                userListener.onFinished(info, result);
            }
        }
    }

    public static class DefaultCachePolicy implements CachePolicy {

        /**
         * 460800000 ms is 128 hours; a file whose last-modified time is older than that is
         * expired.
         */
        private long maxAgeMillis = 460800000L;

        @Override
        public File getCacheFile(String url) {
            return CachePolicyDefaults.getCacheFile(this, url);
        }

        @Override
        public boolean isExpired(String url, File file) {
            return System.currentTimeMillis() - file.lastModified() > maxAgeMillis;
        }
    }

    private static class DownloadThreadFactory implements ThreadFactory{
        /**
         * Starts at 1; past 99 the name gets three digits.
         */
        AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Names threads with a two-digit counter, such as "IxtafenAd-01".
            thread.setName(String.format(Locale.getDefault(), "IxtafenAd-%02d", threadCounter.getAndIncrement()));
            return thread;
        }
    }
}
