/*
 * Treats the UserModel table as holding the signed-in user: it reads the first row, inserts or
 * updates a given user, or deletes all rows. SQL failures are printed and swallowed.
 */
package com.cytelix.piaoquanvideoplus.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cytelix.piaoquanvideoplus.database.AppDatabaseHelper;
import com.cytelix.piaoquanvideoplus.database.model.UserModel;

import java.sql.SQLException;

public class UserDao {
    /**
     * Returns null when the table is empty or the query fails.
     */
    public static UserModel getCurrentUser() {
        UserModel user = null;
        try {
            Dao<UserModel, Integer> dao = AppDatabaseHelper.getHelper()
                    .getDao(UserModel.class);
            QueryBuilder<UserModel, Integer> queryBuilder = dao.queryBuilder();
            user = queryBuilder.queryForFirst();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return user;
    }

    public static void updateCurrentUser(UserModel user) {
        try {
            Dao<UserModel, Integer> dao = AppDatabaseHelper.getHelper().getDao(UserModel.class);
            // Updates the row with this user's id if one exists, otherwise inserts it, so a user
            // with a different id adds a second row.
            dao.createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void clearCurrentUser() {
        try {
            Dao<UserModel, Integer> dao = AppDatabaseHelper.getHelper().getDao(UserModel.class);
            QueryBuilder<UserModel, Integer> queryBuilder = dao.queryBuilder();
            // Deletes every row, not only the one getCurrentUser returns.
            dao.delete(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
