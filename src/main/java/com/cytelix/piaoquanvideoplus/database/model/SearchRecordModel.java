/*
 * ORMLite maps this class to tb_search_record; the empty constructor lets it build objects for
 * rows it reads, and id, generated by the database, stays 0 on an object made from a keyword until
 * it is inserted.
 */
package com.cytelix.piaoquanvideoplus.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One search keyword; newest has the highest id.
 */
@DatabaseTable(tableName = "tb_search_record")
public class SearchRecordModel {

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "KEYWORD")
    private String keyword;

    public SearchRecordModel() {
    }

    public SearchRecordModel(String keyword) {
        this.keyword = keyword;
    }

    public int getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }
}
