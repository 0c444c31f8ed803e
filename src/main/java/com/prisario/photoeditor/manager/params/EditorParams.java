/*
 * Single-photo editor params: BaseParams' fields first, then the photo as a path or a uri, a
 * resource file path, a type and a text. Nothing here checks that one of path and uri is set, or
 * that the two agree.
 */
package com.prisario.photoeditor.manager.params;

import android.net.Uri;
import android.os.Parcel;

/**
 * Params of the single-photo editor: the photo by path or by content uri, and optionally a file
 * (a resource) to apply, or a text of a given type.
 */
public class EditorParams extends BaseParams<EditorParams> {
    private String photoPath;
    private Uri uri;
    private String filePath;
    /**
     * Stays 0 when never set, and that 0 is parceled like any other value.
     */
    private int type;
    private String text;

    public EditorParams() {
    }

    /**
     * The order must mirror writeToParcel: path, uri, file path, type, text. The uri travels as a
     * Parcelable and may be null.
     */
    protected EditorParams(Parcel in) {
        super(in);
        photoPath = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        filePath = in.readString();
        type = in.readInt();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(photoPath);
        dest.writeParcelable(uri, flags);
        dest.writeString(filePath);
        dest.writeInt(type);
        dest.writeString(text);
    }

    public EditorParams setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
        return this;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public EditorParams setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public EditorParams setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public EditorParams setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    public EditorParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public static final Creator<EditorParams> CREATOR = new Creator<EditorParams>() {
        @Override
        public EditorParams createFromParcel(Parcel source) {
            return new EditorParams(source);
        }

        @Override
        public EditorParams[] newArray(int size) {
            return new EditorParams[size];
        }
    };
}
