/*
 * Opens and versions the app's single SQLite database through ORMLite. A lazily built shared
 * helper creates seven entity tables on a fresh install and steps older schemas forward to version
 * 20 on upgrade. DAOs for those tables come from getDao, which caches one per entity class for the
 * life of the helper instance, and the DAO classes in this package reach the database only through
 * getHelper(). refreshUserDatabase closes and forgets the shared instance, so the next getHelper
 * call opens a fresh helper with an empty DAO cache.
 */
package com.cytelix.piaoquanvideoplus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.cytelix.module.common.PrefUtils;
import com.cytelix.piaoquanvideoplus.App;
import com.cytelix.piaoquanvideoplus.database.model.SearchRecordModel;
import com.cytelix.piaoquanvideoplus.database.model.UserModel;
import com.cytelix.piaoquanvideoplus.database.model.VideoCacheModel;
import com.cytelix.piaoquanvideoplus.database.util.DatabaseUtils;
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoListCache;
import com.cytelix.piaoquanvideoplus.videocreate.db.MediaMaterialModel;
import com.cytelix.piaoquanvideoplus.videocreate.db.OssMaterialModel;
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Shared helper, created on the first getHelper call and cleared by refreshUserDatabase.
     */
    private static AppDatabaseHelper instance = null;
    /**
     * DAO cache keyed by the entity's simple class name; it belongs to this instance, so a
     * replacement helper starts with none.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();

    private static final String DATABASE_NAME = "QingquVideoPlus.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open;
     * any new step in onUpgrade must test oldVersion below the new value.
     */
    private static final int DATABASE_VERSION = 20;

    private AppDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.e("AppDatabaseHelper", "onCreate ");
        // A failed create is only printed, so the open still completes and the tables after the
        // failing one in this list are not created.
        try {
            TableUtils.createTable(connectionSource, SearchRecordModel.class);
            TableUtils.createTable(connectionSource, UserModel.class);
            TableUtils.createTable(connectionSource, VideoCacheModel.class);
            TableUtils.createTable(connectionSource, MediaMaterialModel.class);
            TableUtils.createTable(connectionSource, OssMaterialModel.class);
            TableUtils.createTable(connectionSource, DraftBean.class);
            TableUtils.createTable(connectionSource, VideoListCache.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps are cumulative, so a device on version 1 runs every block in order. An SQLException
     * aborts the upgrade, so the version does not advance and the steps run again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.e("AppDatabaseHelper", "onUpgrade oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        try {
            // For example, a device at version 6 skips the blocks for 2 through 6 and runs those
            // testing below 8, 13, 15, 16, 19 and 20.
            if (oldVersion < 2) {
                getDao(UserModel.class).executeRaw("ALTER TABLE `tb_user` ADD COLUMN PHONE  STRING;");
                PrefUtils.putBoolean(App.get(), "NEED_SYNC_LOGIN_INFO", true);
            }
            if (oldVersion < 3) {
                TableUtils.createTableIfNotExists(connectionSource, SearchRecordModel.class);
            }
            if (oldVersion < 4) {
                TableUtils.createTableIfNotExists(connectionSource, VideoCacheModel.class);
            }
            // Limited to oldVersion 4 and up because an older database got tb_video_cache in the
            // block above from the current model, which already has these columns, and adding a
            // column twice fails.
            if (oldVersion >= 4 && oldVersion < 5) {
                getDao(UserModel.class).executeRaw("ALTER TABLE `tb_video_cache` ADD COLUMN "
                        + VideoCacheModel.FIELD_MEASURE_TYPE + "  STRING;");
                getDao(UserModel.class).executeRaw("ALTER TABLE `tb_video_cache` ADD COLUMN "
                        + VideoCacheModel.FIELD_MEASURE_ID + "  STRING;");
            }
            if (oldVersion < 6) {
                TableUtils.createTableIfNotExists(connectionSource, MediaMaterialModel.class);
            }
            // Same reasoning as the version-5 step: tables created by the version-4 block already
            // carry this column.
            if (oldVersion >= 4 && oldVersion < 8) {
                getDao(VideoCacheModel.class).executeRaw("ALTER TABLE `tb_video_cache` ADD COLUMN "
                        + VideoCacheModel.FIELD_AB_INFO_DATA + "  STRING;");
            }
            if (oldVersion < 13) {
                TableUtils.createTableIfNotExists(connectionSource, OssMaterialModel.class);
                // The draft table is dropped, with a missing table ignored, and rebuilt, so drafts
                // stored before version 13 are lost.
                TableUtils.dropTable(connectionSource, DraftBean.class, true);
                TableUtils.createTable(connectionSource, DraftBean.class);
            }
            if (oldVersion < 15) {
                // Takes the first statement ORMLite generates for DraftBean, its CREATE TABLE, and
                // hands it to upgradeTable with the ADD operation.
                DatabaseUtils.INSTANCE.upgradeTable(
                        sqLiteDatabase,
                        connectionSource,
                        DraftBean.class,
                        TableUtils.getCreateTableStatements(connectionSource, DraftBean.class).get(0),
                        DatabaseUtils.OPERATION_TYPE.ADD);
            }
            if (oldVersion < 16) {
                // Rebuilt rather than altered, discarding cached list rows; the version-20 block
                // below does the same again.
                TableUtils.dropTable(connectionSource, VideoListCache.class, true);
                TableUtils.createTable(connectionSource, VideoListCache.class);
            }
            if (oldVersion < 19) {
                getDao(UserModel.class).executeRaw("ALTER TABLE `tb_user` ADD COLUMN INTRODUCE  STRING;");
            }
            if (oldVersion < 20) {
                // VideoListCache's version and user became unique together: the table is rebuilt
                // with that constraint, its cached list rows discarded.
                TableUtils.dropTable(connectionSource, VideoListCache.class, true);
                TableUtils.createTable(connectionSource, VideoListCache.class);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            // Wraps the checked ORMLite exception in Android's unchecked one, keeping message and
            // cause, because this override cannot declare checked exceptions.
            throw new android.database.SQLException(e.getMessage(), e);
        }
    }

    /**
     * Builds the helper on the application context from App.get() on first call; the method is
     * synchronized on the class, so concurrent first calls create a single instance.
     */
    public static synchronized AppDatabaseHelper getHelper() {
        if (instance == null) {
            synchronized (AppDatabaseHelper.class) {
                if (instance == null) {
                    instance = new AppDatabaseHelper(App.get(), DATABASE_NAME);
                }
            }
        }
        return instance;
    }

    /**
     * Closes and discards the shared helper, and does nothing when none exists.
     */
    public static synchronized void refreshUserDatabase() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Returns the cached DAO for the class's simple name, creating it through ORMLite on first
     * request; synchronized so two threads cannot both create and store one.
     */
    @Override
    public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return (D) dao;
    }

    @Override
    public void close() {
        super.close();

        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }
}
