/*
 * Turns album media into CardPointPreviewPlayer.DrawerData timeline entries in three ways: from
 * clip ranges, from media durations alone, or by fitting media onto beat points. It also estimates
 * a music length from beat spacing and fetches tail videos in a background thread. Beat times go
 * through getAvailablePoints, which thins them by a step and makes them relative to a start.
 * calculateMusicDuration uses those points to find an average gap per image. The beat-based
 * buildDrawers gives each image one point and splits videos over the points left.
 */
package com.cytelix.piaoquanvideoplus.videocreate.util

import android.util.Log

import com.cytelix.core.player.task.MediaClipItem
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultDraftDownloader
import com.cytelix.piaoquanvideoplus.videocreate.media.CardPointPreviewPlayer

import java.io.File

import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.min

object RhythmUtil{
    const val TAG = "RhythmUtil"
    /**
     * A speed given to calculateMusicDuration or getAvailablePoints is used as the step through
     * the beat array, so with these values 1 keeps every beat and 3 keeps every third.
     */
    const val RHYTHM_SPEED_UNDEFINED = -1
    const val RHYTHM_SPEED_FAST = 1
    const val RHYTHM_SPEED_MEDIUM = 2
    const val RHYTHM_SPEED_SLOW = 3

    const val RHYTHM_SKIP_FAST = 1
    const val RHYTHM_SKIP_MEDIUM = 2
    const val RHYTHM_SKIP_SLOW = 3

    const val RHYTHM_FAST = 1
    const val RHYTHM_MEDIUM = 2
    const val RHYTHM_SLOW = 3

    const val isSyncIPlay = false
    /**
     * These are the lower and upper bounds on the estimate from calculateMusicDuration, in the
     * same unit as its result.
     */
    const val MUSIC_MIN_DURATION = 10000L
    const val MUSIC_MAX_DURATION = 40000L

    /**
     * Matches each clip to an album item by path. offset is the running sum of clip lengths, so
     * clips of 3000 and 5000 give offsets 3000 and 8000. A clip whose matched item is an image is
     * reset in place to run from 0 to the item's duration, which changes the caller's list.
     */
    fun buildDrawers(albumMedias: MutableList<AlbumMediaItem>, clipItem: ArrayList<MediaClipItem>?):List<CardPointPreviewPlayer.DrawerData>{
        val result = arrayListOf<CardPointPreviewPlayer.DrawerData>()
        if (clipItem == null) {
            return result
        }
        var offset = 0L
        var end:Long
        var start:Long
        var duration:Long
        clipItem.forEachIndexed { index, p1 ->
            var currMaterialMedia = findAlbumMediaByUrl(albumMedias, p1.path)
            duration = p1.endTime - p1.startTime
            // With no match the fallback is a new AlbumMediaItem, so the image check runs on that
            // default object.
            if (currMaterialMedia.isImage()){
                p1.startTime = 0L
                p1.endTime = currMaterialMedia.duration
                duration = p1.endTime

            }
            offset += duration
            start = p1.startTime
            // The index is compared with albumMedias.size, not clipItem.size, so the 2000 end
            // applies to the clip at the album list's last position when that clip is not a video.
            end = if (index == albumMedias.size - 1 && !p1.isVideo()) 2000L else p1.endTime
            result.add(CardPointPreviewPlayer.DrawerData(
                currMaterialMedia,
                start,
                offset,
                p1.startTime,
                end,
            ))
        }
        return result

    }

    /**
     * It returns the first item whose path equals url. A null list or no match yields a new
     * default AlbumMediaItem, so callers never get null.
     */
    private fun findAlbumMediaByUrl(albumMedias:List<AlbumMediaItem>?, url:String?):AlbumMediaItem{
        val media = albumMedias?.firstOrNull {
            it.path == url
        }
        return media ?: AlbumMediaItem()
    }


