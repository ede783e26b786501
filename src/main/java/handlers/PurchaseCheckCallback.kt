/*
 * Handles a purchases query and acts only for kind 0.
 */
package handlers

import android.app.Activity
import billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

class PurchaseCheckCallback(val kind: Int, val manager: BillingManager, val activity: Activity) : PurchasesResponseListener {

    override fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) {
        when (kind) {
            // Startup check: only a completed purchase makes the user premium.
            0 -> if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // A non-OK response leaves premium as it was. An OK one sets it from the list, so
                // an empty list, or one with only pending purchases, makes premium false.
                manager.premium = purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            }
        }
    }
}
