/*
 * Runs one audio event: kind 2 passes value, cast to Exception, to onAudioSinkError, and any other
 * kind does nothing.
 */
package audio

class AudioEventRunnable(
    @JvmField val dispatcher: AudioEventDispatcher,
    @JvmField val value: Any?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> dispatcher.listener.onAudioSinkError(value as Exception)
        }
    }
}
