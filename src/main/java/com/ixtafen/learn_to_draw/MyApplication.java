/*
 * Starts the app process: it publishes a static instance, then sets up remote config, policy,
 * billing and auto-loading banner ads, and finally opens the local database. Billing passes each
 * purchase to trackPurchase, which converts the price and forwards it to PurchaseTracker. Ad
 * callbacks go to AdEventListener. AdjustLifecycleCallbacks reports resume and pause to Adjust,
 * but only for activities in the app's own activity package. getInstance and getDaoSession return
 * null until onCreate has reached the matching step.
 */
package com.ixtafen.learn_to_draw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.ixtafen.ad.base.AdBannerLoader;
import com.ixtafen.ad.sdkx.SdkxAdPlatform;
import com.ixtafen.billing.BillingItem;
import com.ixtafen.billing.GooglePlayBilling;
import com.ixtafen.billing.ProducePriceInfo;
import com.ixtafen.config.EwConfigSDK;
import com.ixtafen.learn_to_draw.dao.DaoSession;
import com.ixtafen.learn_to_draw.dao.SchemaDaoMaster;
import com.ixtafen.learn_to_draw.widget.Commodity;
import com.ixtafen.policy.EwPolicySDK;
import com.ixtafen.proxy.base.ProxyBuilder;
import com.ixtafen.sdkx.LaunchAction;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import ad.list.AdListConfig;
import config.AppConfig;
import app.database.UpgradeHelper;
import app.media.AppSetup;
import state.AppState;
import app.tracking.PurchaseTracker;

public class MyApplication extends Application {
    private SQLiteDatabase database;
    private SchemaDaoMaster daoMaster;
    private DaoSession daoSession;
    private static MyApplication instance;

    public static void setInstance(MyApplication instance) {
        MyApplication.instance = instance;
    }

    /**
     * Returns null before onCreate has called setInstance.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    private void trackPurchase(BillingItem billingItem) {
        ProducePriceInfo priceInfo = billingItem.getPriceInfo();
        String currency = priceInfo.getPriceCurrencyCode();
        // The billing price is in micros, so it is divided by one million; for example, 4,990,000
        // micros becomes 4.99 in the currency code read above.
        double priceValue = priceInfo.getPriceAmountMicros() / 1.0E6d;
        PurchaseTracker.INSTANCE.trackPurchase(this, priceValue, currency, billingItem.getSku(), billingItem.getProductType());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both the androidx and the legacy support MultiDex are installed before any other setup,
        // so that classes in secondary dex files can load during onCreate.
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ixtafen/learn_to_draw/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Publishing the instance here makes getInstance non-null for the rest of the startup
        // sequence.
        setInstance(this);

        AppState.packageName = getPackageName();
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        AppConfig.setAppKey("YOUR_APP_KEY");
        AppConfig.setChannel("GP");
        AdListConfig.init(this);
        new ProxyBuilder(this)
                .withDefaults()
                .withAutoInit()
                .setDebug(BuildConfig.DEBUG)
                .setConfigSource(EwConfigSDK.getFirebaseSource())
                .init();
        new EwPolicySDK.Builder(this).init();

        // The last argument routes each reported purchase to trackPurchase on this instance.
        GooglePlayBilling.Companion.init(
                this,
                Commodity.Companion.getAll(),
                true,
                null,
                this::trackPurchase
        );
        AdBannerLoader.init(this,
                new SdkxAdPlatform.Builder()
                        .setBanner(getString(com.teldarix.learn_to_draw.res.R.string.max_banner_unit_id), true)
                        .setVersion(BuildConfig.SDKX_PLUGIN_VERSION)
                        // Quit the app when the SDK asks to show the policy screen
                        .setActionCallback((it, action) -> {
                            // System.exit ends the process at once, so for SHOW_POLICY the return
                            // below is never reached. Every other action just returns null.
                            if (action == LaunchAction.SHOW_POLICY) {
                                System.exit(0);
                            }
                            return null;
                        })
                        .asBaseBuilder()
                        .enableAutoLoad()
                        .setAdListener(new AdEventListener(this))
                        .build()
        );
        // Passes the package of this class, which may differ from the application id that was
        // stored in AppState earlier.
        AppSetup.initAppState(this,this.getClass().getPackage().getName());
        initDatabase();
    }

    private void initDatabase() {
        // getWritableDatabase opens or creates the file named cross_stitch on the calling thread,
        // here the main thread during startup. If it throws, onCreate fails and daoSession is
        // never set.
        UpgradeHelper devOpenHelper = new UpgradeHelper(this, "cross_stitch", null);
        database = devOpenHelper.getWritableDatabase();
        daoMaster = new SchemaDaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    /**
     * Stays null until initDatabase has finished, which is the last step of onCreate.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    private class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The check is a prefix match on the class name, so any activity outside this package
            // never reaches Adjust.onResume.
            if (activity.getClass().getName().startsWith("com.ixtafen.learn_to_draw.activity")) {
                Adjust.onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // This uses the same prefix test as onActivityResumed, so every Adjust.onPause call
            // pairs with an earlier Adjust.onResume for the same activity.
            if (activity.getClass().getName().startsWith("com.ixtafen.learn_to_draw.activity")) {
                Adjust.onPause();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
