/*
 * Carries optional identifiers and descriptors of a draft's material for reporting, each
 * defaulting to an empty string.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

data class ReportDraftExtParams(
    val draftboxId: String? = "",
    val materialId: String? = "",

    val materialUrl: String? = "",

    var materialType: String? = "",

    var downloadMaterialType: String? = "",

    var materialSource: String? = "",

    val materialMD5: String? = "",

)
