package com.cytelix.piaoquanvideoplus.database.util

import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig

/**
 * Table migrations that keep the rows: the table is rebuilt from a new create statement and the
 * columns it shares with the old table are copied over.
 */
object DatabaseUtils {

    enum class OPERATION_TYPE {
        /** Columns were added: they start as their defaults. */
        ADD,
        /** Columns were removed: their data is dropped. */
        DELETE
    }

    fun upgradeTable(
        db: SQLiteDatabase,
        connectionSource: ConnectionSource,
        clazz: Class<*>,
        createTableSql: String,
        type: OPERATION_TYPE
    ) {
        // Taken from the class's ORMLite annotation, so createTableSql must create a table of this
        // same name or no columns are copied.
        val table = DatabaseTableConfig.extractTableName(connectionSource.databaseType, clazz)
        val temp = "${table}_temp"
        db.beginTransaction()
        try {
            db.execSQL("ALTER TABLE `$table` RENAME TO `$temp`")
            db.execSQL(createTableSql)
            // Kept in the old table's order; old (id, a, b) and new (id, b, c) copy id and b,
            // while c starts at its default.
            val kept = columns(db, temp).intersect(columns(db, table).toSet())
                .joinToString(",") { "`$it`" }
            if (kept.isNotEmpty()) {
                db.execSQL("INSERT INTO `$table` ($kept) SELECT $kept FROM `$temp`")
            }
            db.execSQL("DROP TABLE `$temp`")
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun columns(db: SQLiteDatabase, table: String): List<String> {
        val names = ArrayList<String>()
        db.rawQuery("PRAGMA table_info(`$table`)", null).use { cursor ->
            val index = cursor.getColumnIndex("name")
            while (cursor.moveToNext()) names.add(cursor.getString(index))
        }
        return names
    }
}
