// Stand-in for the Vungle SDK: an ad error with its code.
package com.vungle.ads

class VungleError(@JvmField val code: Int, message: String) : Exception(message)
