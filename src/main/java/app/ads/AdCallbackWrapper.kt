/*
 * Adapts one held object to many callback interfaces: each callback casts holder to the type it
 * needs, so a given instance serves only the callbacks that match its holder. The consent methods
 * read IAB TCF strings from SharedPreferences and test purpose and vendor bits. The HTTP callbacks
 * pass a status and text to a ResultCallback. The stream callback copies a download body into a
 * RandomAccessFile at the task's offset and reports errors or completion. The remaining callbacks
 * relay Vungle ad events to a mediation listener, fill an ad cache, or give collapsed sizes of a
 * floating action button.
 */
package app.ads

import adcache.CacheHolder
import adload.CacheRegistrant
import android.content.SharedPreferences
import android.util.Log
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import callback.ResultCallback
import com.bytedance.sdk.component.ed.ZAy.GEA
import com.bytedance.sdk.component.ed.ZAy.JXf
import com.bytedance.sdk.component.ed.ZAy.bzE
import com.bytedance.sdk.component.ed.ZAy.ed_2
import com.google.ads.mediation.vungle.VungleMediationAdapter
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.video.downloader.VideoDownloaderApplication
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.VungleError
import com.vungle.mediation.VungleInterstitialAdapter
import consent.ConsentData
import download.DownloadTask
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import layout.ResponseSink
import logging.NetworkLogger
import menu.ConsentListener
import menu.FragmentMenuProvider
import menu.MenuBuilder
import prefs.PreferenceProvider
import stream.StreamReader
import java.io.IOException
import java.io.InputStream

/**
 * holder has no fixed type; a callback invoked on an instance whose holder is of another type
 * fails its cast with ClassCastException.
 */
