/*
 * Keeps a capped, deduplicated list of search keywords in the SearchRecordModel table, newest
 * first. Saving removes any earlier row with the same keyword, trims the oldest rows so the insert
 * leaves at most 20, then inserts. Every method prints and swallows SQL failures.
 */
package com.cytelix.piaoquanvideoplus.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cytelix.piaoquanvideoplus.database.AppDatabaseHelper;
import com.cytelix.piaoquanvideoplus.database.model.SearchRecordModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchRecordDao {
    private static final long MAX_SEARCH_RECORD_SIZE = 20L;

    /**
     * Rows by descending id, highest first; returns an empty list if the query fails.
     */
    public static List<SearchRecordModel> getSearchRecords() {
        List<SearchRecordModel> models = new ArrayList<>();
        try {
            Dao<SearchRecordModel, Integer> dao = AppDatabaseHelper.getHelper().getDao(SearchRecordModel.class);
            QueryBuilder<SearchRecordModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("id", false);
            models = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return models;
    }

    public static void saveSearchRecordModel(String keyword) {
        SearchRecordModel model = new SearchRecordModel(keyword);
        try {
            Dao<SearchRecordModel, Integer> dao = AppDatabaseHelper.getHelper().getDao(SearchRecordModel.class);
            DeleteBuilder<SearchRecordModel, Integer> deleteBuilder = dao.deleteBuilder();
            // Deleting a repeat first lets it be reinserted with a new, higher id, so it moves to
            // the top instead of appearing twice.
            deleteBuilder.where().eq("KEYWORD", keyword);
            deleteBuilder.delete();
            long searchRecordNum = dao.queryBuilder().countOf();
            if (searchRecordNum >= MAX_SEARCH_RECORD_SIZE) {
                QueryBuilder<SearchRecordModel, Integer> queryBuilder = dao.queryBuilder();
                // Removes enough of the lowest ids that the insert leaves exactly 20: with 20 rows
                // the limit is 1, with 23 it is 4, giving 19 plus the new row.
                queryBuilder.limit(searchRecordNum - MAX_SEARCH_RECORD_SIZE + 1);
                queryBuilder.orderBy("id", true);
                dao.delete(queryBuilder.query());
            }
            dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void clearRecords() {
        try {
            Dao<SearchRecordModel, Integer> dao = AppDatabaseHelper.getHelper().getDao(SearchRecordModel.class);
            QueryBuilder<SearchRecordModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("id", false);
            // Fetches every row and deletes them as a batch; the ordering has no effect on the
            // result.
            dao.delete(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
