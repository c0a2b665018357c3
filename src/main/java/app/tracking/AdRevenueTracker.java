package app.tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.chartboost.heliumsdk.HeliumImpressionData;
import com.ixtafen.proxy.util.DebugReporter;
import com.ixtafen.proxy.util.Lib;

import org.json.JSONObject;

public final class AdRevenueTracker {
  static {
    Lib.EwEventSDK.require();
  }

  public static final AdRevenueTracker INSTANCE = new AdRevenueTracker();

  private AdRevenueTracker() {
  }

  /**
   * Forwards a Helium impression's revenue to Adjust; the debug report is sent even when the data
   * is null or carries no revenue.
   */
  public static final void trackHeliumImpression(HeliumImpressionData impressionData) {
    DebugReporter.INSTANCE.reportChartboostAdLtv();
    if (impressionData == null) return;

    AdjustAdRevenue adRevenue = new AdjustAdRevenue("helium_chartboost_sdk");

    JSONObject ilrdInfo = impressionData.getIlrdInfo();

    double adRevenueValue = ilrdInfo.optDouble("ad_revenue", -1.0);

    // A missing or negative "ad_revenue" yields -1 and is skipped, so only values of zero or more
    // are tracked.
    if (adRevenueValue < 0) return;

    // Currency falls back to USD, and the network, unit and placement fields fall back to
    // "unknown".
    String adRevenueCurrency = ilrdInfo.optString("currency_type", "USD");

    adRevenue.setRevenue(adRevenueValue, adRevenueCurrency);
    adRevenue.setAdRevenueNetwork(ilrdInfo.optString("network_name", "unknown"));
    adRevenue.setAdRevenueUnit(ilrdInfo.optString("placement_name", "unknown"));
    adRevenue.setAdRevenuePlacement(ilrdInfo.optString("line_item_name", "unknown"));
    Adjust.trackAdRevenue(adRevenue);
  }
}
