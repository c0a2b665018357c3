package com.ixtafen.sdkx

/**
 * A store purchase as sent for server-side verification; price is the store's formatted price.
 */
data class Purchase(
    val type: Type,
    val skuId: String,
    val price: String,
    val priceMicros: Long,
    val currencyCode: String,
    val orderId: String,
    val purchaseToken: String,
    val purchaseTime: Long,
) {
    /** In-app product or subscription. */
    enum class Type { INAPP, SUBS }
}
