/*
 * A one-method interface taking key bytes, a possibly null value and a MessageDigest, and
 * returning nothing.
 */
package app.ads

import java.security.MessageDigest

interface ResultListener {
    fun updateDigest(keyBytes: ByteArray, value: Any?, digest: MessageDigest)
}
