/*
 * Wraps the Play Billing client for a fixed catalogue of BillingItem products: on construction it
 * builds a debugger panel, connects to the billing service and, once connected, queries current
 * purchases, purchase history and product details for each product type in the catalogue. Results
 * from purchase queries and from launched billing flows both go through handlePurchaseList, which
 * consumes, acknowledges or reports each purchase and then marks it owned. Ownership flags live in
 * companion-level SpStateNotifier fields that every instance shares, and the companion keeps the
 * one instance created by init. pendingItem and billingListener hold the context of a launched
 * flow until onPurchasesUpdated clears them. Verification through PurchaseManager runs after a
 * successful consume or acknowledge, and only when connectedFlag is set.
 */
package com.ixtafen.billing

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.ixtafen.debugger.item.BoolItem
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.debugger.item.SimpleItem
import com.ixtafen.event.EwEventSDK
import com.ixtafen.notifier.MainThreadDispatcher
import com.ixtafen.notifier.Notifier
import com.ixtafen.sp_state_notifier.SpStateNotifier
import com.yifants.sdk.purchase.GIAPConfig
import com.yifants.sdk.purchase.GooglePurchase
import com.yifants.sdk.purchase.PurchaseManager
import debugger.DebuggerRegistry
import util.Gproperty
import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * connectedFlag controls whether PurchaseManager is set up here and whether verifyPurchase2 does
 * anything. initialListener is used only by the first purchase queries after connecting.
 * verifyCallback receives the catalogue item for each purchase that PurchaseManager verifies.
 */
