/*
 * Contract for a muxer that takes edit sources and is run by start(). It reports start, progress
 * and the output path to a listener.
 */
package com.cytelix.core.export

import com.cytelix.core.entity.EditSource

interface IMuxer {

    fun setMuxerSources(sources: EditSource?)

    fun start()

    fun cancel()

    fun release()

    fun setExportListener(listener: IExportListener?)

    /**
     * The output passed to onCompleted is a string.
     */
    interface IExportListener {
        fun onStart()

        fun onProgress(progress: Int)

        fun onCompleted(output:String)

    }
}
