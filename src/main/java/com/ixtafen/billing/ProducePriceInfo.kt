/*
 * Holds one product's price text, micros amount, currency and sku type.
 */
package com.ixtafen.billing

data class ProducePriceInfo(
    val skuType: String,
    val price: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String
)
