/*
 * Picker params that are Parcelable but not a BaseParams. They share BaseParams' intent extra key,
 * so a screen reads either kind under one name. They carry only the counts, the mode and the
 * selection listener, parceled in that order.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.manager.IPhotoSelectListener;

/**
 * How the photo picker runs: how many photos must and may be picked (0 or less: no bound), its mode (which the listener
 * receives; 6 picks one photo and returns it to the caller), and the listener told of the choice.
 */
public class PhotoSelectParams implements Parcelable {
    public static final String EXTRA_PARAMS = BaseParams.EXTRA_PARAMS;
    /** The mode that returns one photo to the caller under "key_selected_photo". */
    public static final int MODE_PICK_ONE = 6;

    /**
     * Defaults to 1, so a picker opened without setMinCount needs at least one photo.
     */
    private int minCount = 1;
    /**
     * Defaults to -1, which under the class's rule (0 or less) means no upper bound.
     */
    private int maxCount = -1;
    /**
     * Defaults to 0; MODE_PICK_ONE is the only value named here.
     */
    private int mode;
    private IPhotoSelectListener listener;

    public PhotoSelectParams() {
    }

    /**
     * Reads in writeToParcel's order, and the listener's class is found through this class's
     * loader.
     */
    protected PhotoSelectParams(Parcel in) {
        minCount = in.readInt();
        maxCount = in.readInt();
        mode = in.readInt();
        listener = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minCount);
        dest.writeInt(maxCount);
        dest.writeInt(mode);
        dest.writeParcelable(listener, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PhotoSelectParams setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    public int getMinCount() {
        return minCount;
    }

    public PhotoSelectParams setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public PhotoSelectParams setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public PhotoSelectParams setListener(IPhotoSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public IPhotoSelectListener getListener() {
        return listener;
    }

    public static final Creator<PhotoSelectParams> CREATOR = new Creator<PhotoSelectParams>() {
        @Override
        public PhotoSelectParams createFromParcel(Parcel source) {
            return new PhotoSelectParams(source);
        }

        @Override
        public PhotoSelectParams[] newArray(int size) {
            return new PhotoSelectParams[size];
        }
    };
}
