/*
 * Holds app-wide keys, limits, media settings and lookup tables in one Kotlin object, so every
 * caller reads the same values. Most members are fixed strings or numbers, but several are mutable
 * vars, such as isOpenDraft, isFirst, the codec strings and the timeouts, so a write from any
 * caller changes what every later reader sees. Three nested enums turn integer codes into tab,
 * item or notification data. InMessageTabType and NotifyType each look codes up through a
 * companion getByType that scans values() and falls back to a default entry when nothing matches.
 * Non-const members such as SPTAG are computed once, when the object is first initialized.
 */
package com.cytelix.piaoquanvideoplus

object Constants {
    const val isClickDraftBtn: String = "isClickDraftBtn"
    const val draftData: String = "draftData"
    const val isFirstShowMaterialCountWindowTips: String =
        "isFirstShowMaterialCountWindowTips"
    const val isShowVideoCreateTips: String = "isShowVideoCreateTips"

    //个人中心草稿箱Tips
    const val showVideoCreateTips: String = "showVideoCreateTips"

    const val TAB_DATA_TAG: String = "TAB_DATA_TAG"

    //是否打开草稿箱点击
    var isOpenDraft = false

    //是否修改了相册选择状态
    var isChangeAlbumType = false
    /**
     * REFRESH and LOADMORE are compared by value, so any edit must keep the two codes different.
     */
    val REFRESH: Int = 0
    val LOADMORE: Int = 1
    /**
     * The custom getter builds a new ArrayList on every access, so a caller that adds to or
     * removes from its copy does not affect the list other callers get.
     */
    val RES_TAB: ArrayList<Int>
        get() = ArrayList(
            listOf(
                R.mipmap.message_header_fans,
                R.mipmap.message_header_like,
                R.mipmap.message_header_share,
                R.mipmap.message_header_notify
            )
        )
    /**
     * Also rebuilt on each read, with four names in the same order as the four icons in RES_TAB,
     * so index i of one list pairs with index i of the other.
     */
    val RES_NAME: ArrayList<String>
        get() = ArrayList(listOf("粉丝", "喜欢", "分享", "通知"))

    //定义几种动画类型
    const val ANIMATOR_SCALE_X: String = "scaleX"
    const val ANIMATOR_ROTATION: String = "rotation"
    const val ANIMATOR_TRANSLATION_X: String = "translationX"
    const val ANIMATOR_TRANSLATION_Y: String = "translationY"
    const val ANIMATOR_SCALE_Y: String = "scaleY"
    const val ANIMATOR_ALPHA: String = "alpha"

    //素材最大缓存个数
    const val OSS_MATERIAL_MAX_CACHE_COUNT: Int = 100

    var isFirst: Boolean = true

    const val isOpenVideoEncodeBitRate: Boolean = true

    // 丢帧 && 补帧功能
    const val isDropFrameOrAddFrameOpen: Boolean = true

    /**
     * 拍摄页消息提醒后台接口最小间隔时间
     */
    const val MESSAGE_BG_INTERVAL_TIME: Long = 1000 * 60 * 10

    //setting里的键值
    /**
     * 音乐搜索默认id
     */
    val MUSIC_SEARCH_ID: Int = 1193046

    /**
     * 主页UITips的key
     */
    val UI_TIPS: String = "UI_TIPS"

    /**
     * 消息页面跳转的tab
     */
    val OPEN_MESSAGE_TAB_TYPE: String = "OPEN_MESSAGE_TAB_TYPE"

    /**
     * 用户头像血缘id
     */
    val OPEN_MESSAGE_CLICK_ID: String = "OPEN_MESSAGE_CLICK_ID"

    /**
     * 点击合并item跳转
     */
    val MERGE_AVATAR_RIGHT_TAG: String = "MERGE_AVATAR_RIGHT_TAG"

    /**
     * 草稿箱
     */
    val DraftData: String = "DraftData"

    // 设置帧率
    val AVMUXER_FPS: Int = 25

    // 设置视频编码速率
    val AVMUXER_VIDEO_RATE: Int = 3000

    // AAC 音频采样率
    val AUDIO_SAMPLE_RATE: Int = 44100

    // 设置AAC 音频通道
    val AUDIO_CHANNLE_COUNT: Int = 2

    // 设置AAC 音频通道
    val AUDIO_SAMPLE_CHANNELS: Int = 12

    // libx264编码
    var CODEC_LIBX264: String = "-c:v libx264 -preset ultrafast -profile:v baseline"

    //通用的参数
    // aac 音频编码
    var CODEC_AAC: String = "-c:a aac"

    // MedeaCodec优化
    var CODEC_MEDIACODEC: String = "-c:v h264_mediacodec"

    //请求接口完成剩余2个请求就预请求分页数据
    var DEFAULT_PRE_REQUEST_SIZE: Int = 2

    /**
     * The product is 524,288,000 because it mixes 1024 and 1000, and it stays within Int range
     * before being stored as a Long.
     */
    const val SingleFileSizeLimit: Long = 512 * 1024 * 1000 // oss文件最大限制

