/*
 * Remembers which local file holds a downloaded media URL by storing the URL, local path and file
 * MD5 as rows in tb_media_material through the shared database helper. save inserts a row.
 * getLocalPath finds the first row for a URL and checks that the file still exists on disk.
 * removeFile deletes rows by path. All static operations serialize on one class-wide lock.
 */
package com.cytelix.piaoquanvideoplus.videocreate.db;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.cytelix.piaoquanvideoplus.database.AppDatabaseHelper;
import com.cytelix.piaoquanvideoplus.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Objects;

@DatabaseTable(tableName = "tb_media_material")
public class MediaMaterialModel implements Serializable {
    private static final long serialVersionUID = -1087538653858266616L;

    /**
     * These column names are used both in the field annotations and in the query and delete
     * builders below, so renaming one changes the stored schema.
     */
    public final static String FIELD_MEDIA_URL   =   "media_url";
    public final static String FIELD_MEDIA_PATH   =   "media_local_path";
    public final static String FIELD_MEDIA_MD5   =   "media_md5";

    /**
     * One monitor for the whole class, held by every static database operation here. It stops a
     * lookup and its clean-up of stale rows from interleaving with saves on other threads.
     */
    private static final Object sLock = new Object();
    /**
     * Stays -1 until the database assigns a generated id on create.
     */
    @DatabaseField(generatedId = true)  private long id = -1;
    @DatabaseField(columnName = FIELD_MEDIA_URL)   private String mediaUrl;
    @DatabaseField(columnName = FIELD_MEDIA_MD5)   private String mediaMD5;
    @DatabaseField(columnName = FIELD_MEDIA_PATH)   private String mediaLocalPath;

    public MediaMaterialModel() {
        super();
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaMD5() {
        return mediaMD5;
    }

    public void setMediaMD5(String mediaMD5) {
        this.mediaMD5 = mediaMD5;
    }

    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }

    /**
     * Equality uses the URL, MD5 and local path but not the id, so two stored rows with the same
     * content compare equal. hashCode hashes the same three fields to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaMaterialModel that = (MediaMaterialModel) o;
        return Objects.equals(mediaUrl, that.mediaUrl) && Objects.equals(mediaMD5, that.mediaMD5) && Objects.equals(mediaLocalPath, that.mediaLocalPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaUrl, mediaMD5, mediaLocalPath);
    }

    /**
     * Always inserts a new row without checking for an existing URL. Saving the same URL twice
     * leaves two rows, and getLocalPath then uses whichever the query returns first. Only
     * SQLException is caught and printed. A null file fails at getAbsolutePath before any database
     * work.
     */
    public static void save(String mediaUrl, File mediaLocaFile) {
        synchronized (sLock){
            try {
                Dao<MediaMaterialModel, Integer> dao = AppDatabaseHelper.getHelper().getDao(MediaMaterialModel.class);
                MediaMaterialModel mediaMaterialModel = new MediaMaterialModel();
                mediaMaterialModel.setMediaLocalPath(mediaLocaFile.getAbsolutePath());
                mediaMaterialModel.setMediaUrl(mediaUrl);
                mediaMaterialModel.setMediaMD5(FileUtils.getFileMD5(mediaLocaFile));

                dao.create(mediaMaterialModel);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeFile(String localPath) {
        synchronized (sLock){
            try {
                Dao<MediaMaterialModel, Integer> itemInfoModelDao = AppDatabaseHelper.getHelper().getDao(MediaMaterialModel.class);
                DeleteBuilder<MediaMaterialModel, Integer> builder = itemInfoModelDao.deleteBuilder();
                builder.where().eq(FIELD_MEDIA_PATH, localPath);
                // The number of deleted rows, which is zero when no row has this path.
                int count = builder.delete();
                Log.e("removeFile","removeFile count = " + count);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取本地文件path
     */
    public static String getLocalPath(String mediaUrl){
        // Example: if a URL's row points to a deleted file, the call returns an empty string and
        // removes every row with that path, so the next call takes the no-row branch. The nested
        // removeFile call reenters sLock on the same thread, which Java monitors allow.
        synchronized (sLock){
            try {
                Dao<MediaMaterialModel, Integer> itemInfoModelDao = AppDatabaseHelper.getHelper().getDao(MediaMaterialModel.class);
                QueryBuilder<MediaMaterialModel, Integer> builder = itemInfoModelDao.queryBuilder();
                builder.where().eq(FIELD_MEDIA_URL, mediaUrl);

                // Only the first matching row is examined, and later rows for the same URL are
                // ignored.
                MediaMaterialModel itemInfoModelResult = builder.queryForFirst();
                if(itemInfoModelResult == null){
                    return "";
                }
                File file = new File(itemInfoModelResult.getMediaLocalPath());
                if (!file.exists()) { //如果本地文件不存在, 移除数据库数据
                    removeFile(itemInfoModelResult.getMediaLocalPath());
                    return "";
                }
                return file.getAbsolutePath();

            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Reached only after a SQLException, which is printed and reported as an empty path,
            // the same as a missing record.
            return "";
        }
    }
}
