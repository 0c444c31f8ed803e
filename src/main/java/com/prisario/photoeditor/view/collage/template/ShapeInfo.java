/*
 * Immutable value for one template shape that can travel in a Parcel. The Parcel constructor reads
 * type, colour and rect in the order writeToParcel writes them, so the two must change together.
 */
package com.prisario.photoeditor.view.collage.template;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filled shape a template draws over its cells: the ShapePaths type, a colour string that
 * Color.parseColor reads, and its bounds as fractions of the collage.
 */
public class ShapeInfo implements Parcelable {
    private final int type;
    private final String color;
    private final RectF rect;

    public ShapeInfo(int type, String color, RectF rect) {
        this.type = type;
        this.color = color;
        this.rect = rect;
    }

    protected ShapeInfo(Parcel in) {
        type = in.readInt();
        color = in.readString();
        // Uses RectF's class loader to rebuild the rect written by writeParcelable below.
        rect = in.readParcelable(RectF.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public RectF getRect() {
        return rect;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(color);
        dest.writeParcelable(rect, flags);
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so the flags are 0.
        return 0;
    }

    /**
     * Rebuilds ShapeInfo objects from a Parcel; Template's Parcel constructor reads its shape list
     * through it.
     */
    public static final Creator<ShapeInfo> CREATOR = new Creator<ShapeInfo>() {
        @Override
        public ShapeInfo createFromParcel(Parcel in) {
            return new ShapeInfo(in);
        }

        @Override
        public ShapeInfo[] newArray(int size) {
            return new ShapeInfo[size];
        }
    };
}
