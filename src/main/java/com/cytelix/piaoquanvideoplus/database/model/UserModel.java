/*
 * ORMLite entity for tb_user with plain getters and setters, each field annotated with the column
 * it maps to; implementing Serializable lets the whole object go through Java serialization.
 */
package com.cytelix.piaoquanvideoplus.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The signed-in user (one row), as the server returns it and UserDao stores it.
 */
@DatabaseTable(tableName = "tb_user")
public class UserModel implements Serializable {

    /**
     * Primary key set by the caller rather than generated by the database, and separate from uid.
     */
    @DatabaseField(columnName = "id", id = true)
    private int id;

    @DatabaseField(columnName = "UID")
    private int uid;

    @DatabaseField(columnName = "ACCESS_TOKEN")
    private String accessToken;

    @DatabaseField(columnName = "NICK_NAME")
    private String nickName;

    @DatabaseField(columnName = "AVATAR_URL")
    private String avatarUrl;

    /**
     * The field phoneNumber is stored in the column PHONE, the name to use in raw queries.
     */
    @DatabaseField(columnName = "PHONE")
    private String phoneNumber;

    @DatabaseField(columnName = "INTRODUCE")
    private String introduce;

    /**
     * ORMLite needs the no-argument constructor to create objects for the rows it reads.
     */
    public UserModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
