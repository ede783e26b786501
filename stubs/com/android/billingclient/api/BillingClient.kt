// Stand-in for Play Billing's BillingClient: no store here, so nothing is ever paid; products and owned purchases exist only when a test puts them in.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient(context: Context) {

    object ConnectionState {
        const val DISCONNECTED = 0
        const val CONNECTED = 2
        const val CLOSED = 3
    }

    object BillingResponseCode {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
    }

    var connectionState = ConnectionState.DISCONNECTED
        private set

    // The store's catalogue.
    val products = ArrayList<ProductDetails>()

    private val main = Handler(Looper.getMainLooper())
    private val ok = BillingResult(BillingResponseCode.OK, "")

    /**
     * This always connects and reports OK, unlike Play Billing, which binds to the store's service
     * and can fail.
     */
    fun startConnection(listener: BillingClientStateListener) {
        connectionState = ConnectionState.CONNECTED
        main.post { listener.onBillingSetupFinished(ok) }
    }

    fun endConnection() {
        connectionState = ConnectionState.CLOSED
    }

    // Nothing can be bought here, so the owned purchases are none unless a test adds one.
    val purchases = ArrayList<Purchase>()

    fun queryPurchasesAsync(listener: PurchasesResponseListener) {
        main.post { listener.onQueryPurchasesResponse(ok, ArrayList(purchases)) }
    }

    fun queryProductDetailsAsync(productIds: List<String>, listener: (BillingResult, List<ProductDetails>) -> Unit) {
        val found = products.filter { it.productId in productIds }
        main.post { listener(ok, found) }
    }

    /**
     * This is always unavailable, where Play Billing opens the purchase flow.
     */
    fun launchBillingFlow(activity: Activity, product: ProductDetails) =
        BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store to buy ${product.productId}")
}
