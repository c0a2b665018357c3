package com.ixtafen.learn_to_draw.widget

import com.ixtafen.billing.BillingItem

enum class Commodity(sku: String) {
    VIP("vip");

    /**
     * Every commodity shares the same price of 4.99 and is a one-time item that is not consumed
     * and turns the ads off (the VIP purchase is the no-ads purchase), also when restored.
     */
    val commodityInfo = BillingItem(sku, 4.99, noAd = true, consume = false)

    companion object {

        fun getAll(): Array<BillingItem> {
            return Array(Commodity.values().size) {
                Commodity.values()[it].commodityInfo
            }
        }
    }


}