class GooglePlayBilling(
        private val context: Context,
        private val billingItems: Array<BillingItem>,
        private var connectedFlag: Boolean,
        initialListener: BillingListener?,
        private val verifyCallback: PurchaseCallback?) {

    private val TAG = "GoogleBilling"
    /**
     * Registered and then read back under the same key, so it holds whatever the registry returns
     * for "GP_billing". When it is null, every later debugger update is skipped through safe calls
     * and itemInfos stays all null.
     */
    private val logGroup: GroupItem?
    private val forceSwitch: BoolItem
    /**
     * Set in init from the catalogue. Together with hasSubs it decides which product types are
     * queried after a connection succeeds.
     */
    private var hasInapp = false
    private var hasSubs = false
    private val subSwitch: BoolItem
    private val vipSwitch: BoolItem
    /**
     * One debugger group per catalogue item, at the same index as billingItems. Child 0 is the
     * status entry and child 1 is the "bought before" entry, and later code casts both by
     * position, so the order in which init adds children matters.
     */
    private val itemInfos: Array<GroupItem?>
    /**
     * Gathers every item passed through markOwned. Entries are never removed.
     */
    private val purchasedItems = HashSet<BillingItem>()

    /**
     * billingListener and pendingItem are set only when launchBillingFlow returns OK or
     * ITEM_ALREADY_OWNED, and onPurchasesUpdated reads and clears them. Only one flow is tracked
     * at a time, so a second purchase call overwrites the first one's context.
     */
    private var billingListener: BillingListener? = null
    private var pendingItem: BillingItem? = null

    /**
     * The same object is the BillingClient's purchases-updated listener and PurchaseManager's
     * verify listener.
     */
    private val purchaseListener = PurchaseListenerImpl()

    /**
     * Linear search by sku. Returns the first match, or null when no item has that sku.
     */
    fun findItemById(productId: String): BillingItem? {
        return billingItems.firstOrNull { productId == it.sku }
    }

    fun getBillingItems(): Array<BillingItem> = billingItems

    /**
     * Built in init before the connection starts. Every query method assumes the client has
     * finished connecting.
     */
    private val billingClient: BillingClient

    // True while a connection attempt to the billing service is in progress
    private var serviceConnected: Boolean

    /**
     * Steps run in this order: debugger toggles, optional PurchaseManager setup, per-item debugger
     * entries, then building and connecting the client. itemInfos has to be filled before the loop
     * that adds children to its groups.
     */
    init {
        val name = "GP内购:7.0.1"
        val editor = GroupItem(name)
        DebuggerRegistry.registerItem("GP_billing", editor)
        logGroup = DebuggerRegistry.findItem("GP_billing")
        // The toggle writes BillingLogger.enabled right away and hands back the requested value.
        // The toast is shown only when the toggle is switched on and a context is available.
        logGroup?.addItem(
                BoolItem("内购日志", false, "billingLog", onChange = { context, value, _ ->
                    if (value && context != null) {
                        Toast.makeText(context, "重启后生效", Toast.LENGTH_SHORT).show()
                    }
                    BillingLogger.enabled = value
                    value
                }))

        // Master toggle. While it is on, isVip reports vipSwitch instead of the real state, and
        // its value at construction time sets GIAPConfig's debug mode.
        forceSwitch = BoolItem("强制修改内购(总)", false, "gp_billing_switch", onHelp = {
            AlertDialog.Builder(it.context)
                    .setMessage("无视实际内购状态，避免内购干扰。比如，测广告")
                    .show()
        })
        logGroup?.addItem(forceSwitch)
        // Switching this on or off is refused while forceSwitch is off. In that case the change
        // lambda shows a dialog and hands back the opposite of the requested value.
        subSwitch = BoolItem("订阅", false, "gp_billing_sub_switch", onHelp = {
            AlertDialog.Builder(it.context)
                    .setMessage("使用户处于订阅/非订阅状态，不可用于测订阅流程")
                    .show()
        }, onChange = { context, value, _ ->
            if (!forceSwitch.value) {
                if (context != null) {
                    AlertDialog.Builder(context)
                            .setMessage("需先开启\"强制修改内购(总)\"方可启用")
                            .show()
                }
                // A refused change hands back !value, so a request to turn the toggle on while
                // forceSwitch is off returns false.
                return@BoolItem !value
            }

            if (context != null) {
                Toast.makeText(context, "已修改为${if (value) "" else "非"}订阅状态", Toast.LENGTH_SHORT).show()
            }
            value
        })
        logGroup?.addItem(subSwitch)
        // Same guard as subSwitch. isVip reads this toggle's value whenever forceSwitch is on.
        vipSwitch = BoolItem("vip", false, "gp_billing_vip_switch", onHelp = {
            AlertDialog.Builder(it.context)
                    .setMessage("使用户处于vip内购/非vip内购状态，不可用于测内购流程")
                    .show()
        }, onChange = { context, value, _ ->
            if (!forceSwitch.value) {
                if (context != null) {
                    AlertDialog.Builder(context)
                            .setMessage("需先开启\"强制修改内购(总)\"方可启用")
                            .show()
                }
                return@BoolItem !value
            }

            if (context != null) {
                Toast.makeText(context, "已修改为${if (value) "" else "非"}vip内购状态", Toast.LENGTH_SHORT).show()
            }
            value
        })
        logGroup?.addItem(vipSwitch)
        // If logGroup is null, run yields null for every index, so the array keeps the catalogue's
        // length but holds only nulls.
        itemInfos = arrayOfNulls<GroupItem?>(billingItems.size).apply {
            (0 until billingItems.size).forEach {
                this[it] = logGroup?.run {
                    val item = GroupItem(billingItems[it].sku)
                    addItem(item)
                    item
                }
            }
        }
        // The listener set here is what lets onVerifySuccess and onVerifyError fire. Without
        // connectedFlag, verifyPurchase2 also returns early, so verification is off entirely.
        if (connectedFlag) {
            GIAPConfig.setDebugAble(forceSwitch.value)
            GIAPConfig.setMaxVerifyTime(12)
            PurchaseManager.getInstance().init(context)
            PurchaseManager.getInstance().setListener(purchaseListener)
        }

        // '$' is not a special character in a DecimalFormat pattern, so it prints literally after
        // two fixed decimals; for example, 4.5 becomes "4.50$".
        val format: NumberFormat = DecimalFormat("0.00$")
        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "初始化")
        }
        // An item is either in-app or a subscription: anything whose isInapp is false counts
        // toward hasSubs.
        billingItems.forEachIndexed { index, item ->
            if (item.isInapp) {
                hasInapp = true
            } else {
                hasSubs = true
            }
            itemInfos[index]?.run {
                if (item.isInapp) {
                    // Clicking the status entry runs queryOwnedInapp, which consumes this item's
                    // owned purchase so the purchase flow can be tested again.
                    addItem(SimpleItem("内购状态", "待查询", clickAction = { queryOwnedInapp(it, item) }))
                    addItem(SimpleItem("购买过", "待查询"))
                    addItem(SimpleItem("默认价格", format.format(item.price)))
                    val consumable = SimpleItem("是否可消耗", if (item.isConsumable) "是" else "否")
                    addItem(consumable)
                    val extras = StringBuilder()
                    if (item.isGift) {
                        extras.append("一次性礼包，")
                    }
                    if (item.isNoAd) {
                        extras.append("附带无广告")
                    }
                    if (extras.isNotEmpty()) {
                        addItem(SimpleItem("其他", extras.toString()))
                    }
                    if (BillingLogger.logger != null) {
                        BillingLogger.d(TAG, "内购商品", item.sku, if (item.isConsumable) "可消耗" else "不可消耗", extras.toString())
                    }
                } else {
                    addItem(SimpleItem("订阅状态", "待查询"))
                    addItem(SimpleItem("购买过", "待查询"))
                    addItem(SimpleItem("默认价格", format.format(item.price)))
                    addItem(SimpleItem("可试用", if (item.isTrial) "是" else "否"))
                    if (BillingLogger.logger != null) {
                        BillingLogger.d(TAG, "订阅商品", item.sku, item.sku, if (item.isTrial) "可试用" else "不可试用")
                    }
                }
            }
        }

        // enablePendingPurchases lets the client deliver PENDING purchases, and handlePurchaseList
        // skips those without marking them owned.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchaseListener)
                .build()
        // Set before startConnection so that purchase() refuses with "try soon" while this first
        // attempt is in flight. Both callbacks clear it.
        serviceConnected = true
        val stateListener = object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                if (BillingLogger.logger != null) {
                    BillingLogger.e(TAG, "连接服务失败")
                }
                serviceConnected = false
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Cleared whether setup succeeded or failed, so purchase() can then try to
                // reconnect on its own.
                serviceConnected = false
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (BillingLogger.logger != null) {
                        BillingLogger.d(TAG, "连接服务成功")
                    }
                    // The three queries run asynchronously with no ordering between them. The
                    // product details query fills the productDetails and offerToken that
                    // purchase() needs, and only queryPurchases receives initialListener.
                    if (hasInapp) {
                        queryPurchases("inapp", initialListener, null)
                        queryPurchaseHistory("inapp", null)
                        queryProductDetails("inapp", null)
                    }
                    if (hasSubs) {
                        queryPurchases("subs", initialListener, null)
                        queryPurchaseHistory("subs", null)
                        queryProductDetails("subs", null)
                    }
                } else {
                    if (BillingLogger.logger != null) {
                        BillingLogger.e(TAG, "连接服务失败", billingResult.responseCode)
                    }
                }
            }
        }
        billingClient.startConnection(stateListener)
    }

    /**
     * Debugger action. It fetches all owned in-app purchases and passes them to onNotOwned.
     */
    private fun queryOwnedInapp(context: Context, commodity: BillingItem) {
        val params = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build()
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            onNotOwned(commodity, context, billingResult, purchases)
        }
    }

    /**
     * Consumes the first PURCHASED purchase that contains the item's sku, then sets the item's
     * debugger entry back to not owned and shows a toast through MainThreadDispatcher. The consume
     * result is ignored, and nothing happens when the query failed or no purchase matches.
     */
    private fun onNotOwned(item: BillingItem, context: Context, billingResult: BillingResult, purchases: List<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase in purchases) {
                if (purchase.products.contains(item.sku)) {
                    val commodity = billingItems.firstOrNull { it.sku == item.sku } ?: continue
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && commodity.isInapp) {
                        val params = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        billingClient.consumeAsync(params) { _: BillingResult, _: String ->
                            val editor = itemInfos[billingItems.indexOf(item)] ?: return@consumeAsync
                            editor.title = item.sku + "--未拥有"
                            (editor[0] as SimpleItem).value = "未拥有"
                            (editor[1] as SimpleItem).value = "是"
                            MainThreadDispatcher.runOnMainThread(true) {
                                Toast.makeText(context, "已消耗成功--${item.sku}", Toast.LENGTH_SHORT).show()
                            }
                        }
                        // The break stops after one consume request, even if several purchases
                        // contain the sku.
                        break
                    }
                }
            }
        }
    }

    /**
     * Runs in two modes. With SkuItem null it handles a full query result for the types flagged by
     * isSub and isInapp: it first resets those items' debugger status to not owned and then
     * re-marks what the list contains. With SkuItem set it handles a purchase flow result for that
     * one sku only, logging pay_ok and reporting pending purchases as failures.
     */
    private fun handlePurchaseList(list: List<Purchase>,
                                   isSub: Boolean = false,
                                   isInapp: Boolean = false,
                                   SkuItem: BillingItem? = null,
                                   listener: BillingListener? = null) {
        // purchasedState only ever latches to true here. An empty list leaves it unchanged.
        if (!purchasedState.value && list.isNotEmpty()) {
            purchasedState.value = true
        }
        // The reset runs before marking, so items missing from the query end up shown as not
        // owned; for example, an empty in-app result leaves every in-app item at not owned.
        if (SkuItem == null) {
            logGroup?.run {
                for (i in billingItems.indices) {
                    val item = billingItems[i]
                    // && binds tighter than ||, so this reads as (in-app item and in-app query) or
                    // (subscription item and subscription query).
                    if (item.isInapp && isInapp || !item.isInapp && isSub) {
                        val editor = itemInfos[i] ?: continue
                        editor.title = item.sku + "--未拥有"
                        (editor[0] as SimpleItem).value = "未拥有"
                    }
                }
            }
        }

        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "当前生效商品查询返回", "共计${list.size}项信息")
        }
        // Counts only subscriptions that are already acknowledged. Unacknowledged ones are
        // acknowledged below and reported later through SubscribeAckCallback.
        var hasActiveSub = false
        loop@ for (purchase in list) {
            for (sku in purchase.products) {
                // In flow mode, any sku other than the one being bought is skipped.
                if (SkuItem != null && SkuItem.sku != sku) {
                    continue
                }
                val item = SkuItem ?: billingItems.firstOrNull { it.sku == sku }
                if (item == null) {
                    continue
                }
                when (purchase.purchaseState) {
                    // continue@loop skips the whole purchase, so a pending purchase is never
                    // consumed, acknowledged or marked owned.
                    Purchase.PurchaseState.PENDING -> {
                        if (BillingLogger.logger != null) {
                            BillingLogger.d(TAG, "已内购商品查询返回", "用户发起购买，却没完成支付流程[$sku]")
                        }
                        if (SkuItem != null) {
                            if (BillingLogger.logger != null) {
                                BillingLogger.e(TAG, "内购失败回调", "Purchase fails", listener)
                            }
                            listener?.onFail(R.string.billing_msg_error_buy_fail)
                        }
                        continue@loop
                    }
                    Purchase.PurchaseState.PURCHASED -> {
                        if (BillingLogger.logger != null) {
                            BillingLogger.d(TAG, "当前生效商品查询返回", "已购买[$sku]")
                        }
                        // pay_ok is logged only in flow mode. A null orderId is sent as an empty
                        // string.
                        if (SkuItem != null && sku == SkuItem.sku) {
                            EwEventSDK.logEvent(context, "pay_ok",
                                    mapOf("item_type" to SkuItem.productType,
                                            "item_id" to SkuItem.sku,
                                            "price_set" to SkuItem.price,
                                            "order_id" to (purchase.orderId ?: "")))
                        }
                    }
                    else -> {
                        if (BillingLogger.logger != null) {
                            BillingLogger.e(TAG, "内购查询返回", "错误[$sku--${purchase.purchaseState}]")
                        }
                        continue@loop
                    }
                }
                // In-app handling: consumables are consumed whether or not they are acknowledged.
                // Acknowledged non-consumables are reported directly. Unacknowledged
                // non-consumables are acknowledged first and reported from AcknowledgeCallback
                // once that succeeds.
                if (item.isInapp) {
                    if (purchase.isAcknowledged) {
                        if (item.isConsumable) {
                            // Without a listener, as in a background query with a null
                            // initialListener, a consumable is neither offered to onConsume nor
                            // consumed here.
                            if (listener != null) {
                                consumePurchase(purchase, item, listener)
                            }
                        } else {
                            onNonConsumablePurchased(item, listener)
                        }
                    } else {
                        if (item.isConsumable) {
                            if (listener != null) {
                                consumePurchase(purchase, item, listener)
                            }
                        } else {
                            acknowledgeNonConsumable(purchase, item, listener)
                        }
                    }
                    // Consumables keep their status text because they are expected to be consumed.
                    // Only non-consumables switch to the purchased title.
                    itemInfos[billingItems.indexOf(item)]?.run {
                        (this[1] as SimpleItem).value = "是"
                        if (!item.isConsumable) {
                            title = item.sku + "--已购买"
                            (this[0] as SimpleItem).value = "已购买(点击消耗)"
                        }
                    }
                } else {
                    itemInfos[billingItems.indexOf(item)]?.run {
                        title = item.sku + "--已订阅"
                        (this[0] as SimpleItem).value = "已订阅"
                        (this[1] as SimpleItem).value = "是"
                    }
                    // An unacknowledged subscription is acknowledged, and SubscribeAckCallback
                    // calls onSubscribed only if that request returns OK.
                    if (purchase.isAcknowledged) {
                        onSubscribed(item, listener)
                        hasActiveSub = true
                    } else {
                        acknowledgeSubscription(purchase, item, listener)
                    }
                }
                // Runs for every PURCHASED item, consumables included, before any consume or
                // acknowledge request has finished. The break then limits each purchase to one
                // catalogued sku.
                markOwned(sku)
                break
            }
        }

        if (isSub && hasActiveSub != subscribeUserState.value) {
            subscribeUserState.value = false
            if (BillingLogger.logger != null) {
                BillingLogger.d(TAG, "用户变为非订阅回调", "onUnSubscribe", listener)
            }
            listener?.onUnSubscribe()
        }
    }

    /**
     * Used after launchBillingFlow reports ITEM_ALREADY_OWNED. It keeps only purchases containing
     * the item's sku and processes them in flow mode. On an error code or an empty match, the
     * listener gets no callback at all.
     */
    private fun onOwnedPurchasesQueried(item: BillingItem, listener: BillingListener?,
                                        billingResult: BillingResult, purchases: List<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val owned = purchases.filter { it.products.contains(item.sku) }
            if (owned.isNotEmpty()) {
                handlePurchaseList(owned, false, false, item, listener)
            }
        }
    }

    /**
     * Sets the shared ownership flags for a catalogued sku and does nothing for unknown ones.
     * Flags are only ever set to true here; a non-consumable in-app item also marks the user as
     * vip.
     */
    private fun markOwned(productId: String) {
        val item = billingItems.firstOrNull { it.sku == productId } ?: return
        item.setPurchased(true)
        purchasedItems.add(item)
        val editor = itemInfos[billingItems.indexOf(item)]
        (editor?.get(1) as? SimpleItem)?.value = "是"
        if (item.isInapp) {
            inappedState.value = true
            if (item.isGift) {
                giftedState.value = true
            }
            if (item.isNoAd) {
                noAdState.value = true
            }
            if (!item.isConsumable) {
                vipUserState.value = true
            }
        } else {
            subscribedState.value = true
        }
    }

    /**
     * Asks listener.onConsume first and sends the consume request only when it returns true. The
     * result reports whether a request was sent; on success, ConsumeCallback calls
     * onConsumeConfirm and starts verification.
     */
    private fun consumePurchase(purchase: Purchase, item: BillingItem, listener: BillingListener): Boolean {
        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "可消耗商品确认(回调)", "onConsume", listener)
        }
        return if (listener.onConsume(item)) {
            val params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient.consumeAsync(params, ConsumeCallback(purchase, item, listener))
            if (BillingLogger.logger != null) {
                BillingLogger.d(TAG, "可消耗商品确认(消耗)", item.sku)
            }
            true
        } else {
            if (BillingLogger.logger != null) {
                BillingLogger.d(TAG, "可消耗商品确认(不消耗)", item.sku)
            }
            false
        }
    }

    /**
     * onAcknowledge fires before the acknowledge request is sent. onPurchased and verification
     * follow only when AcknowledgeCallback sees OK.
     */
    private fun acknowledgeNonConsumable(purchase: Purchase, item: BillingItem, listener: BillingListener?) {
        listener?.onAcknowledge(item)
        val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient.acknowledgePurchase(params, AcknowledgeCallback(purchase, item, listener))
        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "不可消耗商品已确认", item.sku)
        }
    }

    /**
     * When no listener is given, it falls back to the one held by listenerHolder. Both are
     * nullable, so the purchase may be reported to no one.
     */
    private fun onNonConsumablePurchased(item: BillingItem, listener: BillingListener?) {
        vipUserState.value = true
        item.setPurchased(true)
        val goodListener = listener ?: (listenerHolder.get() as BillingListener?)
        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "不可消耗商品已确认(回调)", item.sku, "onPurchased", goodListener)
        }
        goodListener?.onPurchased(item)
    }

    private fun acknowledgeSubscription(purchase: Purchase, item: BillingItem, listener: BillingListener?) {
        val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient.acknowledgePurchase(params, SubscribeAckCallback(purchase, item, listener))
        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "已订阅", item.sku)
        }
    }

    /**
     * onSubscribe fires only when the shared subscribeUserState changes from false to true; later
     * calls just log. subscribedState is set to true on every call.
     */
    private fun onSubscribed(item: BillingItem, listener: BillingListener?) {
        item.setPurchased(true)
        if (!subscribeUserState.value) {
            subscribeUserState.value = true
            val goodListener = listener ?: (listenerHolder.get() as BillingListener?)
            if (BillingLogger.logger != null) {
                BillingLogger.d(TAG, "订阅确认(回调)", item.sku, "onSubscribe", goodListener)
            }
            goodListener?.onSubscribe(item)
        } else {
            if (BillingLogger.logger != null) {
                BillingLogger.d(TAG, "订阅确认", item.sku)
            }
        }
        subscribedState.value = true
    }

    /**
     * Sends each product of the purchase to PurchaseManager with the price data stored by
     * ProductDetailsCallback. The first sku that is not in the catalogue, or whose item has no
     * priceInfo yet, ends the whole method, so later skus in the same purchase are not verified.
     */
    private fun verifyPurchase2(purchase: Purchase) {
        if (!connectedFlag) {
            return
        }
        for (sku in purchase.products) {
            if (BillingLogger.logger != null) {
                BillingLogger.d(TAG, "内购验证", sku)
            }
            val skuItem = billingItems.firstOrNull { it.sku == sku } ?: return
            val isSub = skuItem.productType
            val priceInfo = skuItem.priceInfo ?: return
            val orderId = purchase.orderId
            val packageName = purchase.purchaseToken
            val purchaseTime = purchase.purchaseTime
            PurchaseManager.getInstance().verifyPurchase(isSub, sku, priceInfo.price,
                    priceInfo.priceAmountMicros, priceInfo.priceCurrencyCode,
                    orderId, packageName, purchaseTime, null)
        }
    }

    /**
     * Returns true when a billing flow was launched or the item turned out to be already owned.
     * Otherwise it logs pay_error, calls onFail with a reason string and returns false. A purchase
     * needs the product details and offer token filled in by an earlier product details query.
     */
    fun purchase(activity: Activity, commodity: BillingItem, offerId: String?, listener: BillingListener?): Boolean {
        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "发起内购", commodity.sku, "订阅折扣id[$offerId]")
        }
        val eventParams = mapOf("item_type" to commodity.productType,
                "item_id" to commodity.sku,
                "price_set" to commodity.price)
        EwEventSDK.logEvent(activity, "pay_start", eventParams)
        // True means a connection attempt is still in flight.
        if (serviceConnected) {
            if (BillingLogger.logger != null) {
                BillingLogger.e(TAG, "发起内购", "服务连接中")
            }
            EwEventSDK.logEvent(activity, "pay_error", eventParams)
            if (BillingLogger.logger != null) {
                BillingLogger.e(TAG, "内购失败回调", "Please try after a while.", listener)
            }
            listener?.onFail(R.string.billing_msg_error_try_soon)
            return false
        }
        // Starts a reconnect that only refreshes product details, and this call still fails
        // immediately; the caller has to try again after the connection is up.
        if (!billingClient.isReady) {
            if (BillingLogger.logger != null) {
                BillingLogger.e(TAG, "发起内购", "服务未连接(重试中...)")
            }
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    if (BillingLogger.logger != null) {
                        BillingLogger.e(TAG, "发起内购", "连接服务失败")
                    }
                    serviceConnected = false
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (BillingLogger.logger != null) {
                            BillingLogger.d(TAG, "发起内购", "连接服务成功")
                        }
                        if (hasInapp) {
                            queryProductDetails("inapp", null)
                        }
                        if (hasSubs) {
                            queryProductDetails("subs", null)
                        }
                    } else if (BillingLogger.logger != null) {
                        BillingLogger.e(TAG, "发起内购", "连接服务失败", billingResult.responseCode)
                    }
                    serviceConnected = false
                }
            })
            EwEventSDK.logEvent(activity, "pay_error", eventParams)
            if (BillingLogger.logger != null) {
                BillingLogger.e(TAG, "内购失败回调", "Unable to connect to Google Play", listener)
            }
            listener?.onFail(R.string.billing_msg_error_play_store_not_installed)
            return false
        }
        // Matches by identity or by sku, so a separate object with the same sku resolves to the
        // catalogue entry that holds productDetails.
        val item = billingItems.firstOrNull { it == commodity || it.sku == commodity.sku }
        val productDetails = item?.productDetails
        var offerToken: String? = null
        // Offer ids map to tokens in offerInfos, filled by ProductDetailsCallback. An unknown id
        // leaves discountToken null, so the item's base offerToken is used instead.
        if (offerId != null) {
            val discountToken = item?.offerInfos?.get(offerId) as? String
            if (discountToken != null) {
                if (BillingLogger.logger != null) {
                    BillingLogger.d(TAG, "使用[${commodity.sku}]订阅折扣id[$offerId]->[$discountToken]")
                }
            }
            offerToken = discountToken
        }
        if (offerToken == null) {
            offerToken = item?.offerToken
        }
        // The subscriptions feature check applies only to subscription items. In-app items skip
        // it.
        if (offerToken != null && productDetails != null && item != null &&
                (item.isInapp || billingClient.isFeatureSupported("subscriptions").responseCode == BillingClient.BillingResponseCode.OK)) {
            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(productParams))
                    .build()
            val responseCode = billingClient.launchBillingFlow(activity, flowParams).responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (BillingLogger.logger != null) {
                    BillingLogger.d(TAG, "发起内购", "成功")
                }
                billingListener = listener
                pendingItem = item
                return true
            }
            // For an already owned item it re-queries purchases of that type and processes the
            // match in flow mode, so the listener still gets onPurchased, onConsume or
            // onSubscribe.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (BillingLogger.logger != null) {
                    BillingLogger.d(TAG, "发起内购", "成功(已拥有)")
                }
                billingListener = listener
                pendingItem = item
                val params = QueryPurchasesParams.newBuilder()
                        .setProductType(productDetails.productType)
                        .build()
                billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
                    onOwnedPurchasesQueried(item, listener, billingResult, purchases)
                }
                return true
            }
            if (BillingLogger.logger != null) {
                BillingLogger.e(TAG, "发起内购", "失败", responseCode)
            }
        } else if (BillingLogger.logger != null) {
            val supported = billingClient.isFeatureSupported("subscriptions").responseCode
            BillingLogger.e(TAG, "发起内购", "失败", "offerToken[$offerToken]",
                    "productDetails[${productDetails?.productId}]",
                    "订阅支持[" + (if (supported == BillingClient.BillingResponseCode.OK) "支持" else "不支持$supported") + "]")
        }
        EwEventSDK.logEvent(activity, "pay_error", eventParams)
        if (BillingLogger.logger != null) {
            BillingLogger.e(TAG, "内购失败回调", "Failed to initiate payment", listener)
        }
        listener?.onFail(R.string.billing_msg_error_fail_init_buy)
        return false
    }

    /**
     * Results go to QueryPurchasesListener, which runs handlePurchaseList in query mode and then
     * passes the raw list or the error to callback.
     */
    fun queryPurchases(productType: String, listener: BillingListener?, callback: ResultCallback? = null) {
        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "查询当前已购买的内购信息", productType)
        }
        val params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build()
        billingClient.queryPurchasesAsync(params, QueryPurchasesListener(productType, listener, callback))
    }

    /**
     * HistoryQueryListener marks every sku in the history as owned.
     */
    fun queryPurchaseHistory(productType: String, callback: ResultCallback? = null) {
        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "查询历史商品信息", productType)
        }
        val params = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(productType)
                .build()
        billingClient.queryPurchaseHistoryAsync(params, HistoryQueryListener(productType, callback))
    }

    /**
     * Requests details for catalogue items whose productType equals the given string. If none
     * match, no request is made and the callback is never invoked.
     */
    fun queryProductDetails(productType: String, callback: ResultCallback? = null) {
        if (BillingLogger.logger != null) {
            BillingLogger.d(TAG, "查询商品价格等信息", productType)
        }
        val list = billingItems.filter { productType == it.productType }.map { it.flowParams }
        if (list.isEmpty()) {
            return
        }
        val params = QueryProductDetailsParams.newBuilder()
                .setProductList(list)
                .build()
        billingClient.queryProductDetailsAsync(params, ProductDetailsCallback(callback))
    }

    /**
     * Handles purchase results from the billing flow and verification results from
     * PurchaseManager.
     */
    private inner class PurchaseListenerImpl : PurchasesUpdatedListener, ConsumeResponseListener,
            AcknowledgePurchaseResponseListener, PurchaseManager.VerifyListener {
        override fun onVerifyError(responseCode: Int, purchase: GooglePurchase?) {
            if (BillingLogger.logger != null) {
                BillingLogger.e(TAG, "内购验证错误", responseCode, purchase?.toString())
            }
        }

        /**
         * let is inline, so the bare return leaves onVerifySuccess itself; an unknown product id
         * therefore also skips the completion log below.
         */
        override fun onVerifySuccess(purchase: GooglePurchase?) {
            verifyCallback?.let { callback ->
                val item = getBillingItems().find { purchase?.getProductId() == it.sku } ?: return
                callback.onVerified(item)
            }
            if (BillingLogger.logger != null) {
                BillingLogger.d(TAG, "内购验证完成", purchase?.toString())
            }
        }

        /**
         * Every branch clears pendingItem and billingListener, so the context of one flow never
         * carries over to the next.
         */
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK,
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    // Only an OK result uses the stored flow context. For ITEM_ALREADY_OWNED,
                    // handlePurchaseList runs with no item, no listener and both type flags false,
                    // so it resets no debugger entries and consumes nothing.
                    val item: BillingItem?
                    val listener: BillingListener?
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        item = pendingItem
                        listener = billingListener
                    } else {
                        item = null
                        listener = null
                    }
                    // A null or empty list is reported through the stored billingListener, in
                    // either of the two cases.
                    if (purchases.isNullOrEmpty()) {
                        if (BillingLogger.logger != null) {
                            BillingLogger.e(TAG, "内购失败回调", "Purchase fails", billingListener)
                        }
                        billingListener?.onFail(R.string.billing_msg_error_buy_fail)
                    } else {
                        // If no purchase contains the pending sku, the filtered list is empty and
                        // the listener receives no callback.
                        val filtered = if (item != null) {
                            purchases.filter { item.sku in it.products }
                        } else {
                            purchases
                        }
                        handlePurchaseList(filtered, false, false, item, listener)
                    }
                    pendingItem = null
                    billingListener = null
                }

                // pay_cancel is logged only when a pending item is known. onPurchaseCanceled may
                // receive null.
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    val item = pendingItem
                    val listener = billingListener
                    if (item != null) {
                        EwEventSDK.logEvent(context, "pay_cancel",
                                mapOf("item_type" to item.productType,
                                        "item_id" to item.sku,
                                        "price_set" to item.price))
                    }
                    if (BillingLogger.logger != null) {
                        BillingLogger.e(TAG, "内购失败回调", "Purchase fails", listener)
                    }
                    listener?.onPurchaseCanceled(item)
                    pendingItem = null
                    billingListener = null
                }

                else -> {
                    pendingItem = null
                    billingListener = null
                }
            }
        }

        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        }

        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        }
    }

    /**
     * For in-app products it stores the details, the one-time price and the offer token. For
     * subscriptions, the offer without an offerId sets priceInfo and offerToken, while offers with
     * an id go into offerInfos (token) and subscriptionInfos (price). Non-OK responses are
     * dropped.
     */
    private inner class ProductDetailsCallback(callback: ResultCallback?) : ProductDetailsResponseListener {
        override fun onProductDetailsResponse(billingResult: BillingResult, productDetails: MutableList<ProductDetails>) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return
            }
            for (productDetail in productDetails) {
                val inapp = "inapp" == productDetail.productType
                if (inapp) {
                    var item: BillingItem? = null
                    // Items are matched by sku. A product that is not in the catalogue is skipped.
                    for (candidate in billingItems) {
                        if (candidate.sku == productDetail.productId) {
                            item = candidate
                            break
                        }
                    }
                    if (item == null) {
                        continue
                    }
                    item.productDetails = productDetail
                    val productPrice = productDetail.oneTimePurchaseOfferDetails
                    if (productPrice != null) {
                        if (BillingLogger.logger != null) {
                            BillingLogger.d(TAG, "查询到的可购买商品信息", item.sku, productPrice.formattedPrice)
                        }
                        item.priceInfo = ProducePriceInfo("inapp", productPrice.formattedPrice,
                                productPrice.priceAmountMicros, productPrice.priceCurrencyCode)
                        item.offerToken = productPrice.offerToken
                    }
                } else {
                    var item: BillingItem? = null
                    for (candidate in billingItems) {
                        if (candidate.sku == productDetail.productId) {
                            item = candidate
                            break
                        }
                    }
                    if (item == null) {
                        continue
                    }
                    item.productDetails = productDetail
                    // A subscription with no offers keeps its productDetails but gets no
                    // offerToken, so purchase() will fail for it.
                    val offers = productDetail.subscriptionOfferDetails.orEmpty()
                    if (offers.isEmpty()) {
                        continue
                    }
                    for (offer in offers) {
                        val token = offer.offerToken
                        val pricingPhases = offer.pricingPhases.pricingPhaseList
                        val productPlanId = offer.offerId
                        if (productPlanId == null) {
                            // The first pricing phase in the list is stored as the price. A
                            // phase-less offer is skipped.
                            val price = pricingPhases.elementAtOrNull(0) ?: continue
                            if (BillingLogger.logger != null) {
                                BillingLogger.d(TAG, "查询到商品信息", item.sku, price.formattedPrice)
                            }
                            item.priceInfo = ProducePriceInfo("subs", price.formattedPrice,
                                    price.priceAmountMicros, price.priceCurrencyCode)
                            item.offerToken = token
                        } else {
                            var tokenMap = item.offerInfos
                            if (tokenMap == null) {
                                tokenMap = HashMap()
                                item.offerInfos = tokenMap
                            }
                            // The token is stored before the phase check, so an offer with no
                            // pricing phases still gets a token but no price entry.
                            tokenMap[productPlanId] = token

                            var priceMap = item.subscriptionInfos
                            if (priceMap == null) {
                                priceMap = HashMap()
                                item.subscriptionInfos = priceMap
                            }
                            val price = pricingPhases.elementAtOrNull(0) ?: continue
                            if (BillingLogger.logger != null) {
                                BillingLogger.d(TAG, "查询到折扣商品信息", item.sku, productPlanId, price.formattedPrice)
                            }
                            val priceInfo = ProducePriceInfo("subs", price.formattedPrice,
                                    price.priceAmountMicros, price.priceCurrencyCode)
                            priceMap[productPlanId] = priceInfo
                        }
                    }
                }
            }
        }
    }

    /**
     * Any productType other than "inapp" is handled as a subscription query.
     */
    private inner class QueryPurchasesListener(private val productType: String,
                                               private val listener: BillingListener?,
                                               private val callback: ResultCallback?) : PurchasesResponseListener {
        override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                callback?.onResult(kotlin.Result.failure(Throwable(billingResult.debugMessage)))
                return
            }

            // The query-mode flags are derived from productType: "inapp" gives (isSub=false,
            // isInapp=true), and anything else gives (true, false).
            val inapp = "inapp" == productType
            handlePurchaseList(purchases, !inapp, inapp, null, listener)
            callback?.onResult(kotlin.Result.success(purchases))
        }
    }

    /**
     * First resets "bought before" to "否" for every item of this type, even when the record list
     * is null. It then calls markOwned for each sku in the history, which sets the shared flags
     * from past records too.
     */
    private inner class HistoryQueryListener(private val productType: String,
                                             callback: ResultCallback?) : PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchases: MutableList<PurchaseHistoryRecord>?) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return
            }
            for (index in billingItems.indices) {
                val item = billingItems[index]
                if (productType != item.productType) {
                    continue
                }
                itemInfos[index]?.run {
                    (get(1) as? SimpleItem)?.value = "否"
                }
            }
            purchases ?: return
            if (!purchasedState.value && purchases.isNotEmpty()) {
                purchasedState.value = true
            }
            for (record in purchases) {
                for (sku in record.products) {
                    if (BillingLogger.logger != null) {
                        BillingLogger.d(TAG, "查询到历史已失效购买记录", sku)
                    }
                    markOwned(sku)
                }
            }
        }
    }

    /**
     * The listener is non-null here because consumePurchase requires one. A non-OK result produces
     * no callback.
     */
    private inner class ConsumeCallback(
            private val purchase: Purchase,
            private val item: BillingItem,
            private val listener: BillingListener) : ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (BillingLogger.logger != null) {
                    BillingLogger.d(TAG, "可消耗商品已确认(回调)", "onConsumeConfirm", listener)
                }
                listener.onConsumeConfirm(item)
                verifyPurchase2(purchase)
            }
        }
    }

    /**
     * On OK it reports the subscription and starts verification. Any other result is ignored.
     */
    private inner class SubscribeAckCallback(
            private val purchase: Purchase,
            private val item: BillingItem,
            private val listener: BillingListener?
    ) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                onSubscribed(item, listener)
                verifyPurchase2(purchase)
            }
        }
    }

    /**
     * On OK it reports the non-consumable purchase and starts verification. Any other result is
     * ignored.
     */
    private inner class AcknowledgeCallback(
            private val purchase: Purchase,
            private val item: BillingItem,
            private val listener: BillingListener?
    ) : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                onNonConsumablePurchased(item, listener)
                verifyPurchase2(purchase)
            }
        }
    }

    /**
     * All flags are held in the companion, so every instance reads and writes the same state.
     */
    companion object {
        private var subscribeUserState = SpStateNotifier("isSubscribeUser", false)
        private var instance: GooglePlayBilling? = null
        private var gproperty: Boolean? = null
        private var inappedState = SpStateNotifier("isInapped", false)
        private var noAdState = SpStateNotifier("isNoAd", false)
        private var vipUserState = SpStateNotifier("isVip", false)
        private var giftedState = SpStateNotifier("isGifted", false)
        private var subscribedState = SpStateNotifier("isSubscribed", false)
        private var purchasedState = SpStateNotifier("isPurchased", false)
        private val listenerHolder = Notifier<BillingListener>()

        /**
         * gproperty is the trimmed property value compared without case; for example, " TRUE "
         * gives true, and a missing or other value gives null. Each call replaces the stored
         * instance.
         */
        fun init(context: Context, billingSkuArray: Array<BillingItem>, connected: Boolean,
                       initialListener: BillingListener?, verifyCallback: PurchaseCallback?) {
            gproperty = Gproperty.read(context, "gproperty.billing")?.trim().let {
                when {
                    "true".equals(it, ignoreCase = true) -> true
                    "false".equals(it, ignoreCase = true) -> false
                    else -> null
                }
            }
            instance = GooglePlayBilling(context, billingSkuArray, connected, initialListener, verifyCallback)
        }

        val subscribeState: SpStateNotifier<Boolean>
            get() = purchasedState

        val vipState: SpStateNotifier<Boolean>
            get() = vipUserState

        fun getInstance(): GooglePlayBilling?
                = instance

        fun setInstance(instance: GooglePlayBilling?) {
            Companion.instance = instance
        }

        /**
         * A non-null gproperty wins. For example, "false" makes this false even after purchases
         * were recorded.
         */
        val isBillingEnabled: Boolean
            get() = gproperty ?: purchasedState.value

        /** Whether an owned in-app item carries no-ads. */
        fun isNoAdOwned(): Boolean = noAdState.value

        /**
         * With no instance, the forceSwitch check is false, so the else branch is used.
         */
        val isVip: Boolean
            get() = if (getInstance()?.forceSwitch?.value == true) {
                getInstance()?.vipSwitch?.value == true
            } else {
                gproperty ?: vipState.value
            }
    }

}
