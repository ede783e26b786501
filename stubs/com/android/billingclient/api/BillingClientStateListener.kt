// Stand-in for Play Billing's connection listener: told when the stand-in client is connected.
package com.android.billingclient.api

/**
 * Play Billing's listener also has onBillingServiceDisconnected; this one has only the setup
 * callback.
 */
fun interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
}
