package app.bits

import app.time.EpochInstant

/**
 * Reads big-endian bit fields from the decoded bytes of a TC string segment; bit 0 is the
 * highest bit of the first byte, and bits past the end read as 0.
 */
class BitReader(private val bytes: ByteArray) {

    fun getBit(offset: Int): Boolean {
        val index = offset / 8
        if (index >= bytes.size) return false
        return (bytes[index].toInt() shr (7 - offset % 8)) and 1 == 1
    }

    fun getLong(offset: Int, length: Int): Long {
        var value = 0L
        for (i in offset until offset + length) {
            value = (value shl 1) or (if (getBit(i)) 1L else 0L)
        }
        return value
    }

    fun getInt(offset: Int, length: Int): Int = getLong(offset, length).toInt()

    /**
     * The TC string stores times in deciseconds since the epoch.
     */
    fun getInstantFromEpoch(offset: Int, length: Int): EpochInstant =
        EpochInstant(getLong(offset, length) * 100)

    /**
     * Each six-bit value is a letter counted from 'A'.
     */
    fun getSixBitString(offset: Int, length: Int): String {
        val builder = StringBuilder()
        for (i in offset until offset + length step 6) {
            builder.append('A' + getInt(i, 6))
        }
        return builder.toString()
    }

    fun toByteArray(): ByteArray = bytes.copyOf()
}
