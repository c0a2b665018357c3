package ad.model;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed ad card config: the dialog's settings and its cards, highest weight first. Cards
 * whose app is already on the device are left out.
 */
public class AdCardManager {
    public boolean open;
    public String title;
    /** Seconds between two non-forced shows. */
    public int cdTime;
    public int offset;
    public int maxShow;
    public int loopCount;
    /** Milliseconds before the close button appears. */
    public int closeStartDelay;
    public List<AdCardItem> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Adds the card unless its app is installed. */
    public void addItem(Context context, AdCardItem item) {
        if (isInstalled(context, item.packageName)) return;
        item.key = item.packageName;
        items.add(item);
    }

    public boolean hasAd(Context context) {
        return open && !getCards(context).isEmpty();
    }

    /** The card was clicked through to its install page. */
    public void markInstalled(AdCardItem item) {
        item.state = 1;
    }

    /** Drops the cards whose app got installed since. */
    public void init(Context context) {
        List<AdCardItem> kept = new ArrayList<>();
        for (AdCardItem item : items) {
            if (!isInstalled(context, item.packageName)) kept.add(item);
        }
        items = kept;
    }

    public List<AdCardItem> getCards(Context context) {
        return new ArrayList<>(items);
    }
}
