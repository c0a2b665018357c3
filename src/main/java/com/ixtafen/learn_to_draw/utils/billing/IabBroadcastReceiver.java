/*
 * Broadcast receiver whose onReceive ignores every intent it gets, so a delivered broadcast has no
 * effect.
 */
package com.ixtafen.learn_to_draw.utils.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
