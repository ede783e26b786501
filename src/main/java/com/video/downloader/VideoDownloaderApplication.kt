/*
 * Sets up app-wide state when the process starts and watches its activities. onCreate loads
 * preferences, registers the downloads notification channel, builds the download manager and then
 * subscribes to lifecycle callbacks. A count of started activities marks the moment the app went
 * to the background, for IdleTimeout, and each destroyed activity has its scopes cancelled.
 */
package com.video.downloader

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Bundle
import download.MediaDownloadManager
import handlers.ActivityScopes
import idle.IdleTimeout
import notify.NotificationHelper
import prefs.AppPrefs

class VideoDownloaderApplication : Application(), Application.ActivityLifecycleCallbacks {

    lateinit var downloadManager: MediaDownloadManager
    private var started = 0

    override fun onCreate() {
        super.onCreate()
        // instance is set before the other steps run; reading the lateinit property before this
        // point throws UninitializedPropertyAccessException.
        instance = this
        AppPrefs.load(this)
        // On Android 8 and later a channel must exist before any notification is posted to it; low
        // importance keeps the notifications silent.
        val channel = NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        NotificationHelper.config = channel
        downloadManager = MediaDownloadManager(this)
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    // The last visible activity stopping, other than for a rotation, means the app went to the background.
    override fun onActivityStopped(activity: Activity) {
        // With two activities started, stopping them in turn gives 1 and then 0, and only the
        // second stop records the time.
        if (--started == 0 && !activity.isChangingConfigurations) {
            IdleTimeout.backgroundTime = System.currentTimeMillis()
        }
    }

    override fun onActivityDestroyed(activity: Activity) = ActivityScopes.cancel(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        lateinit var instance: VideoDownloaderApplication
    }
}
