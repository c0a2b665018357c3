package com.ixtafen.proxy.call;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.tracking.ReceiverHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Waits, once, for the ad SDK's "APPLOVIN_INITIALIZED" broadcast that follows the consent flow;
 * the receiver records the consent and runs the callback.
 */
public final class CmpReceiver {
  private CmpReceiver() {}

  public static void registerCmp(Activity activity, Function0<Unit> callback) {
    CmpReceiver$registerCmp$receiver$1 receiver = new CmpReceiver$registerCmp$receiver$1();
    receiver.activity = activity;
    receiver.callback = callback;
    ReceiverHolder.setReceiver(receiver);
    IntentFilter filter = new IntentFilter("APPLOVIN_INITIALIZED");
    // Not exported: only the app's own broadcast, sent to its package, reaches it; below Android
    // 13 the app's own signature permission keeps other apps out.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      activity.registerReceiver(receiver, filter, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
  }
}
