/*
 * Shows a preview image loaded from a URL, along with edit, new, save and share buttons and a mask
 * area, and forwards whichever is tapped to a single View.OnClickListener. The builder handles
 * every click itself: it passes the tapped view on, so the listener can tell the choices apart by
 * view id, and then dismisses. show() creates the AlertDialog once, reuses it, and dims the
 * background to 0.9.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ixtafen.learn_to_draw.R;

import app.media.ImageLoader;

public class NewOrContinueDialog extends AlertDialog.Builder implements View.OnClickListener{

    private View.OnClickListener listener;

    private AlertDialog dialog;

    public NewOrContinueDialog(@NonNull Context context, String url) {
        super(context);
        initView(context, url);
    }

    private void initView(Context context, String url) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.new_or_continue, null);
        ImageView img = root.findViewById(R.id.img);
        ImageLoader.getInstance().display(url, img, 0, 0);
        // The mask is wired like the buttons, so tapping it also reaches the listener and closes
        // the dialog.
        root.findViewById(R.id.mask).setOnClickListener(this);
        root.findViewById(R.id.dialog_edit).setOnClickListener(this);
        root.findViewById(R.id.dialog_new).setOnClickListener(this);
        root.findViewById(R.id.dialog_save).setOnClickListener(this);
        root.findViewById(R.id.dialog_share).setOnClickListener(this);
        setView(root);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss; the dialog is null only if show() has never run.
        if(listener != null) listener.onClick(v);
        if(dialog != null) dialog.dismiss();
    }

    @Override
    public AlertDialog show() {
        if(dialog == null) dialog = create();
        Window window = dialog.getWindow();
        window.setDimAmount(0.9f);
        dialog.show();
        return dialog;
    }
}
