/*
 * Carries the long-image stitch screen's parameters between components as a Parcelable; it adds no
 * fields, so all parceled state is read and written by BaseParams.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Params of the long-image stitch screen.
 */
public class StitchParams extends BaseParams<StitchParams> {
    public StitchParams() {
    }

    /**
     * Hands the whole parcel to BaseParams, because this class has no state of its own to read.
     */
    protected StitchParams(Parcel in) {
        super(in);
    }

    /**
     * Android rebuilds Parcelable objects through a public static CREATOR field, so without it a
     * StitchParams could not be read back from a parcel.
     */
    public static final Creator<StitchParams> CREATOR = new Creator<StitchParams>() {
        @Override
        public StitchParams createFromParcel(Parcel source) {
            return new StitchParams(source);
        }

        @Override
        public StitchParams[] newArray(int size) {
            return new StitchParams[size];
        }
    };
}
