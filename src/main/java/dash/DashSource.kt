/*
 * A functional interface whose reloadManifest is told whether to schedule a refresh.
 */
package dash

fun interface DashSource {
    fun reloadManifest(scheduleRefresh: Boolean)
}
