/*
 * Share screen params, Parcelable on their own rather than through BaseParams, though under the
 * same extra key. They carry the saved paths, the title and the go-home delegate, written and read
 * in that order.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.manager.IGoHomeDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * What the share screen shows: the saved images' paths and a title (null: the default title),
 * and the go-home hook of the tool that saved them (null: no home action).
 */
public class ShareParams implements Parcelable {
    public static final String EXTRA_PARAMS = BaseParams.EXTRA_PARAMS;

    private ArrayList<String> paths;
    private String title;
    private IGoHomeDelegate goHomeDelegate;

    public ShareParams() {
    }

    protected ShareParams(Parcel in) {
        // A null list written by writeStringList comes back null, not empty.
        paths = in.createStringArrayList();
        title = in.readString();
        // The delegate's class is found through the interface's class loader.
        goHomeDelegate = in.readParcelable(IGoHomeDelegate.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(paths);
        dest.writeString(title);
        dest.writeParcelable(goHomeDelegate, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ShareParams setPaths(List<String> paths) {
        // Copies the list, so the caller's later changes do not reach the params; getPaths returns
        // the stored copy, so changes made through it do.
        this.paths = paths == null ? null : new ArrayList<>(paths);
        return this;
    }

    public List<String> getPaths() {
        return paths;
    }

    public ShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareParams setGoHomeDelegate(IGoHomeDelegate goHomeDelegate) {
        this.goHomeDelegate = goHomeDelegate;
        return this;
    }

    public IGoHomeDelegate getGoHomeDelegate() {
        return goHomeDelegate;
    }

    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel source) {
            return new ShareParams(source);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };
}
