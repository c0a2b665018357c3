package com.ixtafen.learn_to_draw.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixtafen.learn_to_draw.R;

/**
 * An in-screen confirm dialog (layout {@code layout_dialog}) shown over a screen's root layout.
 * It carries the id {@code custom_ad_dialog_view}, so a screen finds it to dismiss it on back.
 * A button click dismisses it and reports the button's id.
 */
public class CustomAdDialogView extends FrameLayout implements View.OnClickListener {

    public interface ButtonClickListener {
        void onButtonClick(int viewId);
    }

    private final ConstraintLayout root;
    private ButtonClickListener listener;
    private Activity activity;
    /** Whether the dialog has a place for an ad ({@code ad_replace}); nothing fills it yet. */
    private boolean hasAD;

    public CustomAdDialogView(Activity activity, ConstraintLayout root) {
        super(activity);
        this.activity = activity;
        this.root = root;
        setId(R.id.custom_ad_dialog_view);
        inflate(activity, R.layout.layout_dialog, this);
        findViewById(R.id.dialog_positive).setOnClickListener(this);
        findViewById(R.id.dialog_negative).setOnClickListener(this);
    }

    public void setHasAD(boolean hasAD) {
        this.hasAD = hasAD;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(int resId) {
        ((TextView) findViewById(R.id.title)).setText(resId);
    }

    public void setMsgText(int resId) {
        ((TextView) findViewById(R.id.msg)).setText(resId);
    }

    public void setPositiveText(int resId) {
        ((TextView) findViewById(R.id.dialog_positive)).setText(resId);
    }

    public void setNegativeText(int resId) {
        ((TextView) findViewById(R.id.dialog_negative)).setText(resId);
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        root.addView(this, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        root.removeView(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onButtonClick(v.getId());
        }
    }
}
