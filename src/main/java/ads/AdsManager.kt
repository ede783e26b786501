/*
 * Gates ad requests on remote-config flags and forwards analytics events. As a
 * RemoteConfigObserver it supplies defaults that switch both ad kinds on. Every load call goes
 * through request, which builds the flag key from the ad type, so "inters" reads
 * enabled_inters_ads and "app_open" reads enabled_app_open_ads.
 */
package ads

import android.app.Activity
import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import config.RemoteConfigManager
import config.RemoteConfigObserver
import logging.NetworkLogger

// No ad SDK runs in this build: requests are only logged and no ad ever becomes ready.
object AdsManager : RemoteConfigObserver {

    override fun defaultValues(): Map<String, Any> =
        mapOf("enabled_inters_ads" to true, "enabled_app_open_ads" to true)

    fun loadInterstitial(reload: Boolean, activity: Activity) = request("inters", reload)

    fun loadAppOpen(reload: Boolean, activity: Activity) = request("app_open", reload)

    /**
     * The splash path asks for an interstitial with reload false.
     */
    fun prepareSplashAds() = request("inters", false)

    private fun request(type: String, reload: Boolean) {
        // With both defaults true, a request is logged unless the fetched config turns that type
        // off.
        if (RemoteConfigManager.getBoolean("enabled_${type}_ads")) {
            NetworkLogger.d("ad request $type reload=$reload: no ad SDK")
        }
    }

    // A loaded interstitial would run onClosed when dismissed; none loads here, so it runs at once.
    fun showInterstitial(activity: Activity, onClosed: () -> Unit) = onClosed()

    /**
     * The event name and the optional params bundle go to Firebase Analytics unchanged.
     */
    fun onEvent(activity: Activity, name: String, params: Bundle?) = Firebase.analytics.logEvent(name, params)
}
