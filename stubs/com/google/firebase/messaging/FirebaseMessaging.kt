// Stand-in for Firebase Cloud Messaging: no push service here, so the token is made on the device once per process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object FirebaseMessaging {
    val token: Task<String> = Tasks.forResult(UUID.randomUUID().toString())

    @JvmStatic
    fun getInstance() = this
}
