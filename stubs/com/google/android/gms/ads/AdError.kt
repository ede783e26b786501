// Stand-in for Google Mobile Ads: an ad error (code, message, domain).
package com.google.android.gms.ads

data class AdError(val code: Int, val message: String, val domain: String)
