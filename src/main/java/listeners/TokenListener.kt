/*
 * For kind 8, logs the messaging token when fetching it succeeded; a failure logs nothing.
 */
package listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import logging.NetworkLogger

class TokenListener(val kind: Int) : OnCompleteListener<String> {

    override fun onComplete(task: Task<String>) {
        when (kind) {
            // Logged so test pushes can be sent to this device.
            8 -> if (task.isSuccessful) NetworkLogger.d("FCM token ${task.result}")
        }
    }
}
