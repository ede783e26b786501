/*
 * A shared enabled switch, volatile so a change is seen on all threads.
 */
package settings

class LogSettings {
    @Volatile var enabled = true

    companion object {
        @JvmField val instance = LogSettings()
    }
}