    /**
     * offset adds each item's real duration. Only the drawn length of a last non-video item under
     * 1000 is raised to 1000. For example, durations 2000 and 500 give offsets 2000 and 2500 and
     * lengths 2000 and 1000. An empty list gives an empty result.
     */
    fun buildDrawers(albumMedias: MutableList<AlbumMediaItem>):List<CardPointPreviewPlayer.DrawerData>{
        val result = arrayListOf<CardPointPreviewPlayer.DrawerData>()
        var offset = 0L
        var duration:Long
        var item: AlbumMediaItem
        for (i in 0..albumMedias.size-1){
            item = albumMedias[i]
            offset += item.duration
            duration = if (i == albumMedias.size - 1 && !item.isVideo() && item.duration < 1000) {
                1000L
            } else {
                item.duration
            }
            result.add(CardPointPreviewPlayer.DrawerData(item, 0L, offset, 0L, duration))
        }
        return result
    }

    /**
     * Each entry runs from the previous beat to the current one. When there are no more beats than
     * media, the first pointCount items get one beat each and the rest are dropped.
     */
    fun buildDrawers(pointTimes:List<Long>,albumMedias: MutableList<AlbumMediaItem>):List<CardPointPreviewPlayer.DrawerData>{
        val result = arrayListOf<CardPointPreviewPlayer.DrawerData>()
        val splitResultMap = mutableMapOf<AlbumMediaItem,CardPointPreviewPlayer.SplitResult>()
        val pointCount = pointTimes.size
        if (pointCount > albumMedias.size){
            //存在照片或剪辑的视频
            //如果存在视频，那视频拆分卡点位置
            //如果不存在视频，那卡点位置分配照片
            val videoCount = albumMedias.count { it.isVideo() }
            val imageCount = albumMedias.count { it.isPicture() }
            if (videoCount > 0){
                //按照图片和视频的遍历卡点位置顺序进行匹配，然后获取每个视频拆分的卡点时间位置
                //图片均占用一个卡点
                val valueAbleSplitCount = pointCount - imageCount
                //需要拆分的视频数量
                val splitVideoCount = min(valueAbleSplitCount,videoCount)
                //需要剪切的视频，优先剪切短视频
                val videoMediasClip = albumMedias.filter { it.isVideo() }.sortedBy { it.duration }.subList(0,splitVideoCount)
                // The total covers every video, not just the ones chosen for splitting, so the
                // shares computed below are taken against it.
                val totalSplitClipDuration = albumMedias.filter { it.isVideo() }.map { it.duration }.sum()
                Log.e(TAG, "videoCount = $videoCount , splitVideoCount = $splitVideoCount , ")
                //映射每个video拆分的片段
                var splitCount:Long

                var remainSplitCount = videoMediasClip.size
                var remainValueAbleSplitCount = valueAbleSplitCount
                // The count starts at the images plus the videos that are not split, since each of
                // those uses one beat.
                var currAllSplitCount:Long = (imageCount +(videoCount - remainSplitCount)).toLong()
                for (i in 0..videoMediasClip.size-1){
                    val items = videoMediasClip[i]
                    // The last split video takes whatever beats remain, so the counts add up to
                    // pointCount. For example, with 6 beats, one image and videos of 2000 and
                    // 6000: the share is 5*2000/8000, which is 1, then 6-2 gives 4, and
                    // splitDuration is 1500.
                    splitCount = if (i == videoMediasClip.size - 1){
                       pointCount - currAllSplitCount
                    }else{
                        max(((remainValueAbleSplitCount * items.duration)/totalSplitClipDuration),1L)
                    }
                    val splitDuration = items.duration / splitCount
                    splitResultMap[items] = CardPointPreviewPlayer.SplitResult(splitCount,splitDuration)
                    currAllSplitCount += splitCount
                }

                Log.e(TAG, "pointCount = $pointCount , " +
                        "curPointCount = $currAllSplitCount , " +
                        "imageCount= $imageCount, remainVideoCount=${videoCount-splitVideoCount}")

                var preStart :Long = 0L
                var item :AlbumMediaItem
                var curStart:Long
                var index = 0
                var splitResult:CardPointPreviewPlayer.SplitResult?
                for (i in 0..albumMedias.size-1){
                    item = albumMedias[i]
                    if (item.isVideo() && splitResultMap[item] != null){
                        splitResult = splitResultMap[item]
                        for (j in 0..splitResult!!.splitCount - 1){
                            curStart = preStart
                            preStart = pointTimes[min(index,pointTimes.size-1)]
                            var playStart = (j*splitResult.splitDuration)
                            // If this segment would run past the end of the video, the start is
                            // pulled back so the segment ends at the video's end. For example, j=3
                            // gives 4500; with a 2000 segment and a 6000 video, the start becomes
                            // 4000.
                            if (preStart - curStart + playStart > item.duration){
                                playStart = item.duration - (preStart - curStart)
                                Log.e(TAG, "卡点时长 = ${preStart - curStart} , 播放起点 = ${j*splitResult.splitDuration} , 视频时长 = ${item.duration} , 调整后的播放起点 = $playStart")
                            }
                            result.add(CardPointPreviewPlayer.DrawerData(item,
                                curStart,
                                preStart,
                                playStart))
                            index++
                        }

                    }else{
                        curStart = preStart
                        preStart = pointTimes[min(index,pointTimes.size-1)]
                        result.add(CardPointPreviewPlayer.DrawerData(item,curStart,preStart,0L))
                        index++
                    }
                }
            }else{
                //如果不存在视频，那卡点位置分配照片
                val mediaSource = arrayListOf<AlbumMediaItem>()
                // Images are reused round-robin until every beat has one, so 3 images and 7 beats
                // give A B C A B C A.
                for (i in 0..pointTimes.size - 1){
                    mediaSource.add(albumMedias[i%albumMedias.size])
                }
                var preStart = 0L
                var curStart = 0L
                var index = 0
                mediaSource.forEach {
                    curStart = preStart
                    preStart = pointTimes[min(index,pointTimes.size-1)]
                    result.add(CardPointPreviewPlayer.DrawerData(it,curStart,preStart,0L))
                    index++
                }
            }
        }else{
            //每个卡点一个图片，不进行拆分
            var preStart = 0L
            for (i in 0..pointTimes.size - 1){
                result.add(CardPointPreviewPlayer.DrawerData(albumMedias[i],preStart,pointTimes[i],0L))
                preStart = pointTimes[i]
            }
        }
        Log.e(TAG, "pointCount = $pointCount , drawerCount = ${result.size} ")
        result.forEach {
            Log.e(TAG, it.toString() )
        }
        return result
    }


