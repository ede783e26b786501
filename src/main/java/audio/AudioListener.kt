/*
 * A functional interface that receives audio sink errors, so a lambda can implement it.
 */
package audio

fun interface AudioListener {
    fun onAudioSinkError(error: Exception)
}
