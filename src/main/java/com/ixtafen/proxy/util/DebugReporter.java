/*
 * Adds labelled entries to a debugger panel group when the debugger is supported and enabled, and
 * does nothing otherwise. The static initializer decides once per process whether the group
 * exists, and each report method then appends plain label items to it. The ARO, LRO and two ad-LTV
 * reports add their entry at most once per process. The other reports add a new entry on every
 * call.
 */
package com.ixtafen.proxy.util;

import com.ixtafen.debugger.item.GroupItem;
import com.ixtafen.debugger.item.MessageItem;
import debugger.DebuggerRegistry;

public final class DebugReporter {
  /**
   * Once-only flags, each set on the first call of its report method so later calls return early;
   * nothing resets them.
   */
  private static boolean aroSent;
  
  private static boolean applovinAdLtvSent;
  
  private static boolean chartboostAdLtvSent;
  
  private static boolean lroSent;
  
  public static final DebugReporter INSTANCE = new DebugReporter();
  
  /**
   * Stays null when the debugger is supported but not enabled in DebuggerRegistry; every report
   * checks for null, so in that case nothing is added.
   */
  private static GroupItem debugItem;
  
  /**
   * Read once in the static initializer; when false, every report returns at once, before touching
   * debugItem or the once-only flags.
   */
  private static final boolean enabled;
  
  private DebugReporter() {}
  
  public final void reportAdjustIds() {
    if (!enabled)
      return; 
    GroupItem groupItem = debugItem;
    // Each entry carries only a label; the other three MessageItem arguments are null.
    if (groupItem != null)
      groupItem.addItem(new MessageItem("Adjust-Imei", null, null, null)); 
    groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("Adjust-Oaid", null, null, null)); 
  }
  
  public final void reportPushToken() {
    if (!enabled)
      return; 
    GroupItem groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("Adjust-PushToken", null, null, null)); 
  }
  
  public final void reportAro() {
    if (!enabled || aroSent)
      return; 
    // The flag is set before the null check, so even when no group exists this report is not tried
    // again.
    aroSent = true;
    GroupItem groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("ARO(firebase-ad_impression)", null, null, null)); 
  }
  
  public final void reportLro() {
    if (!enabled || lroSent)
      return; 
    lroSent = true;
    GroupItem groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("LRO(firebase-revenue)", null, null, null)); 
  }
  
  public final void reportApplovinAdLtv() {
    if (!enabled || applovinAdLtvSent)
      return; 
    applovinAdLtvSent = true;
    GroupItem groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("sdk2sdk(Crs-AdLtv)--Applovin(Adjust.trackAdRevenue)", null, null, null)); 
  }
  
  public final void reportChartboostAdLtv() {
    if (!enabled || chartboostAdLtvSent)
      return; 
    chartboostAdLtvSent = true;
    GroupItem groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("sdk2sdk(Crs-AdLtv)--Chartboost(Adjust.trackAdRevenue)", null, null, null)); 
  }
  
  public final void reportChannels() {
    if (!enabled)
      return; 
    GroupItem groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("小明-first_channel", null, null, null)); 
    groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("小明-latest_channel", null, null, null)); 
  }
  
  public final void reportSignHash() {
    if (!enabled)
      return; 
    GroupItem groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("小明-sign_hash", null, null, null)); 
  }
  
  public final void reportAdjustTracker() {
    if (!enabled)
      return; 
    GroupItem groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("小明-adjust_tracker_name", null, null, null)); 
    groupItem = debugItem;
    if (groupItem != null)
      groupItem.addItem(new MessageItem("小明-adjust_id", null, null, null)); 
  }
  
  static {
    enabled = Lib.Debugger.isSupport();
    if (enabled && DebuggerRegistry.INSTANCE.isDebuggerEnabled()) {
      debugItem = new GroupItem("投放/变现需求", false, false, null);
      DebuggerRegistry.registerItem("inner_support", debugItem);
    } 
  }
}