    //根据图片卡点间隔与视频总时长估算音乐时长
    fun calculateMusicDuration(albumMedias: List<AlbumMediaItem>,
                               speed:Int,
                               allPointTimes:LongArray,
                               suggestRhythmStart:Long,
                               suggestEnd:Long):Long{
        // The image time is the average beat gap times the number of images, and each video counts
        // for half its length before the bounds are applied.
        val imageCount = albumMedias.count { it.isPicture() }
        val videoCount = albumMedias.count { it.isVideo() }
        val averagePointDuration = if (imageCount <= 0){
            0L
        }else{
            var point = getAvailablePoints(allPointTimes,speed,suggestRhythmStart/1000, MUSIC_MAX_DURATION)
            // This is the offset of the point at index imageCount (or at the last point) divided
            // by imageCount, which gives an average gap per image.
            val average = if (point.isNullOrEmpty()) 0L else point[min(imageCount,point.size-1)] / imageCount
            Log.e(TAG, "averagePointDuration = ${average}")
            average
        }
        val videoDurationTotal = if (videoCount <= 0){
            0L
        }else{
            albumMedias.filter { it.isVideo() }.map {
                it.duration
            }.sum()
        }
        val imageDurationTotal = averagePointDuration * imageCount
        val pointTimesMax = imageDurationTotal + videoDurationTotal / 2
        // For example, 2 images at 3000 and an 8000 video give 10000, which is not above the
        // minimum, so the result is max(14000*1.5, 10000), which is 21000. With 4 images at 3000
        // and a 20000 video the sum is 22000, which is kept as is.
        val maxPointDuration = if (pointTimesMax > MUSIC_MIN_DURATION){
            min(pointTimesMax, MUSIC_MAX_DURATION)
        }else{
            max(((videoDurationTotal + imageDurationTotal) * 1.5).toLong(), MUSIC_MIN_DURATION)
        }
        // suggestRhythmStart and suggestEnd are 1000 times the unit of the result. The estimate is
        // cut so that it does not run past suggestEnd when that value is positive.
        val suggestDuration = if (suggestEnd > 0 && suggestRhythmStart + maxPointDuration * 1000 > suggestEnd){
            (suggestEnd - suggestRhythmStart) / 1000
        }else{
            maxPointDuration
        }
        return suggestDuration

    }


