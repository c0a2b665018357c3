/*
 * Robolectric tests for GooglePlayBilling, run against a BillingClient whose owned purchases,
 * purchase history and purchase-flow result the tests set through static members. start() calls
 * init with the given items, a listener and a tracking callback, then idles the main looper so the
 * work init posted there has run before any state is read. buy() launches a purchase and idles the
 * same way, so its outcome has reached the listener when buy returns. Billing state is shared
 * across the process, so @Before and @After empty the owned purchases and reset it, and @After
 * puts the flow result back to unspecified.
 */
package com.ixtafen.billing

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.debugger.item.SimpleItem
import com.ixtafen.learn_to_draw.widget.Commodity
import debugger.DebuggerRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.resetBilling

@RunWith(RobolectricTestRunner::class)
class GooglePlayBillingTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A set-up Activity is needed to launch the purchase flow.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The VIP item is shared by several tests; start() fills in its offer token and price info.
     */
    private val vip = Commodity.VIP.commodityInfo
    /**
     * Default listener for buy(); several tests assert on its events list.
     */
    private val shop = ShopListener()
    /** What MyApplication.trackPurchase gets: sku and price (micros / 1e6). */
    private val tracked = ArrayList<Pair<String, Double>>()

    @Before
    fun ownNothing() {
        BillingClient.ownedPurchases.clear()
        BillingClient.purchaseHistory.clear()
        // The billing states are process-wide notifiers: each test starts with nothing owned
        resetBilling()
    }

    @After
    fun unpaid() {
        // With no result set, a launched purchase ends canceled, as
        // theAppsPurchaseEndsCanceledAndUnpaid shows.
        BillingClient.testFlowState = Purchase.PurchaseState.UNSPECIFIED_STATE
        resetBilling() // nor does a later test own what this one bought
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(vararg items: BillingItem, listener: BillingListener? = null): GooglePlayBilling {
        // The callback appends each tracked purchase to tracked.
        GooglePlayBilling.init(context, arrayOf(*items), true, listener) { item ->
            tracked += item.sku to item.priceInfo!!.priceAmountMicros / 1e6
        }
        idle()
        // init has stored the instance, so getInstance is not null here.
        return GooglePlayBilling.getInstance()!!
    }

    private fun buy(billing: GooglePlayBilling, item: BillingItem, listener: BillingListener = shop): Boolean {
        // purchase returns whether the flow was launched; the outcome reaches the listener during
        // idle().
        val launched = billing.purchase(activity, item, null, listener)
        idle()
        return launched
    }

    @Test
    fun startQueriesDetailsAndRestoresAnOwnedVip() {
        val billing = start(*Commodity.getAll())
        // The product query filled in the offer token and currency; with nothing bought, isVip is
        // false.
        assertEquals("offer:vip", vip.offerToken)
        assertEquals("USD", vip.priceInfo!!.priceCurrencyCode)
        assertFalse(GooglePlayBilling.isVip)

        BillingClient.testFlowState = Purchase.PurchaseState.PURCHASED
        buy(billing, vip)
        // Clears VIP in memory only, so the next start has to restore it from the owned purchase.
        GooglePlayBilling.vipState.value = false
        val restored = ShopListener()
        // On the second start the owned VIP comes back as onPurchased, not onRestored, and isVip
        // is written to sp_ixtafen.
        start(*Commodity.getAll(), listener = restored)
        assertEquals(listOf("purchased vip"), restored.events)
        assertTrue(GooglePlayBilling.isVip)
        assertTrue(context.getSharedPreferences("sp_ixtafen", 0).getBoolean("isVip", false))
    }

    @Test
    fun theAppsPurchaseEndsCanceledAndUnpaid() {
        val billing = start(*Commodity.getAll())
        // The flow launches, but with the result left unspecified it ends canceled and nothing is
        // owned.
        assertTrue(buy(billing, vip))
        assertEquals(listOf("canceled vip"), shop.events)
        assertFalse(GooglePlayBilling.isVip)
        assertTrue(BillingClient.ownedPurchases.isEmpty())
    }

    @Test
    fun aPaidPurchaseIsAcknowledgedVerifiedAndTracked() {
        BillingClient.testFlowState = Purchase.PurchaseState.PURCHASED
        val billing = start(*Commodity.getAll())
        assertTrue(buy(billing, vip))
        assertEquals(listOf("purchased vip"), shop.events)
        assertTrue(GooglePlayBilling.isVip)
        // The purchase is acknowledged and tracked once at 0.0, so the queried price info holds
        // zero micros.
        assertTrue(BillingClient.ownedPurchases.single().isAcknowledged)
        assertEquals(listOf("vip" to 0.0), tracked)
    }

    @Test
    fun stateQueriesAndTheShopPrice() {
        // A non-consumable item that also grants no ads, with a default price of 1.99.
        val noAds = BillingItem("no_ads", 1.99, noAd = true, consume = false)
        val billing = start(vip, noAds)
        assertEquals(listOf(vip, noAds), billing.getBillingItems().toList())
        // price is the item's default price, 4.99 for VIP.
        assertEquals(4.99, billing.findItemById(vip.sku)!!.price, 0.0)
        // Before any purchase, neither no-ads ownership nor isBillingEnabled is set; buying the
        // no-ads item sets both.
        assertFalse(GooglePlayBilling.isNoAdOwned() || GooglePlayBilling.isBillingEnabled)

        BillingClient.testFlowState = Purchase.PurchaseState.PURCHASED
        buy(billing, noAds)
        assertTrue(GooglePlayBilling.isNoAdOwned() && GooglePlayBilling.isBillingEnabled)
    }

    @Test
    fun debugRowsDescribeEachProduct() {
        // The debugger is on while start builds the rows and is switched off in finally for later
        // tests.
        DebuggerRegistry.setDebuggerEnabled(true)
        try {
            start(*Commodity.getAll())
        } finally {
            DebuggerRegistry.setDebuggerEnabled(false)
        }
        val group = DebuggerRegistry.findItem("GP_billing")!!
        listOf("内购日志", "强制修改内购(总)", "订阅", "vip").forEach { assertTrue(it, group.containsTitle(it)) }
        // The last group holds one product's rows; the 4.99$ price and the no-ads note match VIP.
        val product = group.filterIsInstance<GroupItem>().last()
        assertEquals(listOf("内购状态" to "未拥有", "购买过" to "否", "默认价格" to "4.99$", "是否可消耗" to "否", "其他" to "附带无广告"),
            product.map { (it as SimpleItem).content to it.value })
    }

    @Test
    fun buyingWhileConnectingOrPendingFailsWithAMessage() {
        // init without idling, so the client is still connecting when the first purchase is tried.
        GooglePlayBilling.init(context, Commodity.getAll(), true, null, null)
        val billing = GooglePlayBilling.getInstance()!!
        // Not launched while connecting; the listener gets the try-soon message.
        assertFalse(buy(billing, vip))
        BillingClient.testFlowState = Purchase.PurchaseState.PENDING
        // A pending result launches, then ends with the buy-fail message and no VIP.
        assertTrue(buy(billing, vip))
        assertEquals(listOf("message ${R.string.billing_msg_error_try_soon}", "message ${R.string.billing_msg_error_buy_fail}"),
            shop.events)
        assertFalse(GooglePlayBilling.isVip)
        // The next start's restore finds the purchase still pending: no VIP without payment
        start(*Commodity.getAll())
        assertFalse(GooglePlayBilling.isVip)
    }

    @Test
    fun aConsumableIsConsumedOnlyWhenTheListenerAgrees() {
        // Built from sku and price only; whether it is consumed is left to the listener.
        val coins = BillingItem("coins", 0.99)
        BillingClient.testFlowState = Purchase.PurchaseState.PURCHASED
        val billing = start(coins)
        // consumable is false, so the purchase stays owned and nothing is reported or tracked.
        buy(billing, coins)
        assertEquals(1, BillingClient.ownedPurchases.size)
        assertTrue(shop.events.isEmpty() && tracked.isEmpty())

        // Now the listener agrees, so the next purchase is consumed, leaving nothing owned, and is
        // reported and tracked once.
        shop.consumable = true
        assertTrue(buy(billing, coins))
        assertTrue(BillingClient.ownedPurchases.isEmpty())
        assertEquals(listOf("purchased coins"), shop.events)
        assertEquals(listOf("coins" to 0.0), tracked)
        assertFalse(GooglePlayBilling.isVip)
    }

    @Test
    fun aLapsedSubscriptionEndsInOnUnSubscribe() {
        // Built with all five flags false and a price of 2.99; the subs query below finds its
        // purchase.
        val monthly = BillingItem("monthly", false, false, false, false, false, 2.99)
        val events = ArrayList<String>()
        val listener = object : ShopListener() {
            override fun onSubscribe(item: BillingItem) {
                events += "subscribe ${item.sku}"
            }

            override fun onUnSubscribe() {
                events += "unsubscribe"
            }
        }
        BillingClient.testFlowState = Purchase.PurchaseState.PURCHASED
        val billing = start(monthly)
        buy(billing, monthly, listener)
        // With the purchase gone from the client, the next subs query finds nothing owned.
        BillingClient.ownedPurchases.clear()
        billing.queryPurchases("subs", listener)
        idle()
        // onSubscribe came from the purchase and onUnSubscribe from the empty query.
        assertEquals(listOf("subscribe monthly", "unsubscribe"), events)
    }
}
