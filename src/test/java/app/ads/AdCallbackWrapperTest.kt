/*
 * Tests AdCallbackWrapper, which acts on whatever it is built from. It reads stored consent
 * strings, turns HTTP results into a code and body for a ResultCallback, relays ad events to a
 * mediation adapter, stores a loaded ad in a cache and sizes a collapsed extended floating action
 * button. Each test wraps one kind of target and asserts only on what that target sees, so a
 * change to one role shows up in that role's test.
 */
package app.ads

import adcache.CacheHolder
import adcache.CacheStore
import adload.CacheKeyProvider
import adunit.CacheValue
import android.graphics.drawable.ShapeDrawable
import android.preference.PreferenceManager
import callback.ResultCallback
import com.google.ads.mediation.vungle.VungleMediationAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter as A
import com.google.android.gms.ads.mediation.MediationInterstitialListener
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.video.downloader.VideoDownloaderApplication
import com.vungle.ads.VungleError
import com.vungle.ads.BaseAd
import com.vungle.mediation.VungleInterstitialAdapter
import http.HttpCall
import http.HttpResponse
import http.ResponseBody
import logging.NetworkLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.io.PipedInputStream

@RunWith(RobolectricTestRunner::class)
class AdCallbackWrapperTest {
    @Test
    fun consent() {
        val app = RuntimeEnvironment.getApplication() as VideoDownloaderApplication
        val w = AdCallbackWrapper(app)
        assertFalse(w.hasRequiredConsent()) // nothing stored
        // v has 755 characters, and only the last one is 1; it is stored as vendor consent and, in
        // some cases, as vendor legitimate interest.
        val v = "0".repeat(754) + "1"
        // commit writes synchronously, so the hasRequiredConsent call right after it sees all four
        // new strings.
        fun set(pc: String, pli: String, vli: String): Boolean {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_PurposeConsents", pc)
                .putString("IABTCF_PurposeLegitimateInterests", pli).putString("IABTCF_VendorConsents", v)
                .putString("IABTCF_VendorLegitimateInterests", vli).commit()
            return w.hasRequiredConsent()
        }
        // Every purpose character set, with vendor consent present, passes even when both
        // legitimate-interest strings are empty.
        assertTrue(set("1111111111", "", ""))
        // Consent only at the first character, with other characters set in the
        // legitimate-interest string, passes when vendor legitimate interest is also stored.
        assertTrue(set("1000000000", "0100001011", v))
        assertFalse(set("1000000000", "0100001011", "")) // no vendor LI
        assertFalse(set("0100001011", "1100001011", v)) // purpose 1 by LI
        // readConsentStrings returns the values from the last set call, so d reflects the failing
        // case just above.
        val d = w.readConsentStrings()
        assertEquals(listOf("0100001011", "1100001011", v, v), d.run { listOf(purposeConsents, purposeLegitimateInterests, vendorConsents, vendorLegitimateInterests) })
        // v was stored under both vendor keys, and both vendor flags read true.
        assertTrue(d.hasVendorConsent && d.hasVendorLegitimateInterest)
    }

    @Test
    fun httpResult() {
        val got = ArrayList<String>()
        // Each result is flattened to code:body, so a single list records the whole sequence in
        // order.
        val w = AdCallbackWrapper(ResultCallback { c, s -> got += "$c:$s" })
        val call = object : HttpCall {}
        // The body containing é must come back unchanged as text.
        w.onResponse(call, HttpResponse(200, ResponseBody("héllo".byteInputStream())))
        w.onResponse(call, HttpResponse(200, ResponseBody(PipedInputStream()))) // read throws
        // A missing body still reports the status code, with an empty string as the body.
        w.onResponse(call, HttpResponse(500, null))
        // A transport failure is reported as 404 with an empty body.
        w.onFailure(call, IOException("down"))
        assertEquals(listOf("200:héllo", "200:", "500:", "404:"), got)
        // Each of the four calls writes one line under the network tag, and the failure's line
        // carries the exception message.
        val logs = ShadowLog.getLogsForTag(NetworkLogger.TAG)
        assertTrue(logs.size == 4 && "down" in logs[3].msg)
    }

    @Test
    fun vungleEvents() {
        // seen collects strings for plain events, the AdError for a failure and the adapter itself
        // for a load.
        val seen = ArrayList<Any>()
        val listener = object : MediationInterstitialListener {
            override fun onAdClicked(adapter: A) { seen += "click" }
            override fun onAdOpened(adapter: A) { seen += "open" }
            override fun onAdFailedToLoad(adapter: A, error: AdError) { seen += error }
            override fun onAdLeftApplication(adapter: A) { seen += "left" }
            override fun onAdLoaded(adapter: A) { seen += adapter }
        }
        // The first wrapper reaches a listener; the second targets an adapter whose listener is
        // null and must neither throw nor add entries.
        val adapter = VungleInterstitialAdapter(listener)
        val ad = BaseAd()
        val e = VungleError(3, "no fill")
        for (w in listOf(AdCallbackWrapper(adapter), AdCallbackWrapper(VungleInterstitialAdapter(null)))) {
            w.onAdClicked(ad)
            w.onAdFailedToLoad(ad, e)
            w.onAdFailedToPlay(ad, e)
            w.onAdLeftApplication(ad)
            w.onAdLoaded(ad)
        }
        // The five calls on the first wrapper yield exactly these five entries in this order, with
        // the failure appearing as the AdError that getAdError builds from e; the null-listener
        // wrapper contributes nothing.
        assertEquals(listOf("click", "open", VungleMediationAdapter.getAdError(e), "left", adapter), seen)
    }

    @Test
    fun adCache() {
        val store = CacheStore()
        val new = CacheValue()
        // Both loads use the same unit key, so the later CacheValue replaces the earlier one and
        // only one entry remains.
        for (c in listOf(CacheValue(), new)) AdCallbackWrapper(CacheHolder(store, CacheKeyProvider("unit"), c)).onAdLoaded()
        assertEquals(mapOf("unit" to new), store.map)
    }

    @Test
    fun collapsedFab() {
        val fab = ExtendedFloatingActionButton(RuntimeEnvironment.getApplication())
        // A 24-pixel icon with a start padding of 10 and an end padding of 14.
        val icon = ShapeDrawable().apply { intrinsicWidth = 24; intrinsicHeight = 24 }
        fab.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        fab.setPaddingRelative(10, 0, 14, 0)
        val w = AdCallbackWrapper(fab)
        val p = w.getLayoutParams()
        // Collapsed, the button is square: 24 + 10 + 10 = 44. The end padding is set to match the
        // start padding, and the layout params get the same 44.
        assertEquals(listOf(44, 44, 10, 10, 44, 44), w.run { listOf(getWidth(), getHeight(), getPaddingStart(), getPaddingEnd(), p.width, p.height) })
    }
}
