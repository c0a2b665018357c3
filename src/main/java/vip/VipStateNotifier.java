package vip;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Who waits to hear of a change of the VIP/unlock state (a list waiting for a video unlock).
 */
public abstract class VipStateNotifier {

    /** Told once how a rewarded video shown for an unlock ended. */
    public interface Callback {
        void onVideoEnd(boolean rewarded);
    }

    public static final class CallbackRegistry {
        private static final CallbackRegistry INSTANCE = new CallbackRegistry();
        private final Set<Object> callbacks = Collections.synchronizedSet(new LinkedHashSet<>());

        public static CallbackRegistry getInstance() {
            return INSTANCE;
        }

        public void register(Object callback) {
            callbacks.add(callback);
        }

        public void unregister(Object callback) {
            callbacks.remove(callback);
        }

        /** Tells each registered {@link Callback} how the video ended. */
        public void notifyVideoEnd(boolean rewarded) {
            for (Object callback : callbacks.toArray()) {
                if (callback instanceof Callback) {
                    ((Callback) callback).onVideoEnd(rewarded);
                }
            }
        }
    }
}
