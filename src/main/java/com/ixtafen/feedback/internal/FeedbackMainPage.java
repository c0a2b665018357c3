/*
 * Main form page of the feedback flow, split into two view holders: a free-text form with a
 * contact field and four screenshot slots, and a selection panel with scene and subtype lists.
 * onFinishInflate finds the title and indicator and, outside the layout editor, builds both
 * holders from their scroll views and then attaches the presenter that was created with the page.
 * The form holder reads and writes shared state on the FeedbackManager singleton: the description
 * lives in the main dialog's form data and the contact text in the manager's pendingKey, so both
 * outlive this page.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackIndicator;

import holder.FeedbackLayoutHolder;

import java.util.Objects;

public class FeedbackMainPage extends RelativeLayout implements FeedbackPageView {

    /**
     * Created with the page, but attach is called only once the holders exist, so the presenter
     * can use them.
     */
    private final FeedbackMainPresenter controller = new FeedbackMainPresenter(this);
    private FeedbackIndicator indicator;
    private TextView title;
    private CustomSubmitLayout customSubmitLayout;
    private SelectLayout selectLayout;

    public FeedbackMainPage(@NonNull Context context) {
        super(context);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet set) {
        super(context, set);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    private View findRequiredView(int id) {
        View view = findViewById(id);
        return Objects.requireNonNull(view, "View is null");
    }

    static int getLayoutResId() {
        return R.layout.feedback_page_main;
    }

    @NonNull
    @Override
    public FeedbackMainPage getView() {
        return this;
    }

    @Override
    public void reset() {

    }

    @Override
    public int getLayoutId() {
        return getLayoutResId();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findRequiredView(R.id.feedback_title);
        indicator = (FeedbackIndicator) findRequiredView(R.id.feedback_indicator);
        // In the layout editor inflation stops here, so the holders are never built and attach is
        // never called; getCustomSubmitLayout and getSelectLayout then throw.
        if (isInEditMode()) {
            return;
        }

        // true looks up the previous button and divider; false leaves screenshots optional.
        customSubmitLayout = new CustomSubmitLayout((NestedScrollView) findRequiredView(R.id.feedback_custom_layout), true, false);
        selectLayout = new SelectLayout((NestedScrollView) findRequiredView(R.id.feedback_select_layout));
        // Called last so the presenter finds both holders already built.
        controller.attach();
    }

    @NonNull
    public TextView getTitle() {
        return Objects.requireNonNull(title, "Call must be after onFinishInflate.");
    }

    @NonNull
    public FeedbackIndicator getIndicator() {
        return Objects.requireNonNull(indicator, "Call must be after onFinishInflate.");
    }

    @NonNull
    public FeedbackMainPresenter getController() {
        return controller;
    }

    @NonNull
    public CustomSubmitLayout getCustomSubmitLayout() {
        return Objects.requireNonNull(customSubmitLayout, "Call must be after onFinishInflate.");
    }

    @NonNull
    public SelectLayout getSelectLayout() {
        return Objects.requireNonNull(selectLayout, "Call must be after onFinishInflate.");
    }

    /**
     * Form holder for description, contact and screenshots; it marks a field's title red whenever
     * that field is empty and recolours the fields as focus moves.
     */
    public static final class CustomSubmitLayout extends FeedbackLayoutHolder implements View.OnFocusChangeListener {

        public final EditText userInput;
        public final EditText contactInput;
        public final Button submitButton;

        public final Button prevButton;
        public final View divider;

        public final TextView userInputTitle;
        public final TextView contactTitle;
        public final ScreenshotCard[] shotSlots;
        public final TextView shotCardText;

        /**
         * Read from the theme, falling back to white when the attribute is not set.
         */
        public final int primaryColor;
        public final int secondaryColor;
        public final boolean withRequiredMark;

        /**
         * Requires the manager's main dialog to exist, otherwise requireNonNull throws; the dialog
         * and manager are captured by the text watchers below.
         */
        CustomSubmitLayout(NestedScrollView view, boolean withPrev, boolean withRequiredMark) {
            super(view);
            userInputTitle = (TextView) findView(R.id.feedback_user_input_text);
            contactTitle = (TextView) findView(R.id.feedback_contact_input_text);
            userInput = (EditText) findView(R.id.feedback_user_input);
            contactInput = (EditText) findView(R.id.feedback_contact);
            submitButton = (Button) findView(R.id.feedback_submit);
            // Without withPrev the previous button and divider stay null, which hidePrev relies
            // on.
            prevButton = withPrev ? (Button) findView(R.id.feedback_prev) : null;
            divider = withPrev ? findView(R.id.feedback_division) : null;
            shotCardText = (TextView) findView(R.id.feedback_shot_card_text);
            this.withRequiredMark = withRequiredMark;

            shotSlots = new ScreenshotCard[4];
            shotSlots[0] = new ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_1));
            shotSlots[1] = new ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_2));
            shotSlots[2] = new ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_3));
            shotSlots[3] = new ScreenshotCard((ViewGroup) findView(R.id.feedback_shot_card_4));

            primaryColor = FeedbackUtils.getThemeInt(view.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
            secondaryColor = FeedbackUtils.getThemeInt(view.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);

            FeedbackManager mgr = FeedbackManager.getInstance();
            FeedbackDialogController dialog = mgr.getMainPage();
            Objects.requireNonNull(dialog);
            // Filled from shared state, so text typed before the page was rebuilt comes back.
            userInput.setText(dialog.submitter.formData.getDescription());
            contactInput.setText(mgr.pendingKey);

            userInput.setOnFocusChangeListener(this);
            contactInput.setOnFocusChangeListener(this);

            // Description and contact titles are always marked required with a trailing asterisk,
            // so a label "Contact" becomes "Contact*"; the screenshot label gets one only when
            // withRequiredMark is set.
            userInputTitle.setText(userInputTitle.getText() + "*");
            contactTitle.setText(contactTitle.getText() + "*");

            if (withRequiredMark) {
                shotCardText.setText(shotCardText.getText() + "*");
            }

            userInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    String data = s.toString();
                    dialog.submitter.formData.setDescription(data);
                    userInputTitle.setTextColor(data.isEmpty() ? Color.RED : primaryColor);
                }
            });

            contactInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    String data = s.toString();
                    // The contact text is kept on the manager rather than in the form data, and
                    // isValid reads it from there.
                    mgr.pendingKey = data;
                    contactTitle.setTextColor(data.isEmpty() ? Color.RED : primaryColor);
                }
            });
        }

        /**
         * Checks every required field instead of stopping at the first failure, so all missing
         * fields turn red in one pass; returns true only if description, contact and, when
         * required, at least one attachment are present. TextUtils.isEmpty treats null and "" the
         * same.
         */
        public boolean isValid() {
            FeedbackManager mgr = FeedbackManager.getInstance();
            FeedbackDialogController dialog = mgr.getMainPage();
            Objects.requireNonNull(dialog);
            boolean valid = true;
            if (TextUtils.isEmpty(dialog.submitter.formData.getDescription())) {
                valid = false;
                userInputTitle.setTextColor(Color.RED);
            } else {
                userInputTitle.setTextColor(primaryColor);
            }

            if (TextUtils.isEmpty(mgr.pendingKey)) {
                valid = false;
                contactTitle.setTextColor(Color.RED);
            } else {
                contactTitle.setTextColor(primaryColor);
            }

            if (withRequiredMark) {
                if (dialog.submitter.formData.getAttachments().isEmpty()) {
                    valid = false;
                    shotCardText.setTextColor(Color.RED);
                } else {
                    shotCardText.setTextColor(primaryColor);
                }
            }

            return valid;
        }

        public void hidePrev() {
            // The previous button and divider are set together or both left null, so checking one
            // covers both.
            if (prevButton == null) return;
            prevButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!(v instanceof EditText)) {
                return;
            }

            EditText view = (EditText) v;
            view.setTextColor(hasFocus ? primaryColor : secondaryColor);

            if (view == userInput) {
                userInputTitle.setTextColor(userInput.getText().length() == 0 ? Color.RED : primaryColor);
            } else if (view == contactInput) {
                contactTitle.setTextColor(contactInput.getText().length() == 0 ? Color.RED : primaryColor);
            }
        }
    }

    /**
     * One screenshot slot with three states: hidden, an empty add tile from show, and filled with
     * a bitmap from setScreenshot. In the empty state the whole card takes clicks and the close
     * button is hidden; when filled only the close button takes clicks.
     */
    public static final class ScreenshotCard {
        public final ViewGroup container;
        public final ImageView image;
        public final ImageView closeButton;

        public ScreenshotCard(ViewGroup cardView) {
            this.container = cardView;
            this.image = cardView.findViewById(R.id.feedback_shot_image);
            this.closeButton = cardView.findViewById(R.id.feedback_shot_close);
        }

        public void hide() {
            // INVISIBLE keeps the card's space in the layout, and clearing the listener drops the
            // close handler.
            this.container.setVisibility(View.INVISIBLE);
            this.closeButton.setOnClickListener(null);
        }

        public void show() {
            this.container.setVisibility(View.VISIBLE);
            this.container.setClickable(true);
            this.closeButton.setClickable(false);
            this.closeButton.setVisibility(View.INVISIBLE);
            this.closeButton.setOnClickListener(null);
            this.image.setScaleType(ImageView.ScaleType.CENTER);
            this.image.setImageResource(R.drawable.feedback_add);
            // The add icon is tinted with the theme's primary colour; setScreenshot removes the
            // tint so the picture keeps its own colours.
            ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(FeedbackUtils.getThemeInt(image.getContext(), R.attr.feedbackPrimaryColor, Color.WHITE)));
        }

        public void setScreenshot(Bitmap bitmap, View.OnClickListener onCloseClicked) {
            // A null or recycled bitmap is ignored and the card keeps its previous state, as a
            // recycled bitmap cannot be drawn.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            this.container.setClickable(false);
            this.closeButton.setClickable(true);
            this.closeButton.setVisibility(View.VISIBLE);
            this.closeButton.setOnClickListener(onCloseClicked);
            this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageViewCompat.setImageTintList(image, null);
            this.image.setImageBitmap(bitmap);
        }
    }

    /**
     * Holder for scene and subtype selection, each with a list, a button and an indicator view; it
     * only looks the views up by id.
     */
    public static final class SelectLayout extends FeedbackLayoutHolder {
        public final LinearLayout sceneList;
        public final LinearLayout subtypeList;
        public final View sceneButton;
        public final View sceneIndicator;
        public final View subtypeIndicator;
        public final View subtypeButton;

        public SelectLayout(NestedScrollView view) {
            super(view);
            sceneList = (LinearLayout) findView(R.id.feedback_scene);
            subtypeList = (LinearLayout) findView(R.id.feedback_subtype);
            sceneButton = findView(R.id.feedback_scene_button);
            sceneIndicator = findView(R.id.feedback_scene_indicator);
            subtypeIndicator = findView(R.id.feedback_subtype_indicator);
            subtypeButton = findView(R.id.feedback_subtype_button);
        }
    }

}
