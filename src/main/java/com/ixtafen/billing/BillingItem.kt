/*
 * Models one Play Billing product. The flags and price are fixed when it is built, and the product
 * type and query entry are derived from them once. The mutable fields hold purchase state,
 * ProductDetails, the offer token and offer data, which callers set later.
 */
package com.ixtafen.billing

import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.ProductDetails

/**
 * 商品模型
 *
 * @param sku 商品id
 * @param isInapp type
 * @param price 价格
 * @param isGift 是否礼包
 * @param isNoAd 是否禁广告
 * @param isConsumable 是否消耗型
 */
class BillingItem(val sku: String, val isInapp: Boolean, val isTrial: Boolean,
                  val isGift: Boolean, val isNoAd: Boolean, val isConsumable: Boolean,
                  val price: Double) {

    /**
     * Secondary constructor for one-time in-app items: isInapp is true and isTrial false; items
     * are consumable unless consume is passed as false.
     */
    constructor(sku: String, price: Double, gift: Boolean = false, noAd: Boolean = false, consume: Boolean = true)
            : this(sku, true, false, gift, noAd, consume, price)

    var priceInfo: ProducePriceInfo? = null

    /**
     * Marking an item purchased also marks it acknowledged, while passing false clears only
     * purchased and leaves acknowledged as it was.
     */
    fun setPurchased(value: Boolean) {
        purchased = value
        if (value) {
            acknowledged = true
        }
    }
    private var purchased = false
    var acknowledged: Boolean = false
    var purchaseToken:String? = null
    var productDetails: ProductDetails? = null
    var offerToken: String? = null
    /**
     * True gives "inapp" and false gives "subs"; the secondary constructor always yields "inapp".
     */
    val productType: String = if (isInapp) "inapp" else "subs"
    val flowParams: QueryProductDetailsParams.Product =
        QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build()

    /**
     * 商品对应的促销ID
     */
    var offerInfos: HashMap<String, Any>? = null

    var subscriptionInfos: HashMap<String, Any>? = null

    /**
     * Two items are equal if they are the same instance or share a sku; price and the flags are
     * not compared, and null or a non-BillingItem gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (super.equals(other)) return true
        return (other as? BillingItem)?.let { sku == other.sku } ?: false
    }

    /**
     * Folds sku, the five flags as 1 or 0, and price's hash together, multiplying by 31 at each
     * step.
     */
    override fun hashCode(): Int {
        var result = sku.hashCode()
        result = 31 * result + (if (isInapp) 1 else 0)
        result = 31 * result + (if (isTrial) 1 else 0)
        result = 31 * result + (if (isGift) 1 else 0)
        result = 31 * result + (if (isNoAd) 1 else 0)
        result = 31 * result + (if (isConsumable) 1 else 0)
        result = 31 * result + price.hashCode()
        return result
    }

    override fun toString(): String {
        return "BillingItem(sku=$sku, isInapp=$isInapp, isTrial=$isTrial, isGift=$isGift, isNoAd=$isNoAd, " +
                "consume=$isConsumable, price=$price)"
    }
}
