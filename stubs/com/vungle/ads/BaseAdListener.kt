// Stand-in for the Vungle SDK: the listener an ad reports its events to.
package com.vungle.ads

interface BaseAdListener {
    fun onAdClicked(ad: BaseAd)

    fun onAdEnd(ad: BaseAd)

    fun onAdFailedToLoad(ad: BaseAd, e: VungleError)

    fun onAdFailedToPlay(ad: BaseAd, e: VungleError)

    fun onAdImpression(ad: BaseAd)

    fun onAdLeftApplication(ad: BaseAd)

    fun onAdLoaded(ad: BaseAd)

    fun onAdStart(ad: BaseAd)
}
