/*
 * Exports edit sources by picking a muxer for the requested type, handing it the stored sources
 * and listener, then starting it. Sources must be set before export, because export reads them at
 * that moment.
 */
package com.cytelix.core.export

import com.cytelix.core.entity.EditSource

class PQAVExport : IExport {

    private var mExportSource: EditSource? = null
    private var mMuxer: IMuxer? = null

    override fun setExportSources(sources: EditSource?) {
        this.mExportSource = sources
    }

    override fun export(
        exportType: ExportType,
        listener: IMuxer.IExportListener?
    ) {
        // Only SPEED gets a muxer; SKIP and ONLY_MUSIC get null, so the calls below are skipped
        // and nothing starts.
        this.mMuxer = findMuxerFactory(exportType)
        this.mMuxer?.setMuxerSources(mExportSource)
        this.mMuxer?.setExportListener(listener)
        this.mMuxer?.start()
    }

    override fun cancel() {
        // Acts on the muxer from the latest export; before any export, cancel and release do
        // nothing.
        mMuxer?.cancel()
    }

    override fun release() {
        mMuxer?.release()
    }

    private fun findMuxerFactory(exportType: ExportType):IMuxer? {
        return when(exportType){
            ExportType.SPEED -> PQAVTempoMuxer()
            else -> null
        }
    }
}
