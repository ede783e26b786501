/*
 * Groups a crypto mode, the key bytes, and the counts of encrypted and clear blocks.
 */
package extractor

class CryptoSettings(
    @JvmField val cryptoMode: Int,
    @JvmField val encryptionKey: ByteArray,
    @JvmField val encryptedBlocks: Int,
    @JvmField val clearBlocks: Int
)
