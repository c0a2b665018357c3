package app.media;

import android.content.Context;

import com.ixtafen.learn_to_draw.brush.BaseBrush;

import app.ixtafen.ClassUtils;

public abstract class BrushFactory {

    /**
     * Builds the brush of the given class name through its (Context) constructor; null for a null
     * or unknown name.
     */
    public static BaseBrush createBrush(Context context, String className) {
        Class brushClass = ClassUtils.findClass(className);
        if (brushClass == null) {
            return null;
        }
        try {
            return (BaseBrush) brushClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }
}
