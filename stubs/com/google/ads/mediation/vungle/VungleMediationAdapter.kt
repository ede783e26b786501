// Stand-in for the Vungle AdMob adapter: turns Vungle errors into AdMob AdErrors.
package com.google.ads.mediation.vungle

import com.google.android.gms.ads.AdError
import com.vungle.ads.VungleError

object VungleMediationAdapter {
    const val TAG = "VungleMediationAdapter"

    @JvmStatic
    fun getAdError(e: VungleError) = AdError(e.code, e.message.orEmpty(), "com.vungle.ads")
}
