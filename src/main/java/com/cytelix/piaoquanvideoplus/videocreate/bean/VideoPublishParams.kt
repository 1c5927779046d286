/*
 * Collects the metrics for one video publish and carries them between Android components as a
 * Parcelable. The metrics are the entrance, the draft and project ids, the edit, compose and
 * upload timings, per-section media and voice figures, music, canvas ratio and synced-up video
 * settings. buildCreatePartsInfo sets sectionNum and rebuilds the ten per-section lists from a
 * list of CreatePart, giving each list one slot per section. writeToParcel and
 * CREATOR.createFromParcel walk the fields in the same order, so any field that is added, removed
 * or reordered has to change in both places together.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart

/**
 * 视频发布参数
 */
data class VideoPublishParams(
    /**
     * 发布入口
     */
    var entrance: Entrance = Entrance.ComposeVideo,

    /**
     * 草稿id
     */
    var draftId: String = "",

    /**
     * 工程id
     */
    var projectId: String = "",

    /**
     * 编辑阶段  开始编辑时间
     */
    var editStartTime: Long = System.currentTimeMillis(),

    /**
     * 编辑阶段  耗时
     */
    var editCostTime: Long = 0,

    /**
     * 合成阶段  开始时间
     */
    var composeStartTime: Long = 0,

    /**
     * 合成阶段  耗时
     */
    var composeCostTime: Long = 0,

    /**
     * 上传阶段  开始时间
     */
    var uploadStartTime: Long = 0,

    /**
     * 上传阶段  耗时
     */
    var uploadCostTime: Long = 0,

    /**
     * 是否为纯上传视频
     */
    var isPureUploadVideo: Boolean = false,

    //section参数：
    /**
     * section个数
     */
    var sectionNum: Int = 0,
    /**
     * 每个section的文字长度 size = sectionNum
     */
    var secTextLength: MutableList<Int> = mutableListOf(),
    /**
     * 每个section本地图片个数 size = sectionNum
     */
    var secLocalImageNum: MutableList<Int> = mutableListOf(),
    /**
     * 每个section本地gif个数 size = sectionNum
     */
    var secLocalGifNum: MutableList<Int> = mutableListOf(),
    /**
     * 每个section本地视频个数 size = sectionNum
     */
    var secLocalVideoNum: MutableList<Int> = mutableListOf(),

    /**
     * 每个section云素材图片个数 size = sectionNum
     */
    var secCloudImageNum: MutableList<Int> = mutableListOf(),
    /**
     * 每个section云素材gif个数 size = sectionNum
     */
    var secCloudGifNum: MutableList<Int> = mutableListOf(),
    /**
     * 每个section云素材视频个数 size = sectionNum
     */
    var secCloudVideoNum: MutableList<Int> = mutableListOf(),

    /**
     * 每个section文字的语音合成语音 size = sectionNum
     */
    var secTextToSpeechMaterial: MutableList<String> = mutableListOf(),

    /**
     * 每个section文字的语音合成语音时长 size = sectionNum
     */
    var secTextToSpeechTime: MutableList<Int> = mutableListOf(),

    /**
     * 每个section的语音识别语音时长 size = sectionNum
     */
    var secSpeechToTextTime: MutableList<Int> = mutableListOf(),

    /**
     * 音乐信息
     */
    var musicName: String = "",
    var musicUrl: String = "",
    var musicType: String = "",
    var isMusicClip: String = "",

    /**
     * 画布比例
     */
    var canvasRatio: String = "",

    //卡点视频参数：
    /**
     * 视频数量
     */
    var syncedUpVideoNumber: Int = 0,
    /**
     * 图片数量
     */
    var syncedUpImageNumber: Int = 0,
    /**
     * 音乐id
     */
    var syncedUpMusicId: String = "",
    /**
     * 音乐名称
     */
    var syncedUpMusicName: String = "",
    /**
     * 视频片段总时长
     */
    var syncedUpVideoDuration: Long = 0L,
    /**
     * 卡点个数
     */
    var syncedUpRhythmNumber: Int = 0,
    /**
     * 视频类型
     */
    var syncedUpVideoType: Int = 2,
    /**
     * 视频速度
     */
    var syncedUpVideoSpeed: String? = null,
    /**
     * 原始素材总时长
     */
    var syncedUpOriginalMaterialDuration: Long = 0L
) : Parcelable {

    /**
     * 发布入口
     */
    enum class Entrance(val type: String, desc: String) {
        /**
         * Only type is stored as a property. desc is a plain constructor argument and can't be
         * read afterwards. Parcelling writes the constant's name, not type, so renaming a constant
         * changes what valueOf looks for when a parcel is read.
         */
        DraftMineTab("draft_metab", "草稿箱 - “我的”"),
        DraftUploadPopup("draft_uploadpopup", "草稿箱 - “上传tab”"),
        ComposeVideo("composeVideo", "合成视频"),

        ImageTextGenerate("imageTextGenerate", "图文生成视频"),
        ElectronicAlbum("electronicAlbum", "电子相册"),
        Reproduction("reproduction", "再创作（做同款）视频"),

        Upload("upload", "上传视频"),

        //上传转创作：
        Upload2Compose("upload2compose", "上传转创作"),
        /**
         * The type strings of the Upload2Compose variants don't repeat the constant names (for
         * example, Upload2ComposeAddMedia carries "addSection"), so code that matches on type must
         * use these strings.
         */
        Upload2ComposeAddMusic("addMusic", "上传转创作（加音乐）"),
        Upload2ComposeAddSubtitle("addSubtitle", "上传转创作（加字幕）"),
        Upload2ComposeAddVoice("addVoice", "上传转创作（加语音）"),
        Upload2ComposeAddMedia("addSection", "上传转创作（多段拼接）"),
        SyncedUpVideo("syncedUpVideo", "卡点视频")
    }

    /**
     * 根据section列表刷新参数个数
     */
    fun buildCreatePartsInfo(createParts: List<CreatePart>) {

        // An empty createParts gives sectionNum 0, ten empty lists, and a loop that does nothing.
        sectionNum = createParts.size

        // Each list is replaced by a new list holding sectionNum zeros (empty strings for the
        // speech material list). Earlier counts are dropped, and the indexed writes and addAndSet
        // calls below stay in bounds; without this pre-sizing, this[index] would throw.
        secTextLength = mutableListOf<Int>().apply { repeat(sectionNum) { add(0) } }
        secLocalImageNum = mutableListOf<Int>().apply { repeat(sectionNum) { add(0) } }
        secLocalGifNum = mutableListOf<Int>().apply { repeat(sectionNum) { add(0) } }
        secLocalVideoNum = mutableListOf<Int>().apply { repeat(sectionNum) { add(0) } }
        secCloudImageNum = mutableListOf<Int>().apply { repeat(sectionNum) { add(0) } }
        secCloudGifNum = mutableListOf<Int>().apply { repeat(sectionNum) { add(0) } }
        secCloudVideoNum = mutableListOf<Int>().apply { repeat(sectionNum) { add(0) } }
        secTextToSpeechMaterial = mutableListOf<String>().apply { repeat(sectionNum) { add("") } }
        secTextToSpeechTime = mutableListOf<Int>().apply { repeat(sectionNum) { add(0) } }
        secSpeechToTextTime = mutableListOf<Int>().apply { repeat(sectionNum) { add(0) } }

        // For each section, index matches the position in createParts. The text length comes from
        // subTitleText, then the media items are tallied, then the voice figures are filled in.
        createParts.forEachIndexed { index, createPart ->
            secTextLength[index] = createPart.subTitleText.length
            // Checks run in the order image, gif, video, and the first match wins, so an item
            // matching none of them is not counted. An AlbumMediaItem counts as local and any
            // other item as cloud. Example: section 1 holding two album images and one non-album
            // video ends with secLocalImageNum[1] = 2 and secCloudVideoNum[1] = 1.
            createPart.mediaItemEntities.forEach {
                if (it.isImage()) {
                    if (it is AlbumMediaItem) {
                        secLocalImageNum.addAndSet(index)
                    } else {
                        secCloudImageNum.addAndSet(index)
                    }
                } else if (it.isGif()) {
                    if (it is AlbumMediaItem) {
                        secLocalGifNum.addAndSet(index)
                    } else {
                        secCloudGifNum.addAndSet(index)
                    }
                } else if (it.isVideo()) {
                    if (it is AlbumMediaItem) {
                        secLocalVideoNum.addAndSet(index)
                    } else {
                        secCloudVideoNum.addAndSet(index)
                    }
                }
            }
            // voiceSource 1 stores both the voice name and the duration in the text-to-speech
            // lists. Source 2 stores only the duration, in secSpeechToTextTime. Any other value
            // leaves that section at its default, "" or 0.
            when (createPart.voiceSource) {
                1 -> {
                    //语音合成
                    secTextToSpeechMaterial[index] = createPart.voiceName
                    secTextToSpeechTime[index] = createPart.textVoiceDuration
                }

                2 -> {
                    //语音识别
                    secSpeechToTextTime[index] = createPart.textVoiceDuration
                }
            }
        }

    }

    // Adds one to the count at index. The index must already exist, which the pre-sizing in
    // buildCreatePartsInfo ensures.
    private fun MutableList<Int>.addAndSet(index: Int) {
        this[index] = this[index] + 1
    }

    // Zero means the parcel holds no objects needing special handling, such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // The entrance is written by enum name and rebuilt with Entrance.valueOf; an unknown
            // name makes valueOf throw.
            writeString(entrance.name)
            writeString(draftId)
            writeString(projectId)
            writeLong(editStartTime)
            writeLong(editCostTime)
            writeLong(composeStartTime)
            writeLong(composeCostTime)
            writeLong(uploadStartTime)
            writeLong(uploadCostTime)
            // The Boolean goes out as 1 or 0 and is read back as readInt() != 0.
            writeInt(if (isPureUploadVideo) 1 else 0)

            // sectionNum is written on its own, apart from the list sizes. Each list carries its
            // own length, so the lists come back whole even if their sizes differ from sectionNum.
            writeInt(sectionNum)
            writeInt(secTextLength.size)
            secTextLength.forEach {
                writeInt(it)
            }
            writeInt(secLocalImageNum.size)
            secLocalImageNum.forEach {
                writeInt(it)
            }
            writeInt(secLocalGifNum.size)
            secLocalGifNum.forEach {
                writeInt(it)
            }
            writeInt(secLocalVideoNum.size)
            secLocalVideoNum.forEach {
                writeInt(it)
            }
            writeInt(secCloudImageNum.size)
            secCloudImageNum.forEach {
                writeInt(it)
            }
            writeInt(secCloudGifNum.size)
            secCloudGifNum.forEach {
                writeInt(it)
            }
            writeInt(secCloudVideoNum.size)
            secCloudVideoNum.forEach {
                writeInt(it)
            }
            // Unlike the Int lists, the string list goes through writeStringList, which adds its
            // own length. It is read back with createStringArrayList at the matching position.
            secTextToSpeechMaterial.apply {
                writeStringList(this)
            }
            writeInt(secTextToSpeechTime.size)
            secTextToSpeechTime.forEach {
                writeInt(it)
            }
            writeInt(secSpeechToTextTime.size)
            secSpeechToTextTime.forEach {
                writeInt(it)
            }
            // The strings written here are non-null properties, so the readString()!! calls on the
            // matching reads hold for parcels made by writeToParcel.
            writeString(musicName)
            writeString(musicUrl)
            writeString(musicType)
            writeString(isMusicClip)
            writeString(canvasRatio)

            writeInt(syncedUpVideoNumber)
            writeInt(syncedUpImageNumber)
            writeString(syncedUpMusicId)
            writeString(syncedUpMusicName)
            writeLong(syncedUpVideoDuration)
            writeInt(syncedUpRhythmNumber)
            writeInt(syncedUpVideoType)
            // syncedUpVideoSpeed is the only nullable string. writeString accepts null, and its
            // read is the only string read without !!, so a null speed survives the round trip.
            writeString(syncedUpVideoSpeed)
            writeLong(syncedUpOriginalMaterialDuration)
        }
    }

    // The companion object is named CREATOR so that it serves as the static CREATOR field Android
    // looks up to rebuild this class from a Parcel.
    companion object CREATOR : Parcelable.Creator<VideoPublishParams> {
        /**
         * Arguments are read positionally in exactly the order writeToParcel wrote them. One value
         * out of step shifts every field after it.
         */
        override fun createFromParcel(parcel: Parcel): VideoPublishParams {
            return VideoPublishParams(
                Entrance.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0,

                parcel.readInt(),
                mutableListOf<Int>().apply {
                    // Reads the length written just before the list, then that many Ints. A length
                    // of 0 gives an empty list. The same pattern repeats for each Int list below.
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt())
                        size--
                    }
                },
                mutableListOf<Int>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt())
                        size--
                    }
                },
                mutableListOf<Int>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt())
                        size--
                    }
                },
                mutableListOf<Int>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt())
                        size--
                    }
                },
                mutableListOf<Int>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt())
                        size--
                    }
                },
                mutableListOf<Int>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt())
                        size--
                    }
                },
                mutableListOf<Int>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt())
                        size--
                    }
                },
                parcel.createStringArrayList()!!,
                mutableListOf<Int>().apply {
                    // These two blocks read secTextToSpeechTime and then secSpeechToTextTime. They
                    // come after the string list, matching the write order.
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt())
                        size--
                    }
                },
                mutableListOf<Int>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt())
                        size--
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,

                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong()
            )
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<VideoPublishParams?> {
            return arrayOfNulls(size)
        }
    }

}
