/*
 * Stateless Parcelable save hook handed to the photo editor: when photos are saved, their file
 * paths are passed on to MediaStoreHelper.addFiles.
 */
package com.android.recorder.model.listener;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.recorder.database.MediaStoreHelper;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.lb.library.AppContext;

import java.util.List;

public class PhotoSaveListener implements IPhotoSaveListener {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public PhotoSaveListener() {
    }

    protected PhotoSaveListener(Parcel in) {
    }

    @Override
    public void onPhotosSaved(List<String> list) {
        // Uses the application context from AppContext because the listener holds no activity or
        // context of its own, including after being rebuilt from a Parcel.
        MediaStoreHelper.getInstance().addFiles(AppContext.getInstance().getContext(), list);
    }

    public static final Parcelable.Creator<PhotoSaveListener> CREATOR = new Parcelable.Creator<PhotoSaveListener>() {
        @Override
        public PhotoSaveListener createFromParcel(Parcel source) {
            return new PhotoSaveListener(source);
        }

        @Override
        public PhotoSaveListener[] newArray(int size) {
            return new PhotoSaveListener[size];
        }
    };
}
