// Stand-in for the Vungle AdMob adapter: an interstitial adapter that reports to its mediation listener.
package com.vungle.mediation

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter
import com.google.android.gms.ads.mediation.MediationInterstitialListener

class VungleInterstitialAdapter(
    @JvmField val mediationInterstitialListener: MediationInterstitialListener?,
) : MediationInterstitialAdapter
