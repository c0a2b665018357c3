/*
 * Checks by name whether a class can be loaded on the classpath.
 */
package app.ixtafen;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ClassUtils {

    @Nullable
    public static Class findClass(@NonNull String name) {
        // Any Exception, including ClassNotFoundException, gives null; Errors from loading or
        // initializing the class still propagate.
        try {
            return Class.forName(name);
        } catch (final Exception cnfe) {
            return null;
        }
    }

    public static boolean isClassPresent(@NonNull String name) {
        return findClass(name) != null;
    }

}
