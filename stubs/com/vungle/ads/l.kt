// Stand-in for the Vungle SDK: the ad whose events reach an i_2 listener.
package com.vungle.ads

open class l
