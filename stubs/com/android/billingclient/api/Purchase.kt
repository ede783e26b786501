// Stand-in for Play Billing's Purchase: an owned product's state.
package com.android.billingclient.api

class Purchase(val purchaseState: Int) {
    /**
     * Play Billing also names UNSPECIFIED_STATE 0 and PENDING 2; only PURCHASED is named here.
     */
    object PurchaseState {
        const val PURCHASED = 1
    }
}
