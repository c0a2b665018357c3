/*
 * Builds AdMob AdRequest objects from one AdRequestConfig, each carrying its request agent and
 * network extras, optionally with an ad string.
 */
package ad.request;

import adconfig.AdRequestConfig;
import android.os.Bundle;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * 广告请求工厂类。
 * <p>
 * 根据不同的参数生成{@link AdRequest}。
 */
public class AdRequestFactory {
  private AdRequestConfig config;

  public AdRequestFactory(AdRequestConfig config) {
    this.config = config;
  }

  public AdRequest build() {
    return newBuilder().build();
  }

  public AdRequest build(String adString) {
    return newBuilder().setAdString(adString).build();
  }

  /**
   * Returns a fresh builder on every call, so callers can add settings before build(); the extras
   * bundle is registered for AdMobAdapter.
   */
  public AdRequest.Builder newBuilder() {
    AdRequest.Builder builder = new AdRequest.Builder()
      .setRequestAgent(config.getRequestAgent());

    Bundle bundle = config.getNetworkExtras();
    builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

    return builder;
  }
}
