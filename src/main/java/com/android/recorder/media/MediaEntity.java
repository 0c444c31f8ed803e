/*
 * Metadata holder for a single media item, with dimensions, duration, dates and trim settings.
 * Identity rests on path together with mediaId, and equals and hashCode both use only those two.
 * CREATOR rebuilds an entity from a Parcel by reading the id and then the path, leaving every
 * other field at its default.
 */
package com.android.recorder.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MediaEntity implements Serializable, Cloneable {

    private int mediaId;
    private String title;
    private String path;
    private int width;
    private int height;
    private long duration;
    /**
     * The size is kept as a String, not as a number.
     */
    private String size;
    private String mimeType;
    private long dateTaken;
    private long dateAdded;
    private long dateModified;
    private boolean trimMode;
    private String trimPath;
    private long trimDuration;

    public MediaEntity() {
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrimDuration(long trimDuration) {
        this.trimDuration = trimDuration;
    }

    public void setTrimMode(boolean trimMode) {
        this.trimMode = trimMode;
    }

    public void setTrimPath(String trimPath) {
        this.trimPath = trimPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Shallow copy through Object.clone, so string fields are shared with the copy. Returns null
     * if super.clone throws.
     */
    public Object clone() {
        MediaEntity mediaEntity = null;
        try {
            mediaEntity = (MediaEntity) super.clone();
        } catch (Exception unused) {
        }
        return mediaEntity;
    }

    public long getDateModified() {
        return this.dateModified;
    }

    /**
     * Equal only for the same class, a non-null path on both sides, equal paths and equal ids. Two
     * distinct entities with null paths are never equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (MediaEntity.class != obj.getClass()) {
            return false;
        }
        if (this.path == null) {
            return false;
        }
        MediaEntity mediaEntity = (MediaEntity) obj;
        if (mediaEntity.getPath() == null || !this.path.equals(mediaEntity.getPath()) || this.mediaId != mediaEntity.getMediaId()) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // A null path contributes 0. For example, path null and id 7 give 7.
        return (this.path == null ? 0 : this.path.hashCode()) * 31 + this.mediaId;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getHeight() {
        return this.height;
    }

    public int getMediaId() {
        return this.mediaId;
    }

    public String getPath() {
        return this.path;
    }

    public String getSize() {
        return this.size;
    }

    public long getTrimDuration() {
        return this.trimDuration;
    }

    public String getTrimPath() {
        return this.trimPath;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isTrimMode() {
        return this.trimMode;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String toString() {
        // Prints every field, including path and trim state.
        return "MediaEntity{id=" + this.mediaId + ", title='" + this.title + '\'' + ", path='" + this.path + '\'' + ", width=" + this.width + ", height=" + this.height + ", duration=" + this.duration + ", size='" + this.size + '\'' + ", mimeType='" + this.mimeType + '\'' + ", dateTaken=" + this.dateTaken + ", dateAdd=" + this.dateAdded + ", dateModify=" + this.dateModified + ", trimMode=" + this.trimMode + ", trimPath=" + this.trimPath + ", trimDuration=" + this.trimDuration + '}';
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The id must be written as an int before the path string, because that is the order it is
     * read back in.
     */
    public static final Parcelable.Creator<MediaEntity> CREATOR = new Parcelable.Creator<MediaEntity>() {
        public MediaEntity createFromParcel(Parcel parcel) {
            MediaEntity mediaEntity = new MediaEntity();
            mediaEntity.setMediaId(parcel.readInt());
            mediaEntity.setPath(parcel.readString());
            return mediaEntity;
        }

        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };
}
