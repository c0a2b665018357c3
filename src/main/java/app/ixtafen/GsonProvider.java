package app.ixtafen;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public abstract class GsonProvider {

    private final static GsonThreadLocal holder = new GsonThreadLocal();

    @NonNull
    public static Gson getGson() {
        // Every call allocates a new Gson; callers should keep their own reference rather than
        // call this in a loop.
        return holder.get();
    }

    private static class GsonThreadLocal extends ThreadLocal<Gson> {
        // Hands out a fresh instance on every call instead of a per-thread one.
        @Override
        public Gson get() {
            return new Gson();
        }
    }

}