    /**
     * Computed once when the object is initialized; the safe call makes it null if App.get()
     * returns null at that moment, and it does not update later.
     */
    val SPTAG: String? = App.get()?.getPackageName()


    @JvmField
    var TIMEOUT_CONNECTION: Int = 30 // 网络请求连接超时时间（s）
    @JvmField
    var TIMEOUT_READ: Int = 30 // 网络请求读取超时时间（s）
    /**
     * Read-only, unlike the two timeouts above, and 5 against their 30.
     */
    val CUSTOM_TIMEOUT_READ: Int = 5

    const val VIDEO_CREATE_DRAFT_ID: String = "VIDEO_CREATE_DRAFT_ID"

    val VIDEO_UPLOAD: String = "\"{\"source\": \"videoUpload\"}\""

    val VIDEO_COMPOSE: String = "\"{\"source\": \"videoCompose\"}\""

    //"收藏"父类目目录的id
    @JvmField
    var favoriteName: String = "收藏"
    /**
     * Int.MAX_VALUE is the same value as BG_MUSIC_PARTID below, so an id check against one of them
     * also matches the other.
     */
    @JvmField
    var favoriteId: Int = Int.MAX_VALUE

    //是否保存视频到PIC
    val SAVE_VIDEO_TO_PIC: String = "SAVE_VIDEO_TO_PIC"

    //背景音乐使用的slotid
    val BG_MUSIC_PARTID: Int = Int.MAX_VALUE

    //视频录制之背影音乐本地数据
    val BG_MUSIC_BEAN: String = "BG_MUSIC_BEAN"

    //如果从视频录制页点击背景音乐过来，要传递的参数
    val RESULT_BG_MUSIC_UI: Int = 2

    //传递音乐分类和名称的字段
    @JvmField
    var VIDEO_CHOOSE_MUSIC_CATEGORY_NAME_BEAN: String = "videoChooseMusicCategoryNameBean"

    //跳转到择row页面时，是否把当前配置的row重新发送
    val IS_RESEND_VIDEO: String = "IS_RESEND_VIDEO"

    // 波形高度的基准值
    val f: Int = 1200
    /**
     * Thirteen heights scaled from f, which is 1200. They rise from 7200 (6 × 1200) to a peak of
     * 19200 (16 × 1200) at index 4, then fall and rise again. Changing f rescales every entry
     * together.
     */
    val WAVE_DBV: List<Int> = listOf(
        f * 6,
        f * 8,
        f * 10,
        f * 12,
        f * 16,
        f * 14,
        f * 12,
        f * 10,
        f * 8,
        f * 10,
        f * 12,
        f * 10,
        f * 8
    )

    /**
     * type is exposed both as the read-only type and as the mutable tabtype. tab_name is a plain
     * constructor parameter, so init copies it into tabName.
     */
    enum class InMessageTabType(
        val type: Int,
        tab_name: String,
        val emptyText: String,
        val emptyDescription: String,
        val emptyIcon: Int,
        val skeletonLayoutId: Int,
        val objType: String,
        val communityObjType: String
    ) {
        FANS(
            1,
            "粉丝",
            "你还没有新的粉丝",
            "去发布作品吸引粉丝哦～",
            R.mipmap.ic_message_empty_fans,
            R.layout.layout_skeleton_message_follow,
            "shanyinApp_msgTab_fansMsgButton",
            "followMessageButton"
        ),
        LIKE(
            2,
            "喜欢",
            "你还没有获得点赞",
            "发布更多作品，获取更多喜欢哦～",
            R.mipmap.ic_message_empty_praise,
            R.layout.layout_skeleton_message_single,
            "shanyinApp_msgTab_likeMsgButton",
            "likeMessageButton"
        ),
        SHARE(
            3,
            "分享",
            "还没有作品被分享",
            "发布更多作品会有更多人分享哦～",
            R.mipmap.ic_message_empty_share,
            R.layout.layout_skeleton_message_single,
            "shanyinApp_msgTab_shareMsgButton",
            "shareMessageButton"
        ),
        COMMENT(
            4,
            "评论",
            "你还没有收到评论",
            "去参与话题发布作品～",
            R.mipmap.ic_message_empty_comment,
            R.layout.layout_skeleton_message_single,
            "shanyinApp_msgTab_commentMsgButton",
            "commentMessageButton"
        ),
        NOTIFY(
            5,
            "通知",
            "还没有收到通知",
            "",
            R.mipmap.ic_message_empty_notify,
            R.layout.layout_skeleton_message_notify,
            "shanyinApp_msgTab_systemMsgButton",
            "notificationMessageButton"
        );

        // Starts equal to type but is a var on a shared enum constant, so reassigning it changes
        // what getByType matches for the whole process.
        var tabtype: Int = type

        var tabName: String? = ""

        // Needed because tab_name has no val, so without this copy the name would not be kept
        // after construction.
        init {
            tabName = tab_name
        }

        companion object {
            /**
             * Returns the first entry whose tabtype equals tabType. An unknown code falls back to
             * FANS, so getByType(9) returns FANS rather than failing.
             */
            fun getByType(tabType: Int): InMessageTabType {
                for (tab in InMessageTabType.values()) {
                    if (tab.tabtype == tabType) {
                        return tab
                    }
                }
                return FANS
            }

            /**
             * Matches the display name exactly, for example "评论" gives COMMENT. Any unmatched or
             * empty name gives FANS.
             */
            fun getByName(tabName: String): InMessageTabType {
                for (tab in InMessageTabType.values()) {
                    if (tab.tabName == tabName) {
                        return tab
                    }
                }
                return FANS
            }
        }
    }

