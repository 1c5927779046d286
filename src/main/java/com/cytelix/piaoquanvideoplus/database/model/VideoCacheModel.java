/*
 * Maps one cached video record to the tb_video_cache table through ORMLite annotations and
 * converts between it and VideoBean. from() fills a new row from a bean plus the current time, the
 * device id from MidUtils and the app's AB-info map as JSON. syncToVideoBean copies the stored
 * tracking fields back onto a bean. The FIELD_ constants name the columns, and the upgrade steps
 * in AppDatabaseHelper add three of them to older tables by these names.
 */
package com.cytelix.piaoquanvideoplus.database.model;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytelix.piaoquanvideoplus.App;
import com.cytelix.piaoquanvideoplus.bean.VideoBean;
import com.cytelix.piaoquanvideoplus.util.MidUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_video_cache")
public class VideoCacheModel implements Serializable {
    /**
     * Fixed so Java serialization keeps accepting previously serialized instances after compatible
     * changes to this class.
     */
    private static final long serialVersionUID = -5103088320054841393L;

    /**
     * Values stored in the preview column; from() always writes PREVIEW_YES.
     */
    public static final int PREVIEW_NO = 0;
    public static final int PREVIEW_YES = 1;

    /**
     * Generated by the database; ORMLite writes the new key back onto the object on create.
     */
    @DatabaseField(generatedId = true)
    private long id = -1;

    @DatabaseField(columnName = FIELD_MID)
    private String mid;

    @DatabaseField(columnName = FIELD_VIDEO_ID)
    private int videoId;

    @DatabaseField(columnName = FIELD_CATEGORY_ID)
    private int categoryId;

    /**
     * Milliseconds since the epoch; from() sets it to the time the row object is built.
     */
    @DatabaseField(columnName = FIELD_ADD_TIME)
    private long addTime;

    @DatabaseField(columnName = FIELD_RECOMMEND_LOG_VO)
    private String recommendLogVO;

    @DatabaseField(columnName = FIELD_PREVIEW)
    private int preview;

    /**
     * Added to older tables by the version-5 upgrade step, so rows stored before it hold null
     * here.
     */
    @DatabaseField(columnName = FIELD_MEASURE_TYPE)
    private String measureType;

    @DatabaseField(columnName = FIELD_MEASURE_ID)
    private String measureId;

    /**
     * Added to older tables by the version-8 upgrade step, so earlier rows hold null here.
     */
    @DatabaseField(columnName = FIELD_AB_INFO_DATA)
    private String abInfoData;

    /**
     * Changing any of these strings renames the column only in newly created tables; existing
     * databases keep the old name unless onUpgrade migrates them.
     */
    public static final String FIELD_MID = "mid";
    public static final String FIELD_VIDEO_ID = "video_id";
    public static final String FIELD_CATEGORY_ID = "category_id";
    public static final String FIELD_ADD_TIME = "add_time";
    public static final String FIELD_RECOMMEND_LOG_VO = "recommend_log_vo";
    public static final String FIELD_PREVIEW = "preview";
    public static final String FIELD_MEASURE_TYPE = "field_measure_type";
    public static final String FIELD_MEASURE_ID = "field_measure_id";
    public static final String FIELD_AB_INFO_DATA = "ab_info_data";

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getRecommendLogVO() {
        return recommendLogVO;
    }

    public void setRecommendLogVO(String recommendLogVO) {
        this.recommendLogVO = recommendLogVO;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getPreview() {
        return preview;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }

    public String getMeasureType() {
        return measureType;
    }

    public void setMeasureType(String measureType) {
        this.measureType = measureType;
    }

    public String getMeasureId() {
        return measureId;
    }

    public void setMeasureId(String measureId) {
        this.measureId = measureId;
    }

    public String getAbInfoData() {
        return abInfoData;
    }

    public void setAbInfoData(String abInfoData) {
        this.abInfoData = abInfoData;
    }

    /**
     * The mid comes from MidUtils for the app context, and abInfoData is JSON of
     * App.sAbInfoDataMap, or an empty string when that map is empty, so rows built here never hold
     * null in that column.
     */
    public static VideoCacheModel from(VideoBean videoBean) {
        VideoCacheModel videoCache = new VideoCacheModel();
        videoCache.setVideoId(videoBean.getId());
        videoCache.setCategoryId(videoBean.getPageCategoryId());
        videoCache.setAddTime(System.currentTimeMillis());
        videoCache.setMid(MidUtils.getUniqueID(App.get()));
        videoCache.setRecommendLogVO(videoBean.getRecommendLogVO());
        videoCache.setPreview(PREVIEW_YES);
        videoCache.setMeasureId(videoBean.getMeasureId());
        videoCache.setMeasureType(videoBean.getMeasureType());
        if (App.sAbInfoDataMap.size() > 0) {
            videoCache.setAbInfoData((new Gson()).toJson(App.sAbInfoDataMap));
        } else {
            videoCache.setAbInfoData("");
        }
        return videoCache;
    }

    /**
     * Does nothing for a null bean. Null measure and AB fields, as in rows stored before those
     * columns existed, become empty strings on the bean, while recommendLogVO is copied as it is,
     * null included.
     */
    public void syncToVideoBean(VideoBean videoBean) {
        if (videoBean != null) {
            videoBean.setMeasureId(this.measureId == null ? "" : this.measureId);
            videoBean.setMeasureType(this.measureType == null ? "" : this.measureType);
            videoBean.setRecommendLogVO(this.recommendLogVO);
            videoBean.setAbInfoData(this.abInfoData == null ? "" : this.abInfoData);
        }
    }
}
