package lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the ad surfaces that are on screen now, from register until unregister.
 */
public abstract class AdCardHelper {
    private static final List<AdLifecycleBase> showing = new CopyOnWriteArrayList<>();

    public static void register(AdLifecycleBase ad) {
        showing.add(ad);
    }

    public static void unregister(AdLifecycleBase ad) {
        showing.remove(ad);
    }
}
