/*
 * The contract for a recorder that reports level, start and completion through callbacks.
 */
package com.cytelix.piaoquanvideoplus.videocreate.record

interface IRecorder {

    /**
     * 开始录音
     */
    fun startRecord(db: (db: Int) -> Unit, startCallback: () -> Unit,completeCallback: () -> Unit)

    fun stopRecord()

    fun release()
}
