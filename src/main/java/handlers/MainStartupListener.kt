/*
 * Listens for two startup results. On a consent info update it logs the consent status. When
 * remote config completes, it marks notification permission as pending only if the download
 * channel exists and notifications are off; otherwise the flag is left as it was.
 */
package handlers

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.ump.ConsentInformation
import com.video.downloader.activity.MainActivity
import consent.ConsentManager
import logging.NetworkLogger
import notify.NotificationHelper

class MainStartupListener(val activity: MainActivity) :
    ConsentInformation.OnConsentInfoUpdateSuccessListener, OnCompleteListener<Boolean> {

    override fun onConsentInfoUpdateSuccess() {
        NetworkLogger.d("consent status ${ConsentManager.consentInformation.consentStatus}")
    }

    // Remote config is ready: notifications that are off get their permission asked on the next resume.
    override fun onComplete(task: Task<Boolean>) {
        if (NotificationHelper.config != null && !NotificationHelper.isEnabled(activity)) {
            activity.notificationPermissionPending.set(true)
        }
    }
}
