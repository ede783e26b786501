// Stand-in for Play Billing's ProductDetails: a product of the store by its id.
package com.android.billingclient.api

class ProductDetails(val productId: String)
