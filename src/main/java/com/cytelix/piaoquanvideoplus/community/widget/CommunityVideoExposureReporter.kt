/*
 * Reports a batch of exposed videos in one call, using the first video's page source for the whole
 * batch; an empty list reports nothing.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoViewBatchReport

internal object CommunityVideoExposureReporter : ((List<VideoBean>) -> Unit) {
    override fun invoke(expousuredVideos: List<VideoBean>) {
        if (expousuredVideos.isNotEmpty()) {
            videoViewBatchReport(
                    expousuredVideos[0].belongPageSource,
                    expousuredVideos)
        }
    }
}
