package com.ixtafen.billing

/**
 * Purchase results from [GooglePlayBilling]. The app implements the first group; the billing side
 * calls the second, whose defaults pass each result on to the first (a message id to [onMessage], a
 * bought or subscribed item to [onPurchased]).
 */
interface BillingListener {

    /** Whether a bought in-app [item] may be consumed. */
    fun isConsumable(item: BillingItem): Boolean

    fun onPurchased(item: BillingItem)

    fun onPurchaseFailed(item: BillingItem?)

    fun onRestored(item: BillingItem)

    /** The user left the purchase flow of [item]. */
    fun onPurchaseCanceled(item: BillingItem?)

    /** A message (string resource id) to show the user. */
    fun onMessage(resID: Int)

    fun onSetupFinished()

    /** A purchase failed; [resId] is the message to show. */
    fun onFail(resId: Int) = onMessage(resId)

    /** Asked before consuming a bought [item]: true consumes it. */
    fun onConsume(item: BillingItem): Boolean = isConsumable(item)

    /** A consumable [item] was consumed. */
    fun onConsumeConfirm(item: BillingItem) = onPurchased(item)

    /** A non-consumable [item] is being acknowledged. */
    fun onAcknowledge(item: BillingItem) {}

    fun onSubscribe(item: BillingItem) = onPurchased(item)

    /** The user no longer holds an active subscription. */
    fun onUnSubscribe() {}
}
