/*
 * Holds one BroadcastReceiver in a static field so it can be set in one place and read in another;
 * it is null until setReceiver runs.
 */
package app.tracking;

import android.content.BroadcastReceiver;

public final class ReceiverHolder {
    private static BroadcastReceiver receiver;

    public static final ReceiverHolder INSTANCE = new ReceiverHolder();

    private ReceiverHolder() {
    }

    public static final BroadcastReceiver getReceiver() {
        return receiver;
    }

    public static final void setReceiver(BroadcastReceiver broadcastReceiver) {
        receiver = broadcastReceiver;
    }
}
