/*
 * Broadcast receiver that stores true under acceptedMaxPolicy in default preferences, unregisters
 * the receiver kept in ReceiverHolder from the activity, clears the holder and then runs the
 * callback.
 */
package com.ixtafen.proxy.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.PrefsHelper;
import app.tracking.ReceiverHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CmpReceiver$registerCmp$receiver$1 extends BroadcastReceiver {
  
  /**
   * activity and callback must be assigned before a broadcast arrives, because onReceive uses both
   * without a null check.
   */
  Activity activity;
  
  Function0<Unit> callback;
  
  @Override
  public void onReceive(Context context, Intent intent) {
    PrefsHelper.putDefault("acceptedMaxPolicy", Boolean.valueOf(true));
    BroadcastReceiver receiver = ReceiverHolder.getReceiver();
    if (receiver != null)
      activity.unregisterReceiver(receiver); 
    ReceiverHolder.setReceiver(null);
    callback.invoke();
  }
}
