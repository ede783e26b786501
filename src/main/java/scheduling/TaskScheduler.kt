/*
 * A scheduler with one shared DEFAULT instance.
 */
package scheduling

class TaskScheduler {
    companion object {
        @JvmField
        val DEFAULT = TaskScheduler()
    }
}
