/*
 * Process-wide singleton for feedback state that outlives one dialog: the draft request, the
 * loaded feedback types, a file list, and weak references to the active controller and start-page
 * listener. The holder class creates the instance on first getInstance call, with
 * class-initialisation thread safety. hasPendingRequest also throws away a draft that holds
 * nothing.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackManager {
    private FeedbackRequestBuilder currentRequest;
    private final List<FeedbackConfig> items = new ArrayList<>();
    private final List files = new ArrayList<>();
    private boolean cacheCleared;
    String pendingKey;
    /**
     * Weak, so the singleton does not keep a dismissed dialog's controller alive; get may return
     * null.
     */
    private WeakReference mainPageRef;
    private WeakReference startPageRef;

    /**
     * Depth-first, because File.delete fails on a non-empty directory. Results are ignored, and
     * listFiles returns null for a plain file or an I/O error.
     */
    private static void deleteRecursively(File file) {
        if (!file.exists()) return;
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
        file.delete();
    }

    public static FeedbackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void clearRequest() {
        setRequest(null);
    }

    void clearCache(Context ctx) {
        // Once per process: later dialogs leave files in the feedback directory alone.
        if (cacheCleared) return;
        cacheCleared = true;
        deleteRecursively(FeedbackUtils.getFeedbackDir(ctx));
    }

    FeedbackRequestBuilder getRequest() {
        return currentRequest;
    }

    FeedbackDialogController getMainPage() {
        final Reference r = mainPageRef;
        return r == null ? null : (FeedbackDialogController) r.get();
    }

    FeedbackInputListener getStartPage() {
        final Reference r = startPageRef;
        if (r == null) {
            return null;
        }
        return (FeedbackInputListener) r.get();
    }

    /**
     * Example: types are loaded and the request has an empty description and no attachments. The
     * method clears both the items and the request and returns false, so the next dialog refetches
     * types.
     */
    public boolean hasPendingRequest() {
        if (items.isEmpty()) {
            return false;
        }
        if (currentRequest == null) {
            return false;
        }

        if (currentRequest.getDescription() == null || currentRequest.getDescription().isEmpty()) {
            if (currentRequest.getAttachments().isEmpty()) {
                items.clear();
                currentRequest = null;
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the live list; the controller clears and refills it in place.
     */
    public List<FeedbackConfig> getItems() {
        return items;
    }

    public List getFiles() {
        return files;
    }

    void setRequest(FeedbackRequestBuilder feedbackRequest) {
        currentRequest = feedbackRequest;
    }

    void setMainPage(FeedbackDialogController feedbackMainPage) {
        mainPageRef = feedbackMainPage == null ? null : new WeakReference<>(feedbackMainPage);
    }

    private abstract static class InstanceHolder {
        static final FeedbackManager INSTANCE = new FeedbackManager();
    }

    private FeedbackManager() {
    }
}
