/*
 * Holds one A/B experiment record (event id, group flag, expiry in ms, root-event-id flag) and
 * makes it Parcelable so it can be passed in an Intent or Bundle. writeToParcel and the Parcel
 * constructor must keep the same field order. CREATOR is what Android calls to rebuild instances
 * on the receiving side.
 */
package com.cytelix.piaoquanvideoplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AB实验数据
 *
 */

public class ABTestData  implements Parcelable {

    /**
     * eventId 上报事件ID
     */
    private String eventId;
    /**
     * abTestStatus 0：对照组，1：实验组
     */
    private Integer abTestStatus;
    /**
     * 过期时间戳，单位：ms
     */
    private Long expireTime;
    /**
     * 是否增加根事件ID,true：增加，false：不增加
     */
    private boolean ifAddedRootEventId;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Integer getAbTestStatus() {
        return abTestStatus;
    }

    public void setAbTestStatus(Integer abTestStatus) {
        this.abTestStatus = abTestStatus;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isIfAddedRootEventId() {
        return ifAddedRootEventId;
    }

    public void setIfAddedRootEventId(boolean ifAddedRootEventId) {
        this.ifAddedRootEventId = ifAddedRootEventId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventId);
        // writeValue is used instead of writeInt or writeLong so that a null boxed Integer or Long
        // survives the round trip. readValue in the constructor mirrors it.
        dest.writeValue(this.abTestStatus);
        dest.writeValue(this.expireTime);
        // The boolean is written as one byte, 1 or 0, and is read back as "not zero".
        dest.writeByte(this.ifAddedRootEventId ? (byte) 1 : (byte) 0);
    }

    public ABTestData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Reordering either side shifts
     * every later field.
     */
    protected ABTestData(Parcel in) {
        this.eventId = in.readString();
        this.abTestStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.expireTime = (Long) in.readValue(Long.class.getClassLoader());
        this.ifAddedRootEventId = in.readByte() != 0;
    }

    public static final Creator<ABTestData> CREATOR = new Creator<ABTestData>() {
        @Override
        public ABTestData createFromParcel(Parcel source) {
            return new ABTestData(source);
        }

        @Override
        public ABTestData[] newArray(int size) {
            return new ABTestData[size];
        }
    };
}
