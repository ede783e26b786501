package audio

import android.os.Handler

// Without a handler there is no thread to deliver on, so events are dropped.
class AudioEventDispatcher(@JvmField val handler: Handler?, @JvmField val listener: AudioListener)
