/*
 * Defines the export contract: callers set the edit sources, then export by type, cancel or
 * release.
 */
package com.cytelix.core.export

import com.cytelix.core.entity.EditSource

interface IExport {

    fun setExportSources( sources: EditSource?)

    /**
     * Without an explicit type, export uses speed export.
     */
    fun export(
        exportType: ExportType = ExportType.SPEED,
        listener: IMuxer.IExportListener?
    )

    fun cancel()

    fun release()
}
