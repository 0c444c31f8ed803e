/*
 * Implements the photo editor's go-home hook as a Parcelable with no state, so it can be put into
 * editor params and rebuilt from a Parcel. goHome runs the caller's Runnable and then opens the
 * Screenshot page through ActivityLauncher.
 */
package com.android.recorder.model.listener;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.recorder.settings.ActivityLauncher;
import com.prisario.photoeditor.manager.IGoHomeDelegate;

public class GoHomeDelegate implements IGoHomeDelegate {
    @Override
    public void goHome(Activity activity, Runnable runnable) {
        // The Runnable runs before the page opens; the activity argument is not used.
        runnable.run();
        ActivityLauncher.openPageFromShortcut("Screenshot");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public GoHomeDelegate() {
    }

    protected GoHomeDelegate(Parcel in) {
    }

    public static final Parcelable.Creator<GoHomeDelegate> CREATOR = new Parcelable.Creator<GoHomeDelegate>() {
        @Override
        public GoHomeDelegate createFromParcel(Parcel source) {
            return new GoHomeDelegate(source);
        }

        @Override
        public GoHomeDelegate[] newArray(int size) {
            return new GoHomeDelegate[size];
        }
    };
}
