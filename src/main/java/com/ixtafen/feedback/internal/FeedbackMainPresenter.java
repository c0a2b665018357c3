/*
 * Runs the main feedback page: a selection panel with a scene list and a subtype list, and a
 * custom submit page with up to four screenshot slots. attach reads the controller, the shared
 * repository and the page arguments, then populate builds the scene buttons, wires every click
 * listener to this presenter and lays out the screenshot cards. Taps go through onClick, which
 * picks images, switches panels, moves between the two pages, or writes the description and
 * contact into the repository's formData before the controller shows the finish page. Picked
 * images are decoded on the repository's executor, cached in pendingRequests under an md5-based
 * file name, and added as attachments on the UI thread. A PanelAnimator trades height between the
 * two lists, and the panelAnimator field lets only one run at a time.
 */
package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.CheckedButton;

import feedback.ui.InAppFeedbackDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FeedbackMainPresenter implements View.OnClickListener {
    /**
     * Holds one SceneClickListener per scene button, rebuilt by populate; onClick and each scene
     * listener walk it to find the checked scene or to uncheck the others.
     */
    private final List sceneListeners = new ArrayList();
    /**
     * The running panel animation, or null; both end and cancel reset it, so switchPanel only has
     * a live animator to cancel.
     */
    private PanelAnimator panelAnimator;
    /**
     * Taken from the controller's pageStack and passed to findFirstLocaleValue to pick each
     * button's label.
     */
    private List sceneGroups;
    private FeedbackConfig config;
    /**
     * Repository shared with the controller: formData collects the submission, pendingRequests
     * caches bitmaps by file name, and executor runs background work and posts back to the UI
     * thread.
     */
    private FeedbackRepository store;
    final FeedbackMainPage page;
    private FeedbackDialogController controller;

    public FeedbackMainPresenter(FeedbackMainPage page) {
        this.page = page;
    }

    /**
     * Sets the indicator to state 2 and slides both layouts forward over 200 ms; showSceneSelect
     * undoes this with state 1.
     */
    private void showSubmitPage() {
        page.getIndicator().setCurrentState(2);
        ViewAnimUtils.slideForward(page.getSelectLayout().root, (short) 3, 200);
        ViewAnimUtils.slideForward(page.getCustomSubmitLayout().root, (short) 1, 200);
    }

    /**
     * Runs on the executor. A bitmap already cached or saved on disk for this id is reused and
     * passed on with no file, so storeShot looks the file up. Otherwise, including after an
     * IOException while reading from disk, the uri is decoded into a new file. If decoding fails
     * or returns null, only the error is printed and the card stays as it was.
     */
    private void loadShot(String id, Context context, FeedbackMainPage.ScreenshotCard card,
                          int index, Uri uri) {
        Bitmap bitmap = (Bitmap) store.pendingRequests.get(id);
        try {
            if (bitmap == null) {
                bitmap = FeedbackUtils.loadBitmapFromDisk(context, id);
            }
            if (bitmap != null) {
                storeShot(card, bitmap, id, index, null);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            File out = FeedbackUtils.getImageFile(context, id, true);
            bitmap = FeedbackUtils.decodeAndSaveImage(context, uri, out);
            if (bitmap != null) {
                storeShot(card, bitmap, id, index, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null uri, as when the picker returns nothing, is ignored.
     */
    private void importShot(Context context, FeedbackMainPage.ScreenshotCard card, int index,
                            Uri uri) {
        if (uri == null) {
            return;
        }

        // The id is the md5 hex of the uri text plus ".png", so the same image picked twice gets
        // the same id and the loop below drops the second pick before any loading starts.
        byte[] uriBytes = uri.toString().getBytes(StandardCharsets.UTF_8);
        String id = FeedbackUtils.md5Hex(uriBytes) + ".png";

        List<FeedbackRequestBuilder.Attachment> attachments = store.formData.getAttachments();
        for (FeedbackRequestBuilder.Attachment a : attachments) {
            if (a.fileName.equals(id)) {
                return;
            }
        }

        store.executor.execute(() -> loadShot(id, context, card, index, uri));
    }

    private static void showPermissionDenied(Context context) {
        Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registered by refreshShots, while onShotRemoveClicked is registered by showShotAndAdvance;
     * both drop the attachment by id and redraw the slots.
     */
    private void onShotDeleteClicked(String id, View button) {
        removeShot(id);
    }

    private void onShotRemoveClicked(String id, View button) {
        removeShot(id);
    }

    /**
     * Shows the bitmap with a remove handler and reveals the following slot, if any, so another
     * image can be added.
     */
    private void showShotAndAdvance(FeedbackMainPage.ScreenshotCard card, Bitmap bitmap,
                                    String id,
                                    FeedbackMainPage.ScreenshotCard nextCard) {
        card.setScreenshot(bitmap, v -> onShotRemoveClicked(id, v));
        if (nextCard != null) {
            nextCard.show();
        }
    }

    /**
     * The card and index are captured in the result callback so the picked image lands in the slot
     * that was tapped; a refused permission only shows a toast.
     */
    private void pickShot(final FeedbackMainPage.ScreenshotCard card, final int index) {
        final Context context = page.getContext();
        controller.callback.pickImage(context,
                (ActivityResultCallback<Uri>) uri -> importShot(context, card, index, uri),
                () -> showPermissionDenied(context));
    }

    /**
     * Maps attachments onto slots in order: slot i below the attachment count shows attachment i,
     * the slot equal to the count is shown empty for the next pick, and later slots are hidden.
     * With 2 attachments and 4 slots, slots 0 and 1 show images, slot 2 is an empty card and slot
     * 3 is hidden. i starts at -1 and is incremented first, so the first slot is 0.
     */
    private void refreshShots() {
        List<FeedbackRequestBuilder.Attachment> attachments = store.formData.getAttachments();
        int i = -1;
        for (FeedbackMainPage.ScreenshotCard card : page.getCustomSubmitLayout().shotSlots) {
            i++;
            int size = attachments.size();
            if (size > i) {
                String id = attachments.get(i).fileName;
                Bitmap bitmap = (Bitmap) store.pendingRequests.get(id);
                // A bitmap missing from the cache is read back from disk and cached; if that
                // fails, the card still gets a null bitmap.
                if (bitmap == null) {
                    try {
                        bitmap = FeedbackUtils.loadBitmapFromDisk(page.getContext(), id);
                        if (bitmap != null) {
                            store.pendingRequests.put(id, bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                card.setScreenshot(bitmap, v -> onShotDeleteClicked(id, v));
            } else if (size == i) {
                card.show();
            } else {
                card.hide();
            }
        }
    }

    private void showSceneSelect() {
        page.getIndicator().setCurrentState(1);
        ViewAnimUtils.slideBack(page.getCustomSubmitLayout().root, (short) 2, 200);
        ViewAnimUtils.slideBack(page.getSelectLayout().root, (short) 1, 200);
    }

    /**
     * Called from loadShot on a background thread once a bitmap is ready, with out set only when a
     * new file was just written.
     */
    private void storeShot(final FeedbackMainPage.ScreenshotCard card, final Bitmap bitmap,
                           final String id, int index, File out) {

        store.pendingRequests.remove(id);
        store.pendingRequests.put(id, bitmap);

        FeedbackMainPage.ScreenshotCard nextCard = null;
        // Slots are indexed 0 to 3, so the last slot has no next card to reveal.
        if (index < 3) {
            nextCard = page.getCustomSubmitLayout().shotSlots[index + 1];
        }
        final FeedbackMainPage.ScreenshotCard nextCard2 = nextCard;

        // A freshly written file is marked for deletion when the VM exits; with no file given, the
        // existing file for this id is looked up with the create flag false.
        if (out != null) {
            out.deleteOnExit();
        } else {
            out = FeedbackUtils.getImageFile(card.image.getContext(), id, false);
        }
        FeedbackRequestBuilder.Attachment attachment = new FeedbackRequestBuilder.Attachment(id,
                out);
        // This method runs on a background thread from loadShot, so the card views and the
        // attachment list are touched together through runOnUiThread.
        store.executor.runOnUiThread(() -> {
            showShotAndAdvance(card, bitmap, id, nextCard2);
            store.formData.getAttachments().add(attachment);
        });
    }

    /**
     * Removes only the first attachment with this name and leaves its bitmap in pendingRequests;
     * refreshShots then redraws all slots, so later screenshots move down one slot.
     */
    private void removeShot(String id) {
        List<FeedbackRequestBuilder.Attachment> attachments = store.formData.getAttachments();
        for (Iterator<FeedbackRequestBuilder.Attachment> iterator = attachments.iterator();
             iterator.hasNext(); ) {
            FeedbackRequestBuilder.Attachment attachment = iterator.next();
            if (attachment.fileName.equals(id)) {
                iterator.remove();
                break;
            }
        }

        refreshShots();
    }

    /**
     * Cancelling first makes the old animator's cancel handler collapse its hiding list to GONE
     * before the new one measures. Exactly one of the two indicators ends up visible, showing
     * which list is expanding.
     */
    public void switchPanel(boolean showScenes) {
        if (panelAnimator != null) {
            panelAnimator.cancel();
        }

        FeedbackMainPage.SelectLayout layout = page.getSelectLayout();
        panelAnimator = new PanelAnimator(showScenes);
        panelAnimator.start();
        if (layout.subtypeButton.getVisibility() == View.INVISIBLE) {
            layout.subtypeButton.setVisibility(View.VISIBLE);
        }

        if (showScenes) {
            layout.subtypeIndicator.setVisibility(View.INVISIBLE);
            layout.sceneIndicator.setVisibility(View.VISIBLE);
        } else {
            layout.subtypeIndicator.setVisibility(View.VISIBLE);
            layout.sceneIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.feedback_scene_button) {
            // The scene button only expands when the scene list is collapsed, so repeated taps do
            // not restart the animation.
            if (page.getSelectLayout().sceneList.getVisibility() == View.GONE) {
                switchPanel(true);
            }
        } else if (id == R.id.feedback_subtype_button) {
            // The subtype list is expanded only while some scene is checked, since without a scene
            // there are no subtype buttons to show.
            if (page.getSelectLayout().sceneList.getVisibility() == View.VISIBLE) {
                for (Object o : sceneListeners) {
                    SceneClickListener listener = (SceneClickListener) o;
                    if (listener.button.isChecked()) {
                        switchPanel(false);
                    }
                }

            }
        } else if (id == R.id.feedback_submit) {
            FeedbackMainPage.CustomSubmitLayout input = page.getCustomSubmitLayout();

            CharSequence problem = input.userInput.getText();
            boolean valid = input.isValid();
            // A description is required; isValid also flags an empty contact.
            if (problem.toString().isEmpty()) {
                Toast.makeText(page.getContext(), R.string.feedback_description_empty,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!valid) {
                return;
            }

            String email = input.contactInput.getText().toString();
            // An empty contact field is stored as null rather than an empty string.
            store.formData.setContact(email.isEmpty() ? null : email);

            store.formData.setDescription(problem.toString());

            controller.showFinishPage();
        } else if (id == R.id.feedback_prev) {
            showSceneSelect();
        } else if (id == R.id.feedback_shot_card_1) {
            // The four card ids map to slots 0 to 3 in order.
            pickShot(page.getCustomSubmitLayout().shotSlots[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            pickShot(page.getCustomSubmitLayout().shotSlots[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            pickShot(page.getCustomSubmitLayout().shotSlots[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            pickShot(page.getCustomSubmitLayout().shotSlots[3], 3);
        }
    }

    /**
     * Stops without populating if there is no controller, no page arguments or no config. args[0]
     * is the config, args[1] says whether to open the submit page at once, and an optional args[2]
     * hides the step indicator and the previous button so the user cannot go back to the selection
     * panel.
     */
    public void attach() {
        controller = FeedbackManager.getInstance().getMainPage();
        if (controller == null) {
            return;
        }
        store = controller.submitter;
        Object[] args = (Object[]) controller.getPageArgs(FeedbackMainPage.getLayoutResId());
        if (args == null) {
            return;
        }
        config = (FeedbackConfig) args[0];
        if (config == null) {
            return;
        }
        sceneGroups = controller.pageStack;

        final boolean submit = (boolean) args[1];
        populate(submit);

        if (args.length > 2) {
            boolean directSubmit = (boolean) args[2];
            if (directSubmit) {
                page.getIndicator().setVisibility(View.GONE);
                page.getCustomSubmitLayout().hidePrev();
            }
        }
    }

    /**
     * Needs store and config, which attach sets. It records the config's id as the feedback type,
     * then clears and rebuilds both lists before wiring the buttons.
     */
    void populate(boolean openSubmitPage) {

        store.formData.setFeedbackType(config.getId(), config.needsDetail());

        FeedbackMainPage.SelectLayout container = page.getSelectLayout();
        ViewGroup sceneList = container.sceneList;
        ViewGroup subtypesContainer = container.subtypeList;
        sceneList.removeAllViews();
        subtypesContainer.removeAllViews();
        if (config == null) {
            return;
        }

        // Clearing drops listeners from an earlier populate, whose buttons were just removed from
        // the scene list.
        sceneListeners.clear();
        LayoutInflater inflater = LayoutInflater.from(page.getContext());
        for (FeedbackConfig.FeedbackChildNode scene
                : (List<FeedbackConfig.FeedbackChildNode>) config.getChildren()) {
            sceneListeners.add(new SceneClickListener(scene, inflater));
        }

        container.sceneButton.setOnClickListener(this);
        container.subtypeButton.setOnClickListener(this);
        page.getCustomSubmitLayout().submitButton.setOnClickListener(this);
        page.getCustomSubmitLayout().prevButton.setOnClickListener(this);
        for (FeedbackMainPage.ScreenshotCard card : page.getCustomSubmitLayout().shotSlots) {
            card.container.setOnClickListener(this);
        }

        // Redraws the slots from attachments already in formData, so screenshots picked earlier
        // are shown again.
        refreshShots();

        if (openSubmitPage) {
            showSubmitPage();
        }
    }

    /**
     * Each instance inflates its own button into the subtype list in the constructor, labels it
     * and is kept alive only as that button's click listener.
     */
    private final class SubtypeClickListener implements View.OnClickListener {

        private final FeedbackConfig.FeedbackLeafNode subtype;

        private final FeedbackConfig.FeedbackChildNode scene;

        SubtypeClickListener(FeedbackConfig.FeedbackChildNode scene,
                             FeedbackConfig.FeedbackLeafNode subtype,
                             LayoutInflater inflater) {
            this.subtype = subtype;
            this.scene = scene;
            CheckedButton button = (CheckedButton) inflater
                    .inflate(R.layout.feedback_check_button,
                            page.getSelectLayout().subtypeList, false);
            page.getSelectLayout().subtypeList.addView(button);
            button.setOnClickListener(this);
            button.setText(FeedbackUtils
                    .findFirstLocaleValue(sceneGroups, subtype.getLocales()));
        }

        @Override
        public void onClick(View view) {
            // The subtype becomes the feedback type before the branch. A subtype or scene that
            // needs detail leads to the submit page; otherwise the form goes straight to the
            // finish page.
            store.formData.setFeedbackType(subtype.getId(), subtype.needsDetail());
            // This one subtype id hides this dialog and opens the in-app feedback dialog in its
            // place, instead of submitting.
            if ("xd45kd8jfn661jqa".equals(subtype.getId())) {
                controller.hideDialog();
                new InAppFeedbackDialog(page.getContext(), controller, store.listener).show();
            } else if (subtype.needsDetail() || scene.needsDetail()) {
                showSubmitPage();
            } else {
                controller.showFinishPage();
            }
        }

    }

    /**
     * Like SubtypeClickListener, the constructor inflates and adds this scene's button; the
     * instance is also kept in sceneListeners.
     */
    private final class SceneClickListener implements View.OnClickListener {
        private final CheckedButton button;
        private final FeedbackConfig.FeedbackChildNode scene;
        private final LayoutInflater inflater;

        SceneClickListener(FeedbackConfig.FeedbackChildNode scene, LayoutInflater inflater) {
            this.scene = scene;
            this.inflater = inflater;

            this.button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button,
                    page.getSelectLayout().sceneList, false);
            page.getSelectLayout().sceneList.addView(button);
            button.setOnClickListener(this);
            button.setText(FeedbackUtils
                    .findFirstLocaleValue(sceneGroups, scene.getLocales()));
        }

        private void expandSubtypes() {
            switchPanel(false);
        }

        @Override
        public void onClick(View view) {
            // Read before forcing the button on, this tells whether the scene was already
            // selected.
            boolean checked = this.button.isChecked();
            this.button.setChecked(true);
            // Unchecks every other scene button, so at most one scene stays checked.
            for (Object sceneListener : sceneListeners) {
                SceneClickListener listener = (SceneClickListener) sceneListener;
                if (listener != this) {
                    listener.button.setChecked(false);
                }
            }

            store.formData.setFeedbackType(scene.getId(), scene.opensSubmitPage());

            // A scene that opens the submit page leaves no scene button checked.
            if (scene.opensSubmitPage()) {
                this.button.setChecked(false);
                showSubmitPage();
                return;
            }

            LinearLayout subtypesContainer = page.getSelectLayout().subtypeList;

            // On a new selection the subtype buttons are rebuilt, and the panel switch is posted
            // to run after this click handler returns, with the new buttons already in the list.
            if (!checked) {
                subtypesContainer.removeAllViews();
                for (FeedbackConfig.FeedbackLeafNode leaf
                        : (List<FeedbackConfig.FeedbackLeafNode>) scene.getChildren()) {
                    new SubtypeClickListener(scene, leaf, inflater);
                }
                subtypesContainer.post(this::expandSubtypes);
            } else {
                // Tapping the already checked scene keeps its subtype buttons and just expands
                // them again.
                switchPanel(false);
            }
        }
    }

    /**
     * Animates a value from 0 to 1 over 200 ms, growing the list being shown from 0 to its full
     * height while shrinking the other from its full height to 0.
     */
    private final class PanelAnimator extends ValueAnimator
            implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private final float showingHeight;
        private final float hidingHeight;
        private final View showingView;
        private final View hidingView;

        public PanelAnimator(boolean showScenes) {
            FeedbackMainPage.SelectLayout layout = page.getSelectLayout();
            this.showingView = showScenes ? layout.sceneList : layout.subtypeList;
            this.hidingView = !showScenes ? layout.sceneList : layout.subtypeList;
            // The showing list is made visible before measuring so it is drawn as its height
            // grows.
            this.showingView.setVisibility(View.VISIBLE);
            // Measuring with the root's exact width and an unspecified height gives each list's
            // natural full height, which the update scales.
            int wSpec = View.MeasureSpec.makeMeasureSpec(layout.root.getWidth(),
                    View.MeasureSpec.EXACTLY);
            int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.showingView.measure(wSpec, hSpec);
            this.showingHeight = this.showingView.getMeasuredHeight();
            this.hidingView.measure(wSpec, hSpec);
            this.hidingHeight = this.hidingView.getMeasuredHeight();

            this.addUpdateListener(this);
            this.addListener(this);
            this.setDuration(200L);
            this.setFloatValues(0.0F, 1.0F);
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Clearing the field tells switchPanel nothing is running. The hidden list goes GONE
            // and back to WRAP_CONTENT so it measures at full size the next time it is shown.
            panelAnimator = null;
            hidingView.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = hidingView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            hidingView.setLayoutParams(lp);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Does the same cleanup as onAnimationEnd, so a cancelled switch still leaves the
            // hidden list collapsed with its natural height restored.
            panelAnimator = null;
            hidingView.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = hidingView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            hidingView.setLayoutParams(lp);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // With showing height 300, hiding height 120 and value 0.25, the showing list is 75
            // high and the hiding list 90.
            float value = (Float) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams lp = showingView.getLayoutParams();
            lp.height = (int) (value * showingHeight);
            showingView.setLayoutParams(lp);

            lp = hidingView.getLayoutParams();
            lp.height = (int) ((1 - value) * hidingHeight);
            hidingView.setLayoutParams(lp);
        }
    }
}
