/*
 * Multi-fit params with no fields of their own: the parcel holds only BaseParams' fields, and
 * CREATOR rebuilds them through the Parcel constructor.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Params of the multi-fit screen.
 */
public class MultiFitParams extends BaseParams<MultiFitParams> {
    public MultiFitParams() {
    }

    protected MultiFitParams(Parcel in) {
        super(in);
    }

    public static final Creator<MultiFitParams> CREATOR = new Creator<MultiFitParams>() {
        @Override
        public MultiFitParams createFromParcel(Parcel source) {
            return new MultiFitParams(source);
        }

        @Override
        public MultiFitParams[] newArray(int size) {
            return new MultiFitParams[size];
        }
    };
}
