// Stand-in for Firebase Analytics: events go to the Android log instead of a server.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase

object FirebaseAnalytics {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name $params")
    }
}

val Firebase.analytics get() = FirebaseAnalytics
