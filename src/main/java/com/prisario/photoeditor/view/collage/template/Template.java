/*
 * Holds a template as parsed by TemplateHelper and passes it through a Parcel. The Parcel
 * constructor reads name, thumb path, shape path, cells and shapes in the order writeToParcel
 * writes them. getAmount is the cell count, which TemplateHelper uses to sort and filter.
 */
package com.prisario.photoeditor.view.collage.template;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One collage layout from the asset templates: a cell for each photo, as fractions (0..1) of the
 * collage, and optional shapes drawn over them. Two templates are equal when their names are.
 */
public class Template implements Parcelable {
    private final String name;
    private final String thumbPath;
    private final String shapePath;
    private final List<RectF> cells;
    private final List<ShapeInfo> shapes;

    public Template(String name, String thumbPath, String shapePath, List<RectF> cells, List<ShapeInfo> shapes) {
        this.name = name;
        this.thumbPath = thumbPath;
        this.shapePath = shapePath;
        this.cells = cells;
        this.shapes = shapes;
    }

    protected Template(Parcel in) {
        name = in.readString();
        thumbPath = in.readString();
        shapePath = in.readString();
        // Lists written by writeTypedList are rebuilt with each type's CREATOR; a list written as
        // null comes back as null.
        cells = in.createTypedArrayList(RectF.CREATOR);
        shapes = in.createTypedArrayList(ShapeInfo.CREATOR);
    }

    public String getName() {
        return name;
    }

    /** The number of photos the template holds. */
    public int getAmount() {
        // Example: cells (0, 0, 0.5, 1) and (0.5, 0, 1, 1) give 2.
        return cells.size();
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getShapePath() {
        return shapePath;
    }

    public List<RectF> getCells() {
        return cells;
    }

    public List<ShapeInfo> getShapes() {
        // A null list yields a new empty list on each call, so adding to the result stores
        // nothing.
        return shapes == null ? new ArrayList<ShapeInfo>() : shapes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Template)) {
            return false;
        }
        // Only the name counts, so two templates with one name but different cells are equal;
        // hashCode also uses the name, so sets and maps agree with equals.
        return name.equals(((Template) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(thumbPath);
        dest.writeString(shapePath);
        dest.writeTypedList(cells);
        dest.writeTypedList(shapes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
