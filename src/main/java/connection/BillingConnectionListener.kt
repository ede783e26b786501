/*
 * Reacts to the billing client finishing setup. Only an OK result triggers the product query, and
 * it runs once the config task completes, whether that task succeeded or failed. A failed setup
 * queries nothing.
 */
package connection

import billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.google.android.gms.tasks.Task

class BillingConnectionListener(val manager: BillingManager, val configReady: Task<Boolean>) : BillingClientStateListener {

    // The product ids come from remote config, so the query waits for its fetch.
    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            configReady.addOnCompleteListener { manager.queryProducts() }
        }
    }
}
