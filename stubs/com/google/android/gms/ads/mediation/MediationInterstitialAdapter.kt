// Stand-in for Google Mobile Ads: an adapter serving interstitials to mediation.
package com.google.android.gms.ads.mediation

interface MediationInterstitialAdapter
