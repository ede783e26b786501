// Stand-in for the Vungle SDK: the ad whose events reach a BaseAdListener.
package com.vungle.ads

open class BaseAd