    fun prepareTailVideo(){
        // The download runs off the calling thread. Each URL is fetched only when its local file
        // is missing. One downloader is created lazily and reused, and runCatching stops one
        // failed download from ending the loop.
        thread {
            var downloader: DefaultDraftDownloader? = null
            for (bizType in AppConstants.get().videoTailRes.keys) {
                AppConstants.get().videoTailRes[bizType]?.let { downloadPath ->
                    val localFile = File(getResLocalFilePath(downloadPath))
                    // 不存在才下载
                    if (!localFile.exists()) {
                        if (downloader == null) {
                            downloader = DefaultDraftDownloader()
                        }
                        runCatching {
                            // The URL's hashCode, widened to Long, is passed as the download id.
                            downloader?.commonDownload(downloadPath.hashCode().toLong(), "video", downloadPath, FileUtils.getResDownloadDir())
                        }
                    }
                }
            }
        }
    }


    fun getResLocalFilePath(downloadPath:String):String {
        // Only the text after the last '/' is kept, so "a/b/c.mp4" becomes the download directory
        // plus c.mp4. A path without '/' keeps its whole name.
        return FileUtils.getResDownloadDir() + File.separator + downloadPath.subSequence(
            downloadPath.lastIndexOf("/") + 1,
            downloadPath.length
        )
    }

    /**
     * This visits indices 0, rhythmSpeed, 2*rhythmSpeed and so on, and divides each time by 1000.
     * It keeps times strictly inside the window, made relative to startTime, and then appends
     * clipDuration as the final point.
     */
    fun getAvailablePoints(allPointTimes:LongArray, rhythmSpeed:Int, startTime:Long, clipDuration:Long):List<Long>{
        var availablePoints = arrayListOf<Long>()
        for (i in 0..allPointTimes.size-1 step rhythmSpeed){
            val p = allPointTimes.get(i) / 1000
            if (p > startTime && p < startTime + clipDuration){
                availablePoints.add(p - startTime)
            }
        }
        availablePoints.add(clipDuration)
        Log.e(TAG, "mMp3ClipDuration = ${clipDuration}")

        // For example, with start 0, window 4000, step 1 and times 200, 800, 1500, 2600 and 3900,
        // the list is first 200...3900 plus 4000. Then 200 is dropped for being under 300, and
        // 3900 is dropped for being within 300 of the end, which leaves 800, 1500, 2600 and 4000.
        if (availablePoints.isNotEmpty() && availablePoints[0] < 300){
            availablePoints.removeAt(0)
        }
        if (availablePoints.size > 2 && availablePoints[availablePoints.size-1] - availablePoints[availablePoints.size-2] < 300){
            availablePoints.removeAt(availablePoints.size - 2)
        }
        return availablePoints
    }
}
