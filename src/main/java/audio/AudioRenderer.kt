/*
 * Carries only the dispatcher through which its audio events go out.
 */
package audio

class AudioRenderer(@JvmField val eventDispatcher: AudioEventDispatcher)
