/*
 * Callbacks a decoder reports per media type: start, each decoded chunk, completion, release and
 * error. onDecodeData may throw InterruptedException.
 */
package com.cytelix.core.player

interface IDeocdeListener {
    fun onDecodeStart(decodeData: DecodeData)
    @Throws(InterruptedException::class)
    fun onDecodeData(decodeData: DecodeData)

    fun onDecodeComplete(type: MediaType)
    fun  onDecodeRelease(type: MediaType)
    fun onDecodeError(type: MediaType, it: Throwable)
}
