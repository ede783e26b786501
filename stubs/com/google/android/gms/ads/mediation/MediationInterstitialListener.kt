// Stand-in for Google Mobile Ads: what mediation hears from an interstitial adapter.
package com.google.android.gms.ads.mediation

import com.google.android.gms.ads.AdError

/**
 * Unlike Google Mobile Ads, this listener has no onAdClosed and no onAdFailedToLoad taking an int.
 */
interface MediationInterstitialListener {
    fun onAdClicked(adapter: MediationInterstitialAdapter)

    fun onAdOpened(adapter: MediationInterstitialAdapter)

    fun onAdFailedToLoad(adapter: MediationInterstitialAdapter, error: AdError)

    fun onAdLeftApplication(adapter: MediationInterstitialAdapter)

    fun onAdLoaded(adapter: MediationInterstitialAdapter)
}
