package com.ixtafen.billing

import com.android.billingclient.api.Purchase

/** The outcome of a purchases query. */
interface ResultCallback {
    fun onResult(result: Result<List<Purchase>>)
}
