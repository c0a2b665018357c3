/*
 * Shows a full-screen tip that points a hand view at the previously used colour in a
 * ColorSelectorView strip and previews that colour in a ColorPicker. setPrevColor and setOffset
 * only store values, and show() applies them through updateHandPosition each time, so both must be
 * set before show(). Tapping the hand dismisses the dialog and then notifies the
 * OnTipClickListener. The AlertDialog is created once and reused, with its window padding removed
 * and the background dimmed.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.view.ColorSelectorView;
import com.ixtafen.learn_to_draw.widget.ColorPicker;

import java.util.Random;

public class ColorTipDialog extends AlertDialog.Builder {

    private ColorSelectorView selectorView;
    private View handView;
    private ColorPicker colorPicker;

    private int prevColor;
    /**
     * Horizontal offset in pixels, passed to the selector and subtracted from the hand position.
     */
    private int offset;

    private AlertDialog dialog;
    private OnTipClickListener listener;

    public ColorTipDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.color_picker_tip_dialog, null);
        selectorView = root.findViewById(R.id.color_selector);
        colorPicker = root.findViewById(R.id.color_picker);
        handView = root.findViewById(R.id.hand);
        handView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null) dialog.dismiss();
                if(listener != null) listener.onClick();
            }
        });
        setView(root);
    }

    private void updateHandPosition() {
        // The index returned for prevColor decides where the hand is placed.
        int selectIndex = selectorView.scrollToColor(prevColor, offset);
        // The hand moves 40dp per index, less the offset, plus a 10dp inset on the next line; e.g.
        // with 40dp = 120px and 10dp = 30px, index 3 and offset 100 give 360 - 100 + 30 = 290px.
        int t = (getContext().getResources().getDimensionPixelSize(R.dimen.dimen_40dp) * selectIndex) - offset;
        handView.setTranslationX(t + getContext().getResources().getDimensionPixelSize(R.dimen.dimen_10dp));
        colorPicker.setIndicatorCircleOnly(true);
        colorPicker.setPrevColor(prevColor);
        // Each channel of this opaque colour comes from nextInt(255), so it lies between 0 and
        // 254.
        colorPicker.setCurrentColor(Color.argb(255, new Random().nextInt(255), new Random().nextInt(255), new Random().nextInt(255)));
    }

    public void setPrevColor(int prevColor) {
        this.prevColor = prevColor;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setListener(OnTipClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AlertDialog show() {
        // Runs before create() and on every show, so values set since the last show take effect.
        updateHandPosition();
        if(dialog == null) dialog = create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.9f;
        Window window = dialog.getWindow();
        // Clearing the decor view's padding lets the layout reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    public interface OnTipClickListener {
        void onClick();
    }
}
