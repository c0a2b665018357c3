/*
 * Wires the in-app feedback dialog's buttons, four screenshot cards and two help links to one
 * click handler, and keeps the form's attachment list in step with the cards. A picked image is
 * named by the MD5 of its URI and is then loaded or decoded on the repository's executor. It is
 * cached in pendingRequests, then shown and appended to formData's attachments on the UI thread.
 * Removing an image drops its attachment, and refreshCards then redraws every slot from that list.
 * Submit copies the description and contact into formData before handing off to the repository,
 * and onDismiss reports whether the user went past the hint page.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackRequestBuilder.Attachment;
import com.ixtafen.feedback.view.FeedbackAnimView;

import feedback.ui.InAppFeedbackDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public final class FeedbackDialogListener implements View.OnClickListener {
    private final InAppFeedbackDialog dialog;
    private final FeedbackDialogController controller;
    private final FeedbackRepository repository;
    private final FeedbackMainPage.ScreenshotCard[] cards;
    private final FeedbackMainPage.CustomSubmitLayout form;

    /**
     * Becomes true only when continue is pressed and is never reset; onDismiss hands it to
     * repository.cancel.
     */
    private boolean continued = false;

    public FeedbackDialogListener(InAppFeedbackDialog dialog, FeedbackDialogController controller) {
        this.dialog = dialog;
        this.controller = controller;
        // The repository is the controller's submitter, and every method below shares its
        // executor, its pendingRequests bitmap map and its formData.
        this.repository = controller.submitter;

        (findView(R.id.feedback_continue)).setOnClickListener(this);
        (findView(R.id.feedback_close)).setOnClickListener(this);
        (findView(R.id.feedback_submit)).setOnClickListener(this);
        // Each findView here throws IllegalArgumentException if the dialog's layout lacks the id,
        // so the layout must hold both buttons, all four card ids, the form scroll view and both
        // help links. The array order matches the index onClick passes to pickImage.
        cards = new FeedbackMainPage.ScreenshotCard[]{
                new FeedbackMainPage.ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_1)),
                new FeedbackMainPage.ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_2)),
                new FeedbackMainPage.ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_3)),
                new FeedbackMainPage.ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_4))
        };
        form = new FeedbackMainPage.CustomSubmitLayout((NestedScrollView) findView(R.id.feedback_in_app),
                false, true);
        // The containers were looked up by the card ids, so onClick sees those same ids when a
        // card is tapped.
        for(FeedbackMainPage.ScreenshotCard e: cards) {
            e.container.setOnClickListener(this);
        }
        TextView query = findView(R.id.feedback_query_order);
        // setFlags replaces the whole paint flag set with underline alone, which is why
        // anti-aliasing is switched back on right after.
        query.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        query.getPaint().setAntiAlias(true);
        query.setOnClickListener(this);
        query = findView(R.id.feedback_query_order_2);
        query.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        query.getPaint().setAntiAlias(true);
        query.setOnClickListener(this);
    }

    /**
     * The caller chooses T, so a wrong type fails with ClassCastException at the call site rather
     * than here.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        View root = dialog.findViewById(id);
        if (root == null) throw new IllegalArgumentException("ID does not reference a View inside this Dialog");
        return (T) root;
    }

    /**
     * Runs on the executor. It looks up the bitmap in pendingRequests first, then in the cached
     * PNG on disk, and only if both miss does it decode the picked URI into a new file in the
     * image directory. cacheAndShowImage gets a null file for a cache hit and the new file
     * otherwise.
     */
    private void loadImage(String fileName, Context context, FeedbackMainPage.ScreenshotCard view, int index, Uri uri) {
        Bitmap bitmap;
        if ((bitmap = repository.pendingRequests.get(fileName)) == null) {
            try {
                bitmap = FeedbackUtils.loadBitmapFromDisk(context, fileName);
            } catch (IOException e) {
                // A failed disk read is only logged: bitmap stays null and the URI decode below is
                // tried instead.
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            cacheAndShowImage(view, bitmap, fileName, index, null);
            return;
        }
        try {
            File file = FeedbackUtils.getImageFile(context, fileName, true);
            // A null result means the stream could not be decoded; then no card changes and
            // nothing is attached.
            if ((bitmap = FeedbackUtils.decodeAndSaveImage(context, uri, file)) != null) {
                cacheAndShowImage(view, bitmap, fileName, index, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handlePickedUri(Context context, FeedbackMainPage.ScreenshotCard view, int index, Uri uri) {
        if (uri == null) {
            return;
        }
        // Hashing the URI string gives a stable name: the same URI always yields the same 32 hex
        // digits plus .png, which serves as both the cache key and the file name on disk.
        String fileName = FeedbackUtils.md5Hex(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";

        List<Attachment> attachments = repository.formData.getAttachments();
        // A URI that is already attached is ignored, so one image does not fill two slots.
        for (Attachment e: attachments) {
            if (e.fileName.equals(fileName)) {
                return;
            }
        }
        // Decoding and disk work stay off the main thread; the card is updated later through
        // runOnUiThread.
        repository.executor.execute(() -> loadImage(fileName, context, view, index, uri));
    }

    private static void showPermissionDenied(Context context) {
        Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
    }

    private void onRemoveImageClick(String fileName, View v) {
        removeImage(fileName);
    }

    /**
     * Both remove handlers delegate to removeImage; showCard installs this one and refreshCards
     * installs onRemoveImageClick.
     */
    private void onRemoveImageTap(String fileName, View v) {
        removeImage(fileName);
    }

    /**
     * Fills the card with the thumbnail and a remove handler bound to its file name, then reveals
     * the next slot as the next add target; nextView is null after the fourth slot.
     */
    private void showCard(FeedbackMainPage.ScreenshotCard view, Bitmap bitmap, String fileName, FeedbackMainPage.ScreenshotCard nextView) {
        view.setScreenshot(bitmap, v -> onRemoveImageTap(fileName, v));
        if (nextView != null) {
            nextView.show();
        }
    }

    /**
     * The first callback receives the chosen URI, which may be null and is then ignored by
     * handlePickedUri; the second runs when permission is refused and shows a toast.
     */
    private void pickImage(FeedbackMainPage.ScreenshotCard view, int index) {
        Context context = form.scrollView.getContext();
        controller.callback.pickImage(context, uri -> handlePickedUri(context, view, index, uri), () -> showPermissionDenied(context));
    }

    /**
     * Redraws every slot from the attachment list in order. With two attachments and four slots,
     * slots 0 and 1 show images, slot 2 is shown empty as the next add target, and slot 3 is
     * hidden.
     */
    private void refreshCards() {
        List<Attachment> attachments = repository.formData.getAttachments();
        int i = -1;
        for (FeedbackMainPage.ScreenshotCard view: form.shotSlots) {
            i++;
            // When the cached file is gone, bitmap stays null and setScreenshot is still called with
            // null.
            int count = attachments.size();
            if (count > i) {
                Attachment attachment = attachments.get(i);
                String fileName = attachment.fileName;
                // A bitmap read back from disk is stored in pendingRequests so that later
                // refreshes skip the disk.
                Bitmap bitmap = repository.pendingRequests.get(fileName);
                if (bitmap == null) {
                    try {
                        bitmap = FeedbackUtils.loadBitmapFromDisk(form.scrollView.getContext(), fileName);
                        if (bitmap != null) {
                            repository.pendingRequests.put(fileName, bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                view.setScreenshot(bitmap, v -> onRemoveImageClick(fileName, v));
            } else if (count == i) {
                view.show();
            } else {
                view.hide();
            }
        }
    }

    /**
     * Called on the executor thread from loadImage.
     */
    private void cacheAndShowImage(FeedbackMainPage.ScreenshotCard view, Bitmap bitmap, String fileName, int i, File file) {
        // Removing before putting re-inserts the key, so an insertion-ordered map treats it as the
        // newest entry.
        repository.pendingRequests.remove(fileName);
        repository.pendingRequests.put(fileName, bitmap);
        // Indexes 0 to 2 reveal slot index+1 of form.shotSlots; index 3 is the last slot, so
        // nothing follows it.
        FeedbackMainPage.ScreenshotCard nextView = i < 3 ? form.shotSlots[i + 1] : null;
        // A freshly written file is marked for deletion at JVM exit. For a cache hit, the path is
        // rebuilt without creating the directory.
        if (file != null) {
            file.deleteOnExit();
        } else {
            file = FeedbackUtils.getImageFile(view.image.getContext(), fileName, false);
        }

        Attachment attachment = new Attachment(fileName, file);
        // The view update and the attachment list change both run on the main thread.
        repository.executor.runOnUiThread(() -> {
            showCard(view, bitmap, fileName, nextView);
            // Attachments are appended in completion order, and that is the order refreshCards
            // later maps onto slots.
            repository.formData.getAttachments().add(attachment);
        });
    }

    /**
     * Removes only the first attachment with that name, then redraws all slots so later images
     * move down one slot; the bitmap stays in pendingRequests.
     */
    private void removeImage(String fileName) {
        Iterator<Attachment> attachments = repository.formData.getAttachments().iterator();
        while (attachments.hasNext()) {
            Attachment attachment = attachments.next();
            if (attachment.fileName.equals(fileName)) {
                attachments.remove();
                break;
            }
        }
        refreshCards();
    }

    public void onDismiss() {
        repository.cancel(continued);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.feedback_continue) {
            // Auto-close is turned off and continued is recorded before the controller's
            // dismissDialog runs. The hint is then swapped for the form, and the cards are drawn
            // from any attachments already in formData.
            controller.autoClose = false;
            continued = true;
            controller.dismissDialog();
            findView(R.id.feedback_in_app_hint).setVisibility(View.GONE);
            findView(R.id.feedback_in_app).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.feedback_title)).setText(R.string.feedback_in_app);
            refreshCards();
        } else if (id == R.id.feedback_close) {
            // This dialog is dismissed first, then the controller is asked to show its own dialog.
            dialog.dismiss();
            controller.showDialog();
        } else if (id == R.id.feedback_submit) {
            String desc = form.userInput.getText().toString();
            // isValid runs before the description check, so it is evaluated even when the
            // description is empty; an invalid contact returns here without a toast.
            boolean contactValid = form.isValid();
            if (desc.isEmpty()) {
                Toast.makeText(form.scrollView.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!contactValid) {
                return;
            }
            String contact = form.contactInput.getText().toString();

            // Both values are stored in formData before startSubmit receives the submit button,
            // the finish animation view and dialog::dismiss.
            repository.formData.setContact(contact);
            repository.formData.setDescription(desc);
            repository.startSubmit((Button) form.scrollView.findViewById(R.id.feedback_submit),
                    (FeedbackAnimView) form.scrollView.findViewById(R.id.feedback_finish_anim),
                    dialog::dismiss,
                    true);
        } else if (id == R.id.feedback_shot_card_1) {
            pickImage(cards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            pickImage(cards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            pickImage(cards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            pickImage(cards[3], 3);
        } else if (id == R.id.feedback_query_order || id == R.id.feedback_query_order_2) {
            // Both help links open the same fixed help page through an ACTION_VIEW intent started
            // from the clicked view's context.
            Uri uri = Uri.parse("https://support.google.com/googleplay/answer/2850369");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            view.getContext().startActivity(intent);
        }
    }
}
