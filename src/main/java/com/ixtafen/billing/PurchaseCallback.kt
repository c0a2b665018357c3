package com.ixtafen.billing

/** Told of each purchase the purchase server verified. */
fun interface PurchaseCallback {
    fun onVerified(item: BillingItem)
}
