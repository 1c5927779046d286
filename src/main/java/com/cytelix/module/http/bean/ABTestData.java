/*
 * Parcelable holder for an event id, a nullable status, a nullable expiry time and a boolean flag.
 * writeToParcel and the Parcel constructor must handle these four fields in the same order, and
 * CREATOR is what Android uses to rebuild instances from a Parcel.
 */
package com.cytelix.module.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ABTestData implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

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

    private String eventId;
    private Integer abTestStatus;
    private Long expireTime;
    private boolean ifAddedRootEventId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventId);
        // writeValue is used for the Integer and the Long so that a null survives the round trip;
        // writeInt or writeLong could not carry null.
        dest.writeValue(this.abTestStatus);
        dest.writeValue(this.expireTime);
        // The boolean travels as a single byte, 1 or 0, and the constructor below treats any
        // nonzero byte as true.
        dest.writeByte(this.ifAddedRootEventId ? (byte) 1 : (byte) 0);
    }

    public ABTestData() {
    }

    /**
     * Fields are read in exactly the order writeToParcel wrote them; reordering either side would
     * shift every later field.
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
