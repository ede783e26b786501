// Stand-in for the Vungle AdMob adapter: an interstitial adapter that reports to its mediation listener.
package com.vungle.mediation

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter
import com.google.android.gms.ads.mediation.MediationInterstitialListener

class VungleInterstitialAdapter(private val listener: MediationInterstitialListener?) : MediationInterstitialAdapter {
    companion object {
        @JvmStatic
        fun j(adapter: VungleInterstitialAdapter) = adapter.listener
    }
}
