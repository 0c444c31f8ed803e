/*
 * Parcelable description of a media album or bucket: ids, name, item count, cover and album paths,
 * dimensions, time range, sort keys and flags. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so any field that is added or moved must change in both.
 * Equality by bucket id plus album path applies only when both sides have a non-empty album path,
 * and otherwise falls back to identity.
 */
package com.android.recorder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GroupEntity implements Parcelable {


    /**
     * Parcel uses this to rebuild instances, and createFromParcel delegates to the protected
     * constructor.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    private int albumType = 0;
    private int groupId;
    private int bucketId;
    private String bucketName;
    private int count;
    private String thumbnailPath;
    private String path;
    private int orientation;
    private long lastModify;
    private boolean selected;
    private long size;
    private String albumPath;
    private long endTime;
    private long startTime;
    /**
     * 9999 is the default for both sort keys on a new instance, and the Parcel constructor
     * overwrites it with the stored value.
     */
    private int sort = 9999;
    private int sortOrder = 9999;
    private int width;

    private int height;
    private boolean flagged;
    public GroupEntity() {
    }

    /**
     * The read order mirrors writeToParcel, and booleans arrive as a byte where any non-zero value
     * means true.
     */
    protected GroupEntity(Parcel in) {
        groupId = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        count = in.readInt();
        width = in.readInt();
        height = in.readInt();
        path = in.readString();
        thumbnailPath = in.readString();
        orientation = in.readInt();
        lastModify = in.readLong();
        selected = in.readByte() != 0;
        size = in.readLong();
        albumPath = in.readString();
        endTime = in.readLong();
        startTime = in.readLong();
        sort = in.readInt();
        sortOrder = in.readInt();
        albumType = in.readInt();
        flagged = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        GroupEntity that = (GroupEntity) obj;
        // Example: two different objects with bucketId 5 and the same albumPath compare equal. If
        // either path is null or empty, Object.equals is used, so only the same instance matches.
        if (!TextUtils.isEmpty(albumPath)
                && !TextUtils.isEmpty(that.albumPath)) {

            return bucketId == that.bucketId
                    && albumPath.equals(that.albumPath);
        }
        return super.equals(obj);
    }


    @Override
    public String toString() {
        return "GroupEntity{" +
                "id=" + groupId +
                ", bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", count=" + count +
                ", path='" + path + '\'' +
                ", orientation=" + orientation +
                ", lastModify=" + lastModify +
                ", isSelected=" + selected +
                ", size=" + size +
                ", albumPath='" + albumPath + '\'' +
                ", sort=" + sort +
                ", albumType=" + albumType +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                '}';
    }

    /**
     * Must stay in step with the Parcel constructor. selected and flagged are written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(count);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeInt(orientation);
        dest.writeLong(lastModify);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(size);
        dest.writeString(albumPath);
        dest.writeLong(endTime);
        dest.writeLong(startTime);
        dest.writeInt(sort);
        dest.writeInt(sortOrder);
        dest.writeInt(albumType);
        dest.writeByte((byte) (flagged ? 1 : 0));
    }
}