    /**
     * Each inline comment describes the constant on the line below it. The codes are not
     * contiguous: they run 1 to 9 and then jump to 16 and 17.
     */
    enum class MessageItemType(var type_: Int) {
        //新的作品
        ShareNewsSingle(1),  //新的作品合并分享
        ShareNewsMerge(2),  //粉丝
        Fans(3),  //喜欢
        LikeSingle(4),  //喜欢合并
        LikeMerge(5),  //单个分享
        ShareSingle(6),  //合并分享
        ShareMerge(7),  //系统消息
        Notify(8),  //头像
        UserAvatar(9),  //新作品详情点赞单条
        ShareNewsDesSingle(16),  //新作品详情评论单条
        ShareNewsDesComment(17)
    }

    /**
     * The constructor parameters are plain parameters with defaults, so init copies them into the
     * vals declared below. spanColor defaults to "#02D582" when it is not given.
     */
    enum class NotifyType(
        type: Int,
        actionDesc: String = "",
        title: String = "",
        left: String = "",
        mid: String = "",
        right: String = "",
        spanColor: String = "#02D582"
    ) {
        PUBLISH_SUCCESS(
            501,
            "立即分享",
            "视频审核通知",
            "您制作的视频已经",
            "发布成功",
            ", 快去分享给好友观看吧!",
            "#02D582"
        ),
        AUDIT_REJECT(
            502,
            "联系客服",
            "视频审核通知",
            "您制作的视频因包含敏感信息",
            "未通过审核",
            ", 如有疑问请联系客服人员。",
            "#F0005B"
        ),
        AUDIT_NEED_UPDATE(
            503,
            "修改信息",
            "视频审核通知",
            "您制作的视频因内容违规",
            "未通过审核",
            "，请修改相关信息。",
            "#F0005B"
        ),
        TRANSCODE_FAIL(504, "重新制作", "视频发布通知", "您制作的视频", "发布失败", "，请尝试重新制作。", "#F0005B"),
        VIDEO_RECOMMEND(
            505,
            "立即分享",
            "视频推荐通知",
            "您制作的视频",
            "被推荐啦",
            "! 快去分享给好友观看吧!",
            "#02D582"
        ),
        ACCOUNT_BANNED(
            506,
            "联系客服",
            "账号审核通知",
            "您的",
            "账号被封禁",
            ", 原因：涉黄。如有疑问请联系客服人员。",
            "#F0005B"
        ),
        ACCOUNT_UNBANNED(
            507, "联系客服", "账号审核通知", "您的", "账号已解封", ", 如有疑问请联系客服人员。", "#02D582"
        ),
        STIMULATE_START(
            508,
            "立即分享",
            "🎉 创作激励开始",
            "恭喜！您的视频被纳入",
            "创作激励",
            "计划，将得到平台的流量扶持！",
            "#02D582"
        ),
        STIMULATE_COMPLETE(
            509, "立即分享", "🎉 创作激励结束", "恭喜！您在", "创作激励", "计划期间，获得了 ", "#02D582"
        ),
        STIMULATE_INTERRUPT(510, "立即分享", "❗️ 创作激励中断", "您在", "创作激励", "期间，获得了", "#02D582"),
        TOPIC_AUDIT_FAIL(
            511,
            "联系客服",
            "话题审核通知",
            "您创建的话题因",
            "包含敏感信息",
            "未通过审核，如有问题请联系客服人员。",
            "#02D582"
        ),
        /**
         * Takes every default, so type is -1, all text fields are empty strings and spanColor is
         * "#02D582".
         */
        UNDEFINED(-1);

        val type: Int
        val actionDesc: String
        val title: String
        val left: String
        val mid: String
        val right: String
        val spanColor: String

        /**
         * Copies each parameter into its matching property. Dropping a line would leave that
         * property unassigned, which Kotlin rejects for a val.
         */
        init {
            this.type = type
            this.actionDesc = actionDesc
            this.title = title
            this.left = left
            this.mid = mid
            this.right = right
            this.spanColor = spanColor
        }

        companion object {
            /**
             * Scans the entries in declaration order and returns the first with the given code,
             * for example 504 gives TRANSCODE_FAIL. Any code outside 501 to 511, such as 512,
             * gives UNDEFINED, and so does -1, which matches UNDEFINED itself.
             */
            fun getByType(type: Int): NotifyType {
                for (notifyType in NotifyType.values()) {
                    if (notifyType.type == type) {
                        return notifyType
                    }
                }
                return UNDEFINED
            }
        }
    }
}
