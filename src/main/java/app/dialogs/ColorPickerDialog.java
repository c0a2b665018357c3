/*
 * Builds a dialog around a ColorPicker view and hands the picked colour to a listener when the
 * confirm button is tapped. The picker reports each change through onColorChanged into
 * selectedColor, and confirm passes that value on before dismissing. setPrevColor can run right
 * after construction because the picker view already exists then; if it is never called and the
 * picker reports no change, confirm passes 0. show() builds the AlertDialog on first use and dims
 * the screen behind it.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.widget.ColorChangeListener;
import com.ixtafen.learn_to_draw.widget.ColorPicker;

public class ColorPickerDialog extends AlertDialog.Builder implements ColorChangeListener {

    private ColorPicker colorPicker;

    private AlertDialog dialog;
    private OnColorPickedListener listener;

    /**
     * Starts as the previous colour (setPrevColor), so confirming without touching the picker
     * keeps it.
     */
    private int selectedColor;

    public ColorPickerDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.color_picker_dialog, null);
        colorPicker = root.findViewById(R.id.color_picker);
        colorPicker.setIndicatorCircleOnly(true);
        // Registering this builder as the picker's listener keeps selectedColor in step with the
        // picker.
        colorPicker.setListener(this);
        root.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the value held at tap time: either the last colour the picker
                // reported or the one given to setPrevColor.
                if(listener != null) listener.onColorPicked(selectedColor);
                // dialog is null until show() has run.
                if(dialog != null) dialog.dismiss();
            }
        });
        setView(root);
    }

    @Override
    public void onColorChanged(int color) {
        this.selectedColor = color;
    }

    public void setListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    public void setPrevColor(int prevColor) {
        colorPicker.setPrevColor(prevColor);
        selectedColor = prevColor;
    }

    @Override
    public AlertDialog show() {
        // The dialog is created on the first call and reused on later calls; the confirm button
        // closes it.
        if(dialog == null) dialog = create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Assigning flags replaces every window flag with FLAG_DIM_BEHIND alone, and dimAmount 0.9
        // darkens the content behind to 90%.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }
}
