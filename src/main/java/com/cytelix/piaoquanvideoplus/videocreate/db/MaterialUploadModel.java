/*
 * Holds one uploadable material as ORMLite-mapped fields: its local file, name, content hash,
 * storage key, size, frame index and duration. Each column is named by the matching constant
 * below. The upload flag is stored as an int column and exposed as a boolean through
 * package-private accessors.
 */
package com.cytelix.piaoquanvideoplus.videocreate.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class MaterialUploadModel implements Serializable {
    private static final long serialVersionUID = 8646144765513877461L;
    /**
     * Stays -1 until the database assigns a generated id on insert.
     */
    @DatabaseField(generatedId = true) long id = -1;
    /**
     * Stored as 1 or 0 rather than a boolean. Read and write it only through isUploaded() and
     * setIsUploaded() so that encoding is kept.
     */
    @DatabaseField(columnName = FIELD_ISUPLOADED) private int isUploaded;    //  是否已上传
    @DatabaseField(columnName = FIELD_LOCALPATH) String localPath;
    @DatabaseField(columnName = FIELD_FILEEXTENSION) String fileExtension;
    @DatabaseField(columnName = FIELD_NAME) String name;
    @DatabaseField(columnName = FIELD_CONTENTMD5)   String contentMd5;
    @DatabaseField(columnName = FIELD_OSSOBJECTKEY) String ossObjectKey;
    @DatabaseField(columnName = FIELD_WIDTH) int width;
    @DatabaseField(columnName = FIELD_HEIGHT) int height;
    @DatabaseField(columnName = FIELD_FRAMENUMBER) int frameNumber;   //  序号
    @DatabaseField(columnName = FIELD_DURATION) long duration;

    public static final String FIELD_ISUPLOADED = "isUploaded";
    public static final String FIELD_LOCALPATH = "localPath";
    public static final String FIELD_FILEEXTENSION = "fileExtension";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_CONTENTMD5 = "contentMd5";
    public static final String FIELD_OSSOBJECTKEY = "ossObjectKey";
    public static final String FIELD_WIDTH = "width";
    public static final String FIELD_HEIGHT = "height";
    public static final String FIELD_FRAMENUMBER = "frameNumber";
    public static final String FIELD_DURATION = "duration";

    /**
     * Only the stored value 1 counts as uploaded, so any other number, such as 2, reads as false.
     */
    boolean isUploaded() {
        return isUploaded == 1;
    }

    void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded ? 1 : 0;
    }

}