class AdCallbackWrapper(@JvmField val holder: Any) :
    ConsentListener,
    JXf,
    ResponseSink,
    BaseAdListener,
    HttpCallback,
    CacheRegistrant {
    /**
     * Uses whatever PreferenceProvider.from returns for the application as holder;
     * readConsentStrings casts that value to SharedPreferences.
     */
    constructor(context: VideoDownloaderApplication) : this(PreferenceProvider.from(context))

    companion object {
        // Bits are 1-based: for "0110", id 2 reads index 1 and gives true, while id 5 is past the
        // end and gives false, as does any positive id on an empty string.
        @JvmStatic
        fun isPurposeEnabled(
            id: Int,
            consentBits: String,
        ): Boolean =
            consentBits.length >= id && consentBits[id - 1] == '1'

        @JvmStatic
        fun checkVendorConsents(
            purposeIds: IntArray,
            purposeConsents: String,
            purposeLegitimateInterests: String,
            hasVendorConsent: Boolean,
            hasVendorLegitimateInterest: Boolean,
        ): Boolean {
            // Each purpose passes if either its legitimate-interest bit and the vendor's
            // legitimate-interest flag are both set, or its consent bit and the vendor's consent
            // flag are both set.
            for (purposeId in purposeIds) {
                val hasLegitimateInterest = isPurposeEnabled(purposeId, purposeLegitimateInterests) &&
                        hasVendorLegitimateInterest
                val hasConsent = isPurposeEnabled(purposeId, purposeConsents) &&
                        hasVendorConsent
                if (!hasLegitimateInterest && !hasConsent) {
                    return false
                }
            }
            // Reached when every purpose passed, which includes an empty purpose array.
            return true
        }
    }

    override fun ZAy(
        call: ed_2,
        e: IOException,
    ) {
        // An I/O failure on the download call is reported to the task with code 30000 and the
        // exception's message.
        DownloadTask.notifyError(
            holder as DownloadTask,
            30000,
            e.message,
        )
    }

    override fun onMenuItemSelected(
        menuBuilder: MenuBuilder,
        item: MenuItem,
    ): Boolean {
        holder as Toolbar
        return false
    }

    /**
     * Purpose 1 counts only through consent, not legitimate interest, and vendor consent is
     * required outright, so vendor legitimate interest alone never satisfies this check even when
     * purposes 2, 7, 9 and 10 pass.
     */
    fun hasRequiredConsent(): Boolean {
        val consentData = readConsentStrings()
        val requiredPurposes = intArrayOf(1)
        val flexiblePurposes = intArrayOf(2, 7, 9, 10)
        return isPurposeEnabled(requiredPurposes[0], consentData.purposeConsents) &&
                consentData.hasVendorConsent &&
                checkVendorConsents(
                    purposeIds = flexiblePurposes,
                    purposeConsents = consentData.purposeConsents,
                    purposeLegitimateInterests = consentData.purposeLegitimateInterests,
                    hasVendorConsent = consentData.hasVendorConsent,
                    hasVendorLegitimateInterest = consentData.hasVendorLegitimateInterest,
                )
    }

    override fun notifyMenuItemSelected(menuBuilder: MenuBuilder) {
        val toolbar = holder as Toolbar
        val presenter = toolbar.mMenuView.mPresenter
        // While the presenter reports its menu as showing, listeners are not asked to prepare the
        // menu.
        if (presenter != null && presenter.isMenuShowing()) {
            return
        }
        for (listener in toolbar.mMenuHostHelper.listeners) {
            (listener as FragmentMenuProvider).host.prepareMenu(menuBuilder)
        }
    }

    /**
     * Reads the IAB TCF strings; the vendor flags are taken from position 755 of the vendor strings.
     */
    fun readConsentStrings(): ConsentData {
        // A missing key yields an empty string, so both vendor flags then come out false.
        val sharedPrefs = holder as SharedPreferences
        val purposeConsents = sharedPrefs.getString(
            "IABTCF_PurposeConsents", "",
        )!!
        val vendorConsents = sharedPrefs.getString(
            "IABTCF_VendorConsents", "",
        )!!
        val vendorLegitimateInterests = sharedPrefs.getString(
            "IABTCF_VendorLegitimateInterests", "",
        )!!
        val purposeLegitimateInterests = sharedPrefs.getString(
            "IABTCF_PurposeLegitimateInterests", "",
        )!!
        val hasVendorConsent = isPurposeEnabled(755, vendorConsents)
        val hasVendorLegitimateInterest = isPurposeEnabled(755, vendorLegitimateInterests)
        val consentData = ConsentData()
        consentData.purposeConsents = purposeConsents
        consentData.vendorConsents = vendorConsents
        consentData.vendorLegitimateInterests = vendorLegitimateInterests
        consentData.purposeLegitimateInterests = purposeLegitimateInterests
        consentData.hasVendorConsent = hasVendorConsent
        consentData.hasVendorLegitimateInterest = hasVendorLegitimateInterest
        return consentData
    }

    /**
     * Width and height both return collapsedSize, so the view measures as a square.
     */
    override fun getHeight(): Int =
        (holder as ExtendedFloatingActionButton).collapsedSize

    override fun getLayoutParams(): ViewGroup.LayoutParams {
        val fab = holder as ExtendedFloatingActionButton
        return ViewGroup.LayoutParams(
            fab.collapsedSize,
            fab.collapsedSize,
        )
    }

    override fun getPaddingEnd(): Int =
        (holder as ExtendedFloatingActionButton).collapsedPadding

    override fun getPaddingStart(): Int =
        (holder as ExtendedFloatingActionButton).collapsedPadding

    override fun getWidth(): Int =
        (holder as ExtendedFloatingActionButton).collapsedSize

    override fun onAdClicked(ad: BaseAd) {
        val adapter = holder as VungleInterstitialAdapter
        // A null mediation listener skips both calls; otherwise one click is reported as both a
        // click and an open.
        adapter.mediationInterstitialListener?.apply {
            onAdClicked(adapter)
            onAdOpened(adapter)
        }
    }

    override fun onAdEnd(ad: BaseAd) {
    }

    override fun onAdFailedToLoad(
        ad: BaseAd,
        e: VungleError,
    ) {
        // The Vungle error is converted once and the same object is logged and passed on.
        val error = VungleMediationAdapter.getAdError(e)
        Log.w(VungleMediationAdapter.TAG, error.toString())
        val adapter = holder as VungleInterstitialAdapter
        adapter.mediationInterstitialListener?.onAdFailedToLoad(
            adapter,
            error,
        )
    }

    override fun onAdFailedToPlay(
        ad: BaseAd,
        e: VungleError,
    ) {
        // A playback failure is only logged; no listener is told.
        val error = VungleMediationAdapter.getAdError(e)
        Log.w(VungleMediationAdapter.TAG, error.toString())
    }

    override fun onAdImpression(ad: BaseAd) {
    }

    override fun onAdLeftApplication(ad: BaseAd) {
        val adapter = holder as VungleInterstitialAdapter
        adapter.mediationInterstitialListener?.onAdLeftApplication(adapter)
    }

    override fun onAdLoaded() {
        val cacheHolder = holder as CacheHolder
        // Stores the held value in the shared map under the key current at the moment of loading.
        cacheHolder.store.map.put(
            cacheHolder.keySource.key,
            cacheHolder.value,
        )
    }

    override fun onAdStart(ad: BaseAd) {
    }

    override fun onFailure(
        call: HttpCall,
        e: IOException,
    ) {
        // Any I/O failure is reported to the callback as status 404 with empty text, whatever its
        // cause.
        NetworkLogger.debug("NetworkUtils post err : $e")
        (holder as ResultCallback).invoke(404, "")
    }

    override fun onResponse(
        call: HttpCall,
        response: HttpResponse,
    ) {
        val callback = holder as ResultCallback
        val statusCode = response.code
        NetworkLogger.debug("NetworkUtils post onResponse : $response , $statusCode")
        if (statusCode == 200) {
            val inputStream = response.body?.byteStream()
            if (inputStream != null) {
                try {
                    // The callback gets the whole body as one string; a failure while reading
                    // still reports 200, but with empty text.
                    val content = StreamReader.readText(inputStream)!!
                    callback.invoke(statusCode, content)
                } catch (e: Throwable) {
                    callback.invoke(statusCode, "")
                } finally {
                    inputStream.close()
                }
            }
            return
        }
        // For any status other than 200, the body stream is closed and only the status is
        // reported.
        response.body?.byteStream()?.close()
        callback.invoke(statusCode, "")
    }

    override fun ZAy(
        call: ed_2,
        response: bzE?,
    ) {
        // A null response reports code 30002 and leaves nothing to close.
        if (response == null) {
            DownloadTask.notifyError(
                holder as DownloadTask,
                30002,
                "response is empty",
            )
            return
        }
        val task = holder as DownloadTask
        var body: GEA? = null
        var inputStream: InputStream? = null
        try {
            // The response's boolean result is kept on the task because the finally block checks
            // it again before reporting completion.
            task.isSuccessful = response.pc()
            if (!task.isSuccessful) {
                DownloadTask.notifyError(task, response.JXf(), response.ys())
            } else {
                body = response.HFI()
                if (task.isSuccessful && body != null) {
                    // The expected file size adds the body length to the resume offset: a
                    // 20000-byte body at startOffset 1000 gives totalLength 21000.
                    task.totalLength = body.ZAy() + task.startOffset
                    inputStream = body.JXf()
                }

                if (inputStream != null) {
                    val bytes = ByteArray(8192)
                    var position = task.startOffset
                    var total: Long = 0
                    reading@ while (true) {
                        var read = 0
                        while (true) {
                            // Each read fills only the free part of the buffer, so read grows
                            // until 8192 or until the stream ends.
                            val len = inputStream.read(bytes, read, 8192 - read)
                            if (len == -1) {
                                task.monitor.NJ()
                                break@reading
                            }
                            read += len
                            total += len.toLong()
                            // Buffered bytes are written out once the buffer is full or the last byte has arrived.
                            val shouldFlush = total % 8192L == 0L || total == task.totalLength - task.startOffset
                            task.monitor.uLe()
                            task.monitor.NJ()
                            // With startOffset 1000 and a 20000-byte body, writes happen at totals
                            // 8192, 16384 and 20000, at file positions 1000, 9192 and 17384.
                            if (shouldFlush) {
                                synchronized(task.lock) {
                                    val file = task.randomAccessFile
                                    task.monitor.uLe()
                                    // A failed write, such as on a full disk, ends the download
                                    // through the catch below, which reports the error.
                                    file.seek(position)
                                    file.write(bytes, 0, read)
                                    // After the write, the inner loop ends, so the outer loop
                                    // restarts with read at zero and reuses the buffer.
                                    position += read.toLong()
                                }
                                break
                            }
                        }
                    }
                } else {
                    DownloadTask.notifyError(
                        task,
                        30003,
                        "input_stream is empty",
                    )
                }
            }
        } catch (t: Throwable) {
            // Any exception in reading, writing or the calls above ends the transfer and is
            // reported with code 30001 and its message.
            DownloadTask.notifyError(
                task,
                30001,
                t.message,
            )
        } finally {
            try {
                inputStream?.close()
                body?.close()
                response.close()
                // Completion is reported only when the response was successful and the file on
                // disk has reached totalLength; errors from closing are swallowed here, so they
                // neither stop this check from running nor surface.
                if (task.isSuccessful && task.file.length() == task.totalLength) {
                    DownloadTask.notifyComplete(task)
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * The BaseAd argument is not used; the load is relayed with the held adapter.
     */
    override fun onAdLoaded(ad: BaseAd) {
        val adapter = holder as VungleInterstitialAdapter
        adapter.mediationInterstitialListener?.onAdLoaded(adapter)
    }
}
