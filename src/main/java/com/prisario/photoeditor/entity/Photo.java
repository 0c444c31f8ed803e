/*
 * Describes one image from MediaStore and carries it between screens as a Parcelable. data is the
 * file as MediaStore reports it; realPath is set later when an edited copy exists, and getRealPath
 * and getImagePath return that copy in place of data. Equality and hashing use only data, so a
 * photo keeps its identity in a selection after it has been edited. The Parcel constructor and
 * writeToParcel copy every field in the same order.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One image from MediaStore. data is the file path; realPath is the path of an edited copy that
 * stands in for the original once set. Two photos are equal when their paths are.
 */
public class Photo implements Parcelable {
    private long id;
    private String data;
    private String realPath;
    private long bucketId;
    private String bucketDisplayName;
    private long dateTaken;
    private String mimeType;
    private int width;
    private int height;

    public Photo() {
    }

    /**
     * realPath stays null here, so getRealPath returns data until setRealPath is called.
     */
    public Photo(long id, String data, long bucketId, String bucketDisplayName, long dateTaken, String mimeType, int width, int height) {
        this.id = id;
        this.data = data;
        this.bucketId = bucketId;
        this.bucketDisplayName = bucketDisplayName;
        this.dateTaken = dateTaken;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    /**
     * The read order must match writeToParcel exactly, including realPath, which is written even
     * when it is null.
     */
    protected Photo(Parcel in) {
        id = in.readLong();
        data = in.readString();
        realPath = in.readString();
        bucketId = in.readLong();
        bucketDisplayName = in.readString();
        dateTaken = in.readLong();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(data);
        dest.writeString(realPath);
        dest.writeLong(bucketId);
        dest.writeString(bucketDisplayName);
        dest.writeLong(dateTaken);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The edited copy when there is one, otherwise the original file.
     */
    public String getRealPath() {
        // For example, with data "/a.jpg" and no edit this returns "/a.jpg"; after
        // setRealPath("/b.jpg") it returns "/b.jpg".
        return realPath == null ? data : realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getImagePath() {
        return getRealPath();
    }

    /**
     * Returns this instance itself, so code that asks a holder for its Photo also works when
     * handed a Photo directly.
     */
    public Photo getPhoto() {
        return this;
    }

    public long getBucketId() {
        return bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Only data counts, not realPath, so a photo and its edited self stay equal and a selection
     * set keeps one entry for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;
        return Objects.equals(data, ((Photo) o).data);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data);
    }
}
