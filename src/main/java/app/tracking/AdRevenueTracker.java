/*
 * Forwards ad revenue from two mediation sources to Adjust as AdjustAdRevenue events.
 * trackAdRevenue takes values the caller has already extracted, while trackHeliumImpression reads
 * them from Chartboost Helium impression-level data. The only shared state is the static bannerAd,
 * which must be set through setBannerAd before a banner's revenue is tracked for its MAX placement
 * to be used. A static initialiser calls Lib.EwEventSDK.require() when the class loads.
 */
package app.tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.chartboost.heliumsdk.HeliumImpressionData;
import com.ixtafen.proxy.util.DebugReporter;
import com.ixtafen.proxy.util.Lib;

import android.content.Context;

import org.json.JSONObject;

public final class AdRevenueTracker {
  static {
    Lib.EwEventSDK.require();
  }

  public static final AdRevenueTracker INSTANCE = new AdRevenueTracker();

  /** The last banner handed over; its placement goes with banner revenue. */
  private static Object bannerAd;

  private AdRevenueTracker() {
  }

  public static void setBannerAd(Object ad) {
    bannerAd = ad;
  }

  /**
   * Sends one ad's revenue to Adjust under the mediation's source name, with the network, unit
   * and the ad type as placement; a MAX banner's placement is the banner ad's own.
   */
  public static void trackAdRevenue(Context context, double revenue, String currency, String network, String adType, String adUnitId, String mediation) {
    AdjustAdRevenue adRevenue = new AdjustAdRevenue(mediation);
    adRevenue.setRevenue(revenue, currency);
    adRevenue.setAdRevenueNetwork(network);
    adRevenue.setAdRevenueUnit(adUnitId);
    // A "banner" with no MaxAd set falls back to the ad type string as placement, like other
    // types.
    boolean banner = "banner".equals(adType) && bannerAd instanceof MaxAd;
    adRevenue.setAdRevenuePlacement(banner ? ((MaxAd) bannerAd).getPlacement() : adType);
    Adjust.trackAdRevenue(adRevenue);
  }

  public static final void trackHeliumImpression(HeliumImpressionData impressionData) {
    // Reported on every call, even when the data is null or has no revenue.
    DebugReporter.INSTANCE.reportChartboostAdLtv();
    if (impressionData == null) return;

    AdjustAdRevenue adRevenue = new AdjustAdRevenue("helium_chartboost_sdk");

    JSONObject ilrdInfo = impressionData.getIlrdInfo();

    // The -1 default marks a missing ad_revenue; the check below drops such events, while a
    // revenue of exactly 0 is still sent.
    double adRevenueValue = ilrdInfo.optDouble("ad_revenue", -1.0);

    if (adRevenueValue < 0) return;

    // Missing fields fall back to USD or "unknown", so the event is still sent.
    String adRevenueCurrency = ilrdInfo.optString("currency_type", "USD");

    adRevenue.setRevenue(adRevenueValue, adRevenueCurrency);
    adRevenue.setAdRevenueNetwork(ilrdInfo.optString("network_name", "unknown"));
    adRevenue.setAdRevenueUnit(ilrdInfo.optString("placement_name", "unknown"));
    adRevenue.setAdRevenuePlacement(ilrdInfo.optString("line_item_name", "unknown"));
    Adjust.trackAdRevenue(adRevenue);
  }
}
