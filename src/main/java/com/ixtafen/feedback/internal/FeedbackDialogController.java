/*
 * Drives one feedback dialog. The constructor registers this controller with the shared
 * FeedbackManager, reuses any draft request or creates a new one, and starts a background fetch of
 * feedback types when none are loaded. It then picks the first page to show. Pages swap inside one
 * FrameLayout through showPage. The released flag, set by cancel, is read both on the executor
 * thread and inside posted UI callbacks, so results that arrive after cancel are dropped. The
 * close and finish buttons both route through onClick.
 */
package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.ixtafen.android.feedback.R;

import feedback.ui.FeedbackDialog;
import feedback.ui.FeedbackDialogs;
import feedback.ui.FeedbackFragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class FeedbackDialogController implements View.OnClickListener {
    private final FrameLayout pageContainer;
    private final FeedbackDialog dialog;
    final List pageStack;
    final FeedbackFragment callback;
    private final boolean fullHeight;


    final FeedbackRepository submitter;

    /**
     * Passed to submitter.cancel when the dialog is cancelled; starts as true.
     */
    boolean autoClose = true;

    /**
     * Keyed by page layout resource id; only showMainPage stores an entry, and each call replaces
     * it.
     */
    private final Map pageArgs = new ArrayMap<>();
    /**
     * Volatile because uploadFeedback reads it on the executor thread, so a write from cancel on
     * another thread is seen there.
     */
    private volatile boolean released;
    /**
     * Null until the first showPage call, so the first switch has no previous page.
     */
    private FeedbackPageView currentPage = null;

    public FeedbackDialogController(FeedbackDialog dialog,
                                    String appVersion,
                                    String appId,
                                    String appKey,
                                    FeedbackFragment callback,
                                    FeedbackDialogs.FeedbackConfig iniConfig,
                                    FeedbackDialogs.FeedbackListener feedbackListener,
                                    boolean fullHeight) {
        this.dialog = dialog;
        this.callback = callback;
        this.fullHeight = fullHeight;
        pageStack = FeedbackUtils.getLocaleCodes(dialog.getContext());


        // findRequiredView throws if the layout lacks this id, so a wrong dialog layout fails here
        // rather than later.
        pageContainer = (FrameLayout) findRequiredView(R.id.feedback_page_parent);

        final FeedbackManager mgr = FeedbackManager.getInstance();
        // The manager's flag limits this deletion to the first dialog in the process.
        mgr.clearCache(dialog.getContext());
        mgr.setMainPage(this);
        // Keeping the earlier builder lets a draft survive closing and reopening the dialog; a new
        // one gets a null channel.
        final FeedbackRequestBuilder existing = mgr.getRequest();
        FeedbackRequestBuilder fb = existing;
        if (fb == null) {
            fb = new FeedbackRequestBuilder(dialog.getContext(), appId, appKey, appVersion, null);
        }
        mgr.setRequest(fb);

        submitter = new FeedbackRepository(feedbackListener, iniConfig, appId, fb);

        final View closeButton = findRequiredView(R.id.feedback_close);
        closeButton.setOnClickListener(this);

        final List list = mgr.getItems();

        // Types are fetched only when none are cached; any earlier pending task is cancelled
        // before the new fetch is stored in pendingTask.
        if (list.isEmpty()) {
            submitter.cancelPending();
            submitter.pendingTask = submitter.executor.submit(this::uploadFeedback);
        }
        // Reopen the main page only for a request left over from an earlier dialog
        if (existing == null || list.isEmpty()) {
            showStartPage();
            return;
        }

        // A null type id means the draft never chose a type, so there is nothing to reopen.
        final String typeId = existing.getFeedbackTypeId();
        if (typeId == null) {
            showStartPage();
            return;
        }

        // The main page reopens only if the stored type id matches a loaded item; the page is
        // given that item and its input flag.
        for (Object o : list) {
            final FeedbackConfig v = (FeedbackConfig) o;
            if (typeId.equals(v.getId())) {
                showMainPage(v, true, v.needsDetail());
                return;
            }
        }

        showStartPage();
    }

    /**
     * Throws NullPointerException with a fixed message instead of returning null.
     */
    private View findRequiredView(@IdRes int id) {
        final View view = dialog.findViewById(id);
        return Objects.requireNonNull(view, "View is null");
    }

    /**
     * The shared list is replaced even after release, so a later dialog finds it filled and skips
     * refetching; only the live page is reset.
     */
    private void updateFeedbackList(List list) {
        final List items = FeedbackManager.getInstance().getItems();
        items.clear();
        items.addAll(list);

        if (released) {
            return;
        }

        final FeedbackPageView mainPage = currentPage;

        if (mainPage == null) return;

        mainPage.reset();
    }

    /**
     * Sizes the finish page from the page being replaced, which is still currentPage here because
     * showPage runs this before updating it. Example: a 400 px start page gives int(400 × 1.35) =
     * 540 px. In full-height mode the page fills its parent instead.
     */
    private void adjustFinishPage(FeedbackFinishPage finishPage) {
        finishPage.getFinishButton().setOnClickListener(this);
        if (fullHeight) {
            final ViewGroup.LayoutParams layoutParams = finishPage.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            finishPage.setLayoutParams(layoutParams);
        } else if (currentPage instanceof FeedbackMainPage) {
            final ViewGroup.LayoutParams layoutParams = finishPage.getLayoutParams();
            layoutParams.height = ((FeedbackMainPage) currentPage).getHeight();
            finishPage.setLayoutParams(layoutParams);
        } else if (currentPage instanceof FeedbackStartPage) {
            final ViewGroup.LayoutParams layoutParams = finishPage.getLayoutParams();
            layoutParams.height = (int) (((FeedbackStartPage) currentPage).getHeight() * 1.35F);
            finishPage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runs on the executor thread. released is checked before and after the blocking fetch, so a
     * cancel during the request drops the result. An IOException clears pendingTask and shows the
     * failure.
     */
    private void uploadFeedback() {
        try {
            if (released) return;

            // Blocking network call; it must stay off the UI thread.
            final List list =
                    FeedbackRemote.fetchFeedbackConfig(submitter.requestState, submitter.accountId);

            // Cleared before the released check, so a finished task is never left in pendingTask.
            submitter.pendingTask = null;

            if (released) return;

            // The list is handed to the UI thread because updateFeedbackList touches views and the
            // shared item list.
            submitter.executor.runOnUiThread(() -> updateFeedbackList(list));
        } catch (IOException e) {
            submitter.pendingTask = null;
            e.printStackTrace();
            // No type can be chosen without the list, so the failure is shown; the next dialog
            // fetches again, as the list is still empty.
            submitter.executor.runOnUiThread(() -> {
                if (released) return;
                Toast.makeText(dialog.getContext(), R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Clicks are ignored unless the finish page is showing; dismissDialog is handed to startSubmit
     * as its callback.
     */
    private void onFinishClicked() {
        final FeedbackPageView page = currentPage;
        if (!(page instanceof FeedbackFinishPage)) return;

        final FeedbackFinishPage finishPage = (FeedbackFinishPage) page;

        submitter.startSubmit(finishPage.getFinishButton(), finishPage.getAnimView(), this::dismissDialog, false);
    }

    /**
     * Re-requesting the page already shown does nothing, so no second view is inflated.
     * initListener runs before currentPage changes, so it can still see the outgoing page.
     */
    private void showPage(int layoutId, Consumer initListener) {
        if (currentPage != null && currentPage.getLayoutId() == layoutId) {
            return;
        }
        final boolean start = layoutId == R.layout.feedback_page_start;

        final FeedbackPageView previousPage = currentPage;
        final FeedbackPageView newPage =
                FeedbackUtils.inflatePage(dialog.getLayoutInflater(), pageContainer, layoutId, start);
        if (initListener != null) {
            initListener.accept(newPage);
        }
        currentPage = newPage;

        // previousPage is null on the first call.
        FeedbackUtils.switchPage(previousPage, newPage, pageContainer);
    }

    void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Returns null when showMainPage has never stored arguments for this id.
     */
    Object getPageArgs(int layoutId) {
        return pageArgs.get(layoutId);
    }

    void hideDialog() {
        dialog.hide();
    }

    /**
     * released is set before cancelling the submitter, so a fetch finishing meanwhile sees it and
     * drops its result.
     */
    public void cancel() {
        released = true;
        submitter.cancel(autoClose);
    }

    void showDialog() {
        dialog.show();
    }

    void showFinishPage() {
        // The cast gives the method reference a Consumer type that accepts the inflated page.
        showPage(FeedbackFinishPage.getLayoutResId(), (Consumer<FeedbackFinishPage>) this::adjustFinishPage);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.feedback_close) {
            dismissDialog();
        } else if (id == R.id.feedback_finish_button) {
            onFinishClicked();
        }
    }

    void showMainPage(FeedbackConfig subConfig, boolean defaultSubmit, boolean feedbackCheckState) {
        final int pageId = FeedbackMainPage.getLayoutResId();
        // Arguments are stored even when the main page is already showing, although showPage then
        // returns without rebuilding it.
        pageArgs.put(pageId, new Object[]{subConfig, defaultSubmit, feedbackCheckState});
        showPage(pageId, null);
    }

    void showStartPage() {
        final int pageId = FeedbackStartPage.getLayoutResId();
        showPage(pageId, null);
    }
}
