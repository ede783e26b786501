/*
 * Handles a failed consent-info update by kind: kind 18 logs the form error's message, and any
 * other kind drops the failure silently.
 */
package consent

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import logging.NetworkLogger

class ConsentFailureListener(val kind: Int) : ConsentInformation.OnConsentInfoUpdateFailureListener {

    override fun onConsentInfoUpdateFailure(error: FormError) {
        when (kind) {
            // Startup goes on without fresh consent information.
            18 -> NetworkLogger.d("consent update failed: ${error.message}")
        }
    }
}
