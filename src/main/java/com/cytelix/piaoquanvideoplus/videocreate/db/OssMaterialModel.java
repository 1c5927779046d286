/*
 * Records uploaded materials in tb_oss_material, linking each material id and type to a local file
 * and its Base64 MD5. save deduplicates by content hash: it updates the matching row instead of
 * inserting a new one. getLocalPath maps a material id back to a file still on disk and prunes
 * rows whose file is gone. Every static operation holds one class-wide lock, and the nested
 * helpers reenter it on the same thread.
 */
package com.cytelix.piaoquanvideoplus.videocreate.db;

import android.util.Log;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.cytelix.piaoquanvideoplus.database.AppDatabaseHelper;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * oss上传素材表。
 */
@DatabaseTable(tableName = "tb_oss_material")
public class OssMaterialModel implements Serializable {

    private static final long serialVersionUID = -4442949129816118709L;

    /**
     * These column names are shared by the field annotations and by callers of
     * getOssMaterialModel, which takes one of them as its column argument.
     */
    public final static String FIELD_LOCAL_PATH   =   "material_local_path";
    public final static String FIELD_MATERIAL_ID   =   "material_id";
    public final static String FIELD_MD5   =   "material_md5";
    public final static String FIELD_TYPE   =   "material_type";

    private static final Object sLock = new Object();
    @DatabaseField(generatedId = true)  private long id = -1;
    /**
     * A boxed Long, so a row may hold no material id. getLocalPath matches on this column.
     */
    @DatabaseField(columnName = FIELD_MATERIAL_ID)   private Long materialId;
    @DatabaseField(columnName = FIELD_TYPE)   private String materialType;//上传类型
    /**
     * Base64 MD5 of the file content. save and update find an existing row by this value, so it
     * acts as the deduplication key.
     */
    @DatabaseField(columnName = FIELD_MD5)   private String md5;

    @DatabaseField(columnName = FIELD_LOCAL_PATH)   private String localPath;

    public OssMaterialModel() {
        super();
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * 保存上传好的文件
     * @return 是否新建了记录。
     */
    public static Boolean save(Long materialId, String materialType, File mediaLocaFile) {
        // Example: saving /a as material 5 inserts a row and returns true. Saving an identical
        // copy at /b as material 7 finds that row by MD5, rewrites it to id 7 and path /b, and
        // returns false, even if the update itself fails.
        synchronized (sLock){
            try {
                //文件已存在，进行更新
                if (getOssMaterialModel(FIELD_MD5,BinaryUtil.calculateBase64Md5(mediaLocaFile.getAbsolutePath())) != null) {
                    update(materialId, materialType, mediaLocaFile);
                    return false;
                }

                Dao<OssMaterialModel, Integer> dao = AppDatabaseHelper.getHelper().getDao(OssMaterialModel.class);
                OssMaterialModel ossMaterialModel = new OssMaterialModel();
                ossMaterialModel.setLocalPath(mediaLocaFile.getAbsolutePath());
                ossMaterialModel.setMd5(BinaryUtil.calculateBase64Md5(mediaLocaFile.getAbsolutePath()));
                ossMaterialModel.setMaterialId(materialId);
                ossMaterialModel.setMaterialType(materialType);

                // True only when create reports at least one inserted row.
                return dao.create(ossMaterialModel) > 0;

            }catch (Exception e){
                e.printStackTrace();
            }
    }

        // Reached after any exception, which is printed and reported as no new record.
        return false;
    }

    /**
     * 更新数据库
     */
    private static boolean update(Long materialId, String materialType, File mediaLocaFile){
        // Reached only from save, which already holds sLock. It looks the row up again by MD5 and
        // overwrites id, type and path in place, keeping the generated id. It returns false when
        // no row matches, when nothing is updated, or on any exception.
        synchronized (sLock){
            try {
                Dao<OssMaterialModel, Integer> dao = AppDatabaseHelper.getHelper().getDao(OssMaterialModel.class);
                OssMaterialModel ossMaterialModel = getOssMaterialModel(FIELD_MD5,BinaryUtil.calculateBase64Md5(mediaLocaFile.getAbsolutePath()));
                if(ossMaterialModel == null){
                    return false;
                }
                ossMaterialModel.materialId = materialId;
                ossMaterialModel.materialType = materialType;
                ossMaterialModel.localPath = mediaLocaFile.getAbsolutePath();
                return dao.update(ossMaterialModel) > 0;

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * 移除本地路径对应的记录
     */
    public static void removeFile(String localPath) {
        synchronized (sLock){
            try {
                Dao<OssMaterialModel, Integer> itemInfoModelDao = AppDatabaseHelper.getHelper().getDao(OssMaterialModel.class);
                DeleteBuilder<OssMaterialModel, Integer> builder = itemInfoModelDao.deleteBuilder();
                builder.where().eq(FIELD_LOCAL_PATH, localPath);
                // Deletes every row with this path, so count may be zero.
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
    public static String getLocalPath(Long materialId){
        // Returns the absolute path of the first row with this material id. It returns an empty
        // string when there is no row, when the file no longer exists, or when the query throws. A
        // missing file also deletes all rows with its path through removeFile.
        synchronized (sLock){
            try {
                Dao<OssMaterialModel, Integer> itemInfoModelDao = AppDatabaseHelper.getHelper().getDao(OssMaterialModel.class);
                QueryBuilder<OssMaterialModel, Integer> builder = itemInfoModelDao.queryBuilder();
                builder.where().eq(FIELD_MATERIAL_ID, materialId);

                OssMaterialModel itemInfoModelResult = builder.queryForFirst();
                if(itemInfoModelResult == null){
                    return "";
                }
                File file = new File(itemInfoModelResult.getLocalPath());
                if (!file.exists()) { //如果本地文件不存在, 移除数据库数据
                    removeFile(itemInfoModelResult.getLocalPath());
                    return "";
                }
                return file.getAbsolutePath();

            } catch (SQLException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * True when a row stores this MD5. The file on disk is not checked, and a query failure reads
     * as false.
     */
    public static Boolean isLocalFileExists(String md5) {
        synchronized (sLock){
            try {
                if (getOssMaterialModel(FIELD_MD5,md5) != null) {
                    return true;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * True when a row stores exactly this path string. The file itself is not checked, and a
     * failure reads as false.
     */
    public static Boolean isLocalPathExists(String path) {
        synchronized (sLock){
            try {
                if (getOssMaterialModel(FIELD_LOCAL_PATH,path) != null) {
                    return true;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * column is used exactly as passed, so callers should give one of the FIELD_ constants.
     * Returns the first matching row, or null when none matches or the query throws, and callers
     * cannot tell those two cases apart.
     */
    public static OssMaterialModel getOssMaterialModel(String column, String key) {

        synchronized (sLock){
            try {
                Dao<OssMaterialModel, Integer> itemInfoModelDao = AppDatabaseHelper.getHelper().getDao(OssMaterialModel.class);
                QueryBuilder<OssMaterialModel, Integer> builder = itemInfoModelDao.queryBuilder();
                builder.where().eq(column, key);

                return builder.queryForFirst();

            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
