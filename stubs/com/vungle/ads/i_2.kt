// Stand-in for the Vungle SDK: the listener an ad reports its events to.
package com.vungle.ads

interface i_2 {
    fun onAdClicked(ad: l)

    fun onAdEnd(ad: l)

    fun onAdFailedToLoad(ad: l, e: VungleError)

    fun onAdFailedToPlay(ad: l, e: VungleError)

    fun onAdImpression(ad: l)

    fun onAdLeftApplication(ad: l)

    fun onAdLoaded(ad: l)

    fun onAdStart(ad: l)
}
