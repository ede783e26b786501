/*
 * An Activity subclass that adds no behavior beyond the platform's own.
 */
package com.video.downloader.player

import android.app.Activity

class PlayerActivity : Activity()
