/*
 * Parcelable record of one media file: type, path, title, size, timestamps, MIME type, display
 * name, duration, dimensions, orientation, sort order and album path, plus a selected flag that
 * setNew also drives. The Parcel constructor reads exactly the sequence writeToParcel writes, so
 * both must change together. ImageGroupEntity holds lists of these, and ShotFile extends it
 * without adding state.
 */
package com.android.recorder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RecorderFile implements Parcelable {


    /**
     * ImageGroupEntity passes this creator to createTypedArrayList, so every element of a
     * parcelled group comes back as a plain RecorderFile, even one written from a subclass.
     */
    public static final Creator<RecorderFile> CREATOR = new Creator<RecorderFile>() {
        @Override
        public RecorderFile createFromParcel(Parcel in) {
            return new RecorderFile(in);
        }

        @Override
        public RecorderFile[] newArray(int size) {
            return new RecorderFile[size];
        }
    };
    private int fileType;
    private long size;
    private long lastModified;
    private boolean selected;

    private String path;
    private String title;
    /**
     * A new instance assumes "image/png" as its MIME type and orientation 1 until these are set.
     */
    private String mimeType = "image/png";
    private String displayName;
    private long duration;
    private int width;
    private int height;
    private int orientation = 1;
    /**
     * Not written to the Parcel, so a rebuilt instance keeps the default 0.
     */
    private int sortOrder = 0;
    private String albumPath;

    public RecorderFile() {
    }

    /**
     * The read order mirrors writeToParcel field for field, and selected arrives as a byte where
     * any non-zero value means true.
     */
    protected RecorderFile(Parcel in) {
        fileType = in.readInt();
        path = in.readString();
        title = in.readString();
        size = in.readLong();
        lastModified = in.readLong();
        selected = in.readByte() != 0;
        mimeType = in.readString();
        displayName = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        albumPath = in.readString();
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Must stay in the same order as the Parcel constructor. selected is written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileType);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeLong(size);
        dest.writeLong(lastModified);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(mimeType);
        dest.writeString(displayName);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeString(albumPath);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The NEW flag: the same flag as selected (isSelected() is true while the file is new). */
    public void setNew(boolean isNew) {
        setSelected(isNew);
    }


    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
