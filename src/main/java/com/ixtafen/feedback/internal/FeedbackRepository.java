/*
 * Submits a feedback form in the background and shows the result on the page's animation view.
 * startSubmit swaps the submit button for a loading animation and queues doSubmit on the single
 * worker; on the main thread doSubmit then shows success and calls onFinish after 1300 ms, or
 * shows failure with a toast and brings the button back after 1200 ms. cancel interrupts a running
 * submit and, with shutdownExecutor, also stops the worker and may drop the stored request from
 * the manager.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixtafen.android.feedback.R;
import com.ixtafen.android.telemetry.DeviceIdentifier;
import com.ixtafen.feedback.view.FeedbackAnimView;

import feedback.ui.FeedbackDialogs;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class FeedbackRepository {

    public final FeedbackDialogs.FeedbackConfig listener;
    final String accountId;
    final FeedbackRequestBuilder formData;
    final FeedbackExecutor executor = new FeedbackExecutor();

    final Map<String, Bitmap> pendingRequests = FeedbackUtils.createLruCache(4);
    Future pendingTask;
    public int attempts = 1;

    final FeedbackHttpClient requestState = new FeedbackHttpClient();

    public FeedbackRepository(FeedbackDialogs.FeedbackListener listener, FeedbackDialogs.FeedbackConfig config, String accountId, FeedbackRequestBuilder form) {
        this.listener = config;
        this.accountId = accountId;
        this.formData = form;
        // The form carries the config's extra info from the start, so every submit sends it.
        form.setExtraParams(config.getExtraInfo());
    }

    private void onSubmitSuccess(FeedbackAnimView animView, Runnable onFinish) {
        animView.showSuccess();
        executor.postDelayed(1300, onFinish);
    }

    private static void onSubmitFailure(FeedbackAnimView animView, Context context) {
        animView.showFailure();
        Toast.makeText(context, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
    }

    private static void restoreButtons(Button submitButton, FeedbackAnimView animView) {
        submitButton.setVisibility(View.VISIBLE);
        animView.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on the worker thread; a false result and an IOException both end in the failure path
     * below.
     */
    private void doSubmit(boolean debugMode, Context context, FeedbackAnimView animView, Runnable onFinish, Button submitButton) {
        try {
            boolean success = FeedbackRemote.submitFeedback(requestState, formData, debugMode, DeviceIdentifier.getInstance(context).deviceId);
            if (success) {
                // Success resets the attempt counter and clears the stored request, even after a
                // cancel, as the server has it; only the views of a cancelled submit stay as they are.
                attempts = 0;
                FeedbackManager.getInstance().clearRequest();
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                executor.runOnUiThread(() -> onSubmitSuccess(animView, onFinish));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A cancelled task leaves the views alone, so a page that was closed is not updated.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        executor.runOnUiThread(() -> onSubmitFailure(animView, context));
        // Queued on the main handler, so the button comes back 1200 ms after the failure is
        // posted.
        executor.postDelayed(1200, () -> restoreButtons(submitButton, animView));
    }

    public void cancel(boolean shutdownExecutor) {
        cancelPending();
        if (!shutdownExecutor) {
            return;
        }

        executor.shutdownNow();
        // && binds tighter than ||, so the stored request is dropped when no type is chosen,
        // extras are off, or there is neither description nor attachment; with a type, extras on,
        // null description and one attachment it is kept.
        if (formData.getFeedbackTypeId() == null || !formData.isIncludeExtras()
                || formData.getDescription() == null && formData.getAttachments().isEmpty()) {
            FeedbackManager.getInstance().setRequest(null);
        }
    }


    void cancelPending() {
        if (pendingTask != null) {
            // The field is cleared before cancelling, so a second call does nothing; cancel(true)
            // interrupts the worker, which doSubmit checks.
            Future task = this.pendingTask;
            this.pendingTask = null;
            task.cancel(true);
        }
    }

    void startSubmit(Button submitButton, FeedbackAnimView animView, Runnable onFinish, boolean debugMode) {
        submitButton.setVisibility(View.INVISIBLE);
        animView.setVisibility(View.VISIBLE);
        animView.showLoading();

        // The task uses the application context for the toast and device id, so it does not depend
        // on the page's own context.
        final Context context = animView.getContext().getApplicationContext();
        // Wrapping the call in a FutureTask gives cancelPending a handle it can cancel and
        // interrupt.
        FutureTask<Void> task = new FutureTask<>(() -> {
            doSubmit(debugMode, context, animView, onFinish, submitButton);
        }, null);
        pendingTask = task;
        executor.execute(task);
    }


}
