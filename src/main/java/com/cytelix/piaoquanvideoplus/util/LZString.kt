/*
 * Maps each Base64 character to a 6-bit value and streams those bits, highest first, into an LZW
 * loop. That loop rebuilds the text from a dictionary that grows by one entry per step, while the
 * code width grows as the dictionary fills. BitReader is the only state shared with decompress,
 * which checks the reader's index against the input length to detect a stream that runs out.
 */
package com.cytelix.piaoquanvideoplus.util

/**
 * Decompression of the LZ-String format (an LZW variant over a growing dictionary, 2/8/16-bit
 * literal markers) in its Base64 form, which the shared clipboard text uses.
 */
object LZString {
    /**
     * A character's index here is its 6-bit value, and characters not in the string count as 0.
     * The '=' sits at 64, above the six bits that are read, so padding reads as zero bits.
     */
    private const val BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="

    /**
     * Null input gives "", empty input and a broken stream give null.
     */
    @JvmStatic
    fun decompressFromBase64(input: String?): String? {
        if (input == null) return ""
        if (input.isEmpty()) return null
        // Past the end of the input the reader gets 0. The reset mask 32 starts each value at its
        // sixth bit, so every input character supplies exactly six bits.
        return decompress(input.length, 32) { i ->
            if (i < input.length) BASE64.indexOf(input[i]).coerceAtLeast(0) else 0
        }
    }

    /**
     * Serves bits from successive values, taking the highest bit of each first. The index field
     * counts the values fetched so far, including those fetched past the end.
     */
    private class BitReader(val resetValue: Int, val next: (Int) -> Int) {
        var value = next(0)
        var position = resetValue
        var index = 1

        fun read(bits: Int): Int {
            var result = 0
            var power = 1
            // The first bit read lands in the lowest place. For example, read(2) over the bits 1
            // then 0 gives 1, not 2.
            val max = 1 shl bits
            while (power != max) {
                val bit = value and position
                position = position shr 1
                // When the mask shifts past the lowest bit, the next value is loaded and the mask
                // returns to resetValue.
                if (position == 0) {
                    position = resetValue
                    value = next(index++)
                }
                if (bit > 0) result = result or power
                power = power shl 1
            }
            return result
        }
    }

    private fun decompress(length: Int, resetValue: Int, next: (Int) -> Int): String? {
        val dictionary = ArrayList<String>()
        // Codes 0, 1 and 2 are the markers (8-bit literal, 16-bit literal, end).
        repeat(3) { dictionary.add("") }
        // Codes start 3 bits wide. enlargeIn counts the additions left before the width must grow;
        // when it reaches zero it becomes 2^numBits and numBits rises, so 4 additions move codes
        // from 3 to 4 bits, and 8 more move them to 5.
        var enlargeIn = 4
        var numBits = 3
        val reader = BitReader(resetValue, next)
        // The first code is always 2 bits wide: 0 and 1 introduce an 8-bit or 16-bit literal, and
        // any other value ends with an empty string.
        val first = when (reader.read(2)) {
            0 -> reader.read(8).toChar().toString()
            1 -> reader.read(16).toChar().toString()
            else -> return ""
        }
        dictionary.add(first)
        var w = first
        val result = StringBuilder(first)
        while (true) {
            // Once more values have been fetched than the input has characters, the stream counts
            // as cut short and the result is "".
            if (reader.index > length) return ""
            var c = reader.read(numBits)
            when (c) {
                // A literal marker adds its character as a new entry and points c at it. That
                // addition counts against enlargeIn like any other.
                0, 1 -> {
                    dictionary.add(reader.read(if (c == 0) 8 else 16).toChar().toString())
                    c = dictionary.size - 1
                    enlargeIn--
                }
                2 -> return result.toString()
            }
            // A literal can use up enlargeIn before the lookup, so the width is checked here as
            // well as after the dictionary addition below.
            if (enlargeIn == 0) {
                enlargeIn = 1 shl numBits
                numBits++
            }
            val entry = when {
                c < dictionary.size -> dictionary[c]
                // This is the LZW case where a code is one past the dictionary's end: it stands
                // for the previous entry plus that entry's first character, so w = "ab" gives
                // "aba". Codes further beyond give null.
                c == dictionary.size -> w + w[0]
                else -> return null
            }
            result.append(entry)
            // Each step adds the previous entry followed by the first character of the current
            // one, which keeps the dictionary in step with the encoder's.
            dictionary.add(w + entry[0])
            enlargeIn--
            w = entry
            if (enlargeIn == 0) {
                enlargeIn = 1 shl numBits
                numBits++
            }
        }
    }
}
