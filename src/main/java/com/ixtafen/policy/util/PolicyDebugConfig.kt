/*
 * Supplies debug overrides for the policy SDK (allowing local time changes, skipping real-name
 * auth, and a simulated birth time) and, when the debugger is on, adds a panel group that shows
 * and edits them. Defaults come from Android system properties read by reflection while the object
 * initializes. The init block then registers the panel items and stores them in the fields. The
 * getters prefer an item's value and fall back to the property default when no item exists. Binder
 * objects fill panel rows by querying EwPolicySDK each time a row binds.
 */
package com.ixtafen.policy.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import binding.BinderItem
import com.ixtafen.debugger.item.BoolItem
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.debugger.item.ValueItem
import com.ixtafen.debugger.util.DebugLogger
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import debugger.DebuggerRegistry
import debug2.EventLogger
import java.util.Calendar

internal object PolicyDebugConfig {

    /**
     * The panel is registered only when this constant and DebuggerRegistry.isDebuggerEnabled are
     * both true.
     */
    private const val debugEnabled = true

    private val locateTime = readBooleanProperty("debug.ewpolicy.localTime")
    private val skipRealAuth = readBooleanProperty("debug.ewpolicy.skipAuth")
    /**
     * Despite the name, this holds epoch millis for the current moment minus the property's years,
     * fixed once at initialization. An age of 18 gives the same instant 18 years ago. It is null
     * when the property is empty or unreadable.
     */
    private val defaultAge = readIntProperty("debug.ewpolicy.age")?.let { age ->
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -age)
        calendar.time.time
    }

    // SystemProperties is a hidden API, so it is reached through reflection
    fun readBooleanProperty(key: String) = try {
        @SuppressLint("PrivateApi")
        val clsTmp = Class.forName("android.os.SystemProperties")
        val methodGet = clsTmp.getMethod("get", String::class.java)
        val value = methodGet.invoke(null, key).toString()
        value.equals("true", ignoreCase = true) || value == "1"
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /**
     * An empty value gives null. Non-numeric text makes toInt throw, which the catch turns into
     * null.
     */
    fun readIntProperty(key: String) = try {
        @SuppressLint("PrivateApi")
        val clsTmp = Class.forName("android.os.SystemProperties")
        val methodGet = clsTmp.getMethod("get", String::class.java)
        methodGet.invoke(null, key).toString().takeIf { it.isNotEmpty() }?.toInt()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * Assigned only in init, so it stays null when the panel is not registered.
     */
    var ageItem: ValueItem<Int>? = null
        private set
    private var localTimeItem: BoolItem? = null
    private var skipAuthItem: BoolItem? = null

    /**
     * If the checkbox was never created, the system-property value decides.
     */
    val isLocalTimeEnabled get() = localTimeItem?.value ?: locateTime
    val isSkipAuth get() = skipAuthItem?.value ?: skipRealAuth
    /**
     * A positive panel age gives a fresh timestamp on every call. Zero or a negative value,
     * including the item's initial -1, or a missing item, falls back to defaultAge, which may
     * itself be null.
     */
    val birthTimeMillis get(): Long? {
        return ageItem?.value?.let { age ->
            if (age > 0) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.YEAR, -age)
                calendar.time.time
            } else {
                defaultAge
            }
        } ?: defaultAge
    }

    /**
     * Runs after the property fields above, because Kotlin initializes members in declaration
     * order. That lets the items take those values as their defaults.
     */
    init {
        if (DebuggerRegistry.isDebuggerEnabled) {
            if (debugEnabled) {
                EventLogger.logger = DebugLogger("policyLog", "实名/隐私")
                val policyGroup = GroupItem("隐私/实名组件")
                DebuggerRegistry.registerItem("app_policy", policyGroup)

                val localTimeChecker = BoolItem("允许修改本地时间", locateTime, "policy_localTime", LocalTimeInfoHandler)
                val skipAuthChecker = BoolItem("允许跳过实名认证", skipRealAuth, "policy_skipAuth", SkipAuthInfoHandler)
                val ageItem = AgeDebugItem(ParseIntFunction, AgeClickHandler)

                policyGroup.addItem(BinderItem(PrivacyClauseBinder))
                policyGroup.addItem(BinderItem(AuthModeBinder, actionHandler = RealNameAuthAction))
                policyGroup.addItem(BinderItem(PlayableTimeBinder))
                // The logger's panel row is added only if it provides one.
                EventLogger.logger?.getPanelItem()?.let {
                    policyGroup.addItem(it)
                }

                policyGroup.addItem(localTimeChecker)
                policyGroup.addItem(skipAuthChecker)
                policyGroup.addItem(ageItem)

                // The object name is needed because the local val ageItem shadows the property.
                PolicyDebugConfig.ageItem = ageItem
                PolicyDebugConfig.localTimeItem = localTimeChecker
                PolicyDebugConfig.skipAuthItem = skipAuthChecker
            }
        }
    }

    private object ParseIntFunction : Function1<String, Int> {
        override fun invoke(value: String) = value.toInt()
    }

    private object AuthModeBinder : Function1<View, Unit> {
        override fun invoke(view: View) {
            val authMode = EwPolicySDK.getAuthMode(view.context)
            view.findViewById<TextView>(R.id.content).text = "实名认证(点击调用)"
            view.findViewById<TextView>(R.id.value).text = when(authMode) {
                EwPolicySDK.AuthMode.UnAuth -> "未认证"
                EwPolicySDK.AuthMode.SkippedAuth -> "已跳过认证"
                EwPolicySDK.AuthMode.LocalIDCardNoAuth -> "身份证简单校验"
                EwPolicySDK.AuthMode.ServiceAutoPassAuth -> "服务器假验证"
                EwPolicySDK.AuthMode.DatabaseCompareAuth -> "数据库对比验证"
                EwPolicySDK.AuthMode.RealAuth -> "已联网实名验证"
            }
        }
    }

    private object PrivacyClauseBinder : Function1<View, Unit> {
        override fun invoke(view: View) {
            val agree = EwPolicySDK.isAgreed(view.context)
            view.findViewById<TextView>(R.id.content).text = "隐私条款"
            view.findViewById<TextView>(R.id.value).text = if (agree) "已同意" else "暂未同意"
        }
    }

    private object PlayableTimeBinder : Function1<View, Unit> {
        override fun invoke(view: View) {
            view.findViewById<TextView>(R.id.content).text = "处于可游戏时间(仅国内)"
            view.findViewById<TextView>(R.id.value).text = if (EwPolicySDK.isGameTimeLimited(view.context)) "是" else "否"
        }
    }

    private object RealNameAuthAction : Function1<Context, Unit> {
        override fun invoke(context: Context) {
            // When RealNameApiClient has no app id, a placeholder string is passed instead.
            EwPolicySDK.newRealNameAuthBuilder(context)
                .withAppId(RealNameApiClient.getAppId(context) ?: "YOUR_APP_ID")
                .build()
                .show()
        }
    }

    private object AgeClickHandler : Function1<View, Unit> {
        override fun invoke(view: View) {
            // The !! relies on init having stored the item before any click can reach this
            // handler.
            val age = ageItem!!.value
            // A value of zero or less means no age has been set or learned yet.
            if (age <= 0) {
                AlertDialog.Builder(view.context)
                    .setMessage("未认证身份信息")
                    .show()
            } else {
                AlertDialog.Builder(view.context)
                    .setMessage("修改用户当前年龄")
                    .show()
            }
        }
    }

    private class AgeDebugItem(
        parseCallback: Function1<String, Int>,
        clickCallback: Function1<View, Unit>
    ) : ValueItem<Int>("修改用户年龄", -1, parseCallback, "policy_age", clickCallback) {
        override fun onBind(view: View) {
            // If no age is set and the SDK's auth mode ranks above SkippedAuth by _value, the item
            // is seeded with the SDK's stored age through setValueSilently. This happens before
            // super.onBind, so the row shows that age.
            if (ageItem!!.value <= 0 && EwPolicySDK.getAuthMode(view.context)._value > EwPolicySDK.AuthMode.SkippedAuth._value) {
                ageItem!!.setValueSilently(EwPolicySDK.getAge(view.context))
            }
            super.onBind(view)
        }
    }

    private object SkipAuthInfoHandler : Function1<View, Unit> {
        override fun invoke(view: View) {
            AlertDialog.Builder(view.context)
                .setMessage("开启后，可以关闭实名认证窗口，不强制认证")
                .show()
        }
    }

    private object LocalTimeInfoHandler : Function1<View, Unit> {
        override fun invoke(view: View) {
            AlertDialog.Builder(view.context)
                .setMessage("开启后，可修改本地时间，进行签到，获取体力，提前更新素材等")
                .show()
        }
    }
}
