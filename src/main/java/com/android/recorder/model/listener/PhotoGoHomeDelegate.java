/*
 * Stateless Parcelable go-home hook for the photo editor. Unlike GoHomeDelegate, goHome only opens
 * the Screenshot page through ActivityLauncher, without running the passed Runnable or using the
 * activity.
 */
package com.android.recorder.model.listener;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.recorder.settings.ActivityLauncher;
import com.prisario.photoeditor.manager.IGoHomeDelegate;

public class PhotoGoHomeDelegate implements IGoHomeDelegate {
    @Override
    public void goHome(Activity activity, Runnable runnable) {
        ActivityLauncher.openPageFromShortcut("Screenshot");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written because there are no fields, and the Parcel constructor reads nothing in
     * turn, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public PhotoGoHomeDelegate() {
    }

    protected PhotoGoHomeDelegate(Parcel in) {
    }

    public static final Parcelable.Creator<PhotoGoHomeDelegate> CREATOR = new Parcelable.Creator<PhotoGoHomeDelegate>() {
        @Override
        public PhotoGoHomeDelegate createFromParcel(Parcel source) {
            return new PhotoGoHomeDelegate(source);
        }

        @Override
        public PhotoGoHomeDelegate[] newArray(int size) {
            return new PhotoGoHomeDelegate[size];
        }
    };
}
