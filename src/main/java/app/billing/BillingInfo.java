/*
 * Collects identifiers for billing checks into one JSONObject, drawing on manifest meta-data, a
 * config singleton read by reflection, and a key-value cache. buildInfoJson first checks that the
 * SDK agent class loads, and returns an empty object if it does not. The app id and store come
 * from meta-data first, with reflection as the fallback. The resolved app id then forms the keys
 * of the per-app cache entries. Missing strings are written as JSONObject.NULL, so when the SDK is
 * present every key appears.
 */
package app.billing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fineboost.utils.CacheUtils;
import com.fineboost.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计费校验信息
 */

public abstract class BillingInfo {

    /**
     * 获取meta参数
     */
    public static String getMetaString(Context context , String name){
        // A null or empty name returns null without touching the PackageManager.
        if (TextUtils.isEmpty(name))
            return null;
        String value = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // Bundle.getString yields null when the value is not a String, so a numeric
                // meta-data value reads as null here.
                value =  applicationInfo.metaData.getString(name);
            }
        }catch (Exception e){}
        return value;
    }

    /**
     * 获取计费信息
     */
    public static JSONObject buildInfoJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            // 如果不存在SDK返回一个空的信息json
            if (!isSdkPresent()) return json;

            // The application context is used so the cache is not tied to an Activity.
            CacheUtils mCache = CacheUtils.get(context.getApplicationContext());

            String mMainAppId = getMetaString(context,"EAS_APP_ID");// 主ID
            String mChannel = getMetaString(context,"APP_STORE");// 商店标识
            Logger2.log("SDK_YiFans_Billing","清单文件的appid:"+mMainAppId);
            if (StringUtils.isEmpty(mMainAppId)){
                mMainAppId = getMainAppId();
            }
            // This log calls getMainAppId again, so the reflection runs even when the manifest
            // value was used.
            Logger2.log("SDK_YiFans_Billing","反射获取的appid:"+getMainAppId());
            Logger2.log("SDK_YiFans_Billing","清单文件的 APP_STORE:"+mChannel);
            if (StringUtils.isEmpty(mChannel)){
                mChannel = getStore();
            }
            Logger2.log("SDK_YiFans_Billing","反射获取的 store:"+getStore());
            // The key is the prefix plus the app id, e.g. app id 123 gives __fid_123; a null app
            // id gives __fid_null through string concatenation.
            String mFid = mCache.getString("__fid_"+mMainAppId);
            Logger2.log("SDK_YiFans_Billing","缓存中获取的 fid :"+mFid);
            String mBid = mCache.getString("__bid_"+mMainAppId);
            Logger2.log("SDK_YiFans_Billing","缓存中获取的 bid :"+mBid);
            // Defaults to 0 when no start time has been cached.
            long mFirstStartTime = mCache.getLong("__first_start_time_"+mMainAppId, 0);
            Logger2.log("SDK_YiFans_Billing","缓存中获取的 first_start_time :"+mFirstStartTime);
            // Unlike fid and bid, did and reg use fixed keys that are not scoped by app id.
            String mDid = mCache.getString("__did");
            Logger2.log("SDK_YiFans_Billing","缓存中获取的 did :"+mDid);
            String mReg = mCache.getString("__reg_reo_count");
            Logger2.log("SDK_YiFans_Billing","缓存中获取的 reg :"+mReg);
            String mPkgName = context.getPackageName();
            Logger2.log("SDK_YiFans_Billing","缓存中获取的 pkg_name :"+mPkgName);
            int mPlatform = 1; // 1=android

            // JSONObject.NULL keeps the key present, whereas putting a plain null would drop it
            // from the object.
            json.put("__did",StringUtils.isEmpty(mDid)?JSONObject.NULL:mDid);// did
            json.put("__fid",StringUtils.isEmpty(mFid)?JSONObject.NULL:mFid);// fid
            json.put("__reg",StringUtils.isEmpty(mReg)?JSONObject.NULL:mReg);// rego
            json.put("__bid",StringUtils.isEmpty(mBid)?JSONObject.NULL:mBid);// bid
            json.put("__appid",StringUtils.isEmpty(mMainAppId)?JSONObject.NULL:mMainAppId);
            // Always numeric, so the key is present with 0 even when nothing was cached.
            json.put("__first_start_time",mFirstStartTime);// 首次开机时间
            json.put("__pkg_name",mPkgName);// 包名
            json.put("__platform",mPlatform);// 1=android
            json.put("__store",StringUtils.isEmpty(mChannel)?JSONObject.NULL:mChannel);// 商店标识
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    // 是否存在sdk
    public static boolean isSdkPresent(){
        return isClassExists("com.fineboost.sdk.dataacqu.YFDataAgent");
    }
    // 是否存在指定类
    public static boolean isClassExists(String clazz){
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first check.
            Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }


    /**
     * 通过反射读取系统配置中的主appid
     */
    public static String getMainAppId(){
        // Returns an empty string on any reflection failure, but returns null if the field itself
        // holds null.
        String _mainAppId = "";
        try {
            Class<?> cfgClz = Class.forName("com.fineboost.sdk.dataacqu.SystemProps");
            Method instanceMethod = cfgClz.getMethod("getInstance");
            // The receiver is null because getInstance is static.
            Object instance = instanceMethod.invoke(null);
            // getDeclaredField only finds fields declared on this exact class, and setAccessible
            // allows private ones to be read.
            Field field = cfgClz.getDeclaredField("mainAppId");
            field.setAccessible(true);
            // A value that is not a String throws ClassCastException, which the catch below turns
            // into the empty default.
            _mainAppId = (String) field.get(instance);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return _mainAppId;
    }
    /**
     * 通过反射读取系统配置中的商店标识
     */
    public static String getStore(){
        // Same reflection path as getMainAppId, but it reads the __store field.
        String _channel = "";
        try {
            Class<?> cfgClz = Class.forName("com.fineboost.sdk.dataacqu.SystemProps");
            Method instanceMethod = cfgClz.getMethod("getInstance");
            Object instance = instanceMethod.invoke(null);
            Field field = cfgClz.getDeclaredField("__store");
            field.setAccessible(true);
            _channel = (String) field.get(instance);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return _channel;
    }
}
