/*
 * Describes one font that can be listed, downloaded and unpacked, and carries it between screens
 * as a Parcelable. The list code fills it through the setters, and writeToParcel and the Parcel
 * constructor copy the fields in one fixed order. Equality and hashing use only downloadPath, so a
 * font fetched twice or read back from a Parcel matches its list entry in collections.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A font from the shop's font list (language "Local" for a bundled one): its preview size and
 * thumb, and where it is downloaded from, saved to and unzipped to. Fonts are equal when their
 * download paths are.
 */
public class FontEntity implements Parcelable {
    private String language;
    private String thumbPath;
    private int width;
    private int height;
    private String downloadPath;
    private String savePath;
    private String unzipPath;
    private int sort;

    public FontEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected FontEntity(Parcel in) {
        language = in.readString();
        thumbPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        downloadPath = in.readString();
        savePath = in.readString();
        unzipPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
        dest.writeString(thumbPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(downloadPath);
        dest.writeString(savePath);
        dest.writeString(unzipPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds a FontEntity from a Parcel through this static field, which must be named
     * CREATOR.
     */
    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            return new FontEntity(in);
        }

        @Override
        public FontEntity[] newArray(int size) {
            return new FontEntity[size];
        }
    };

    public String getLanguage() {
        return language;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    /**
     * Only downloadPath decides equality, so two entries with the same path but different thumbs
     * or sizes count as one font; two entries with null paths are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FontEntity)) return false;
        return Objects.equals(downloadPath, ((FontEntity) o).downloadPath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(downloadPath);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
