/*
 * A share delegate that adds no step of its own: goShare runs the given action at once, on the
 * calling thread, so the share screen opens right after the save.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcel;

/**
 * Opens the share screen straight away.
 */
public class GoShareDelegate implements IGoShareDelegate {
    public GoShareDelegate() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing. If a field is added, both must change
     * together.
     */
    protected GoShareDelegate(Parcel in) {
    }

    @Override
    public void goShare(Activity activity, Runnable goShareAction) {
        goShareAction.run();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<GoShareDelegate> CREATOR = new Creator<GoShareDelegate>() {
        @Override
        public GoShareDelegate createFromParcel(Parcel source) {
            return new GoShareDelegate(source);
        }

        @Override
        public GoShareDelegate[] newArray(int size) {
            return new GoShareDelegate[size];
        }
    };
}
