/*
 * Free-form collage params with no fields of their own: the parcel holds just BaseParams' fields,
 * and CREATOR rebuilds them through the Parcel constructor.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Params of the free-form collage screen.
 */
public class FreestyleParams extends BaseParams<FreestyleParams> {
    public FreestyleParams() {
    }

    protected FreestyleParams(Parcel in) {
        super(in);
    }

    public static final Creator<FreestyleParams> CREATOR = new Creator<FreestyleParams>() {
        @Override
        public FreestyleParams createFromParcel(Parcel source) {
            return new FreestyleParams(source);
        }

        @Override
        public FreestyleParams[] newArray(int size) {
            return new FreestyleParams[size];
        }
    };
}
