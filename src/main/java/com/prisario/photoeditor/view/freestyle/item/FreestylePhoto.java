/*
 * Describes one placed photo in terms of its matrix, which maps the photo's own box (0..width,
 * 0..height) onto the view. Scale, rotation, mapped sizes, centre, corners, the hit test and
 * drawing are all computed from that matrix each time rather than stored. The filter setters only
 * record choices; they take effect when the caller loads a bitmap again and hands it to setBitmap,
 * and getSignature changes with them so a cached load is not reused. width and height never change
 * after construction, so any later bitmap is stretched into the same local box.
 */
package com.prisario.photoeditor.view.freestyle.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.prisario.photoeditor.entity.Photo;


import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;

/**
 * One photo on a FreeStyleView: the picked Photo, its bitmap (width x height in its own
 * coordinates, fixed by the first bitmap) placed on the view by matrix, its flips, and its
 * filter, adjust and glitch choices, which setBitmap renders over each newly loaded bitmap.
 */
public class FreestylePhoto {
    private final Context context;
    private final Photo photo;
    private final int width;
    private final int height;
    private final int minSize;
    private final int maxSize;
    private final Matrix matrix = new Matrix();
    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when the matrix scales or rotates it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Scratch array shared by getScale and getRotateDegrees so those calls allocate nothing.
     */
    private final float[] values = new float[9];
    /**
     * Returned by getBoundPoints and overwritten on every call; callers that keep the corners
     * should use copyBoundPoints with their own array.
     */
    private final float[] boundPoints = new float[8];
    private Bitmap bitmap;
    private boolean flipHorizontal;
    /**
     * Flips are only stored here; draw and the geometry queries do not read them.
     */
    private boolean flipVertical;
    private float lastScale = 1f;
    private Filter filter;
    private int filterPosition;
    private AdjustFilter adjustFilter;
    private Filter glitchFilter;

    public FreestylePhoto(Context context, Bitmap bitmap, Photo photo) {
        // The application context is kept so that a photo held for a long time does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.photo = photo;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // A photo may shrink until its shorter side is 48dp and grow until its longer side is
        // twice the longer screen side.
        this.minSize = DimenUtils.dp2px(context, 48);
        // Worked example: a 1080 x 2340 screen gives maxSize 2 * 2340 = 4680 px.
        this.maxSize = 2 * Math.max(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getData() {
        return photo.getData();
    }

    /** The file the bitmap is loaded from: the edited copy when there is one. */
    public String getPath() {
        return photo.getRealPath();
    }

    public String getImagePath() {
        return photo.getImagePath();
    }

    public String getSource() {
        return getPath();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        // Copies the values, so the caller may reuse its Matrix afterwards. getMatrix, by
        // contrast, returns the live matrix, so changing what it returns moves the photo.
        this.matrix.set(matrix);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Takes a newly loaded bitmap and renders the filter, adjust and glitch choices over it with
     * GPUImage (blocking on the GL thread, so callers run it in the background).
     */
    public void setBitmap(Bitmap bitmap) {
        Bitmap rendered = Filter.render(context, bitmap, filter, adjustFilter, glitchFilter);
        // When render returns null, the unfiltered bitmap is kept rather than a null one.
        this.bitmap = rendered != null ? rendered : bitmap;
    }

    /** Tells Glide's cache apart the loads of one file under different filter choices. */
    public Key getSignature() {
        // System.identityHashCode(null) is 0, so "/a.jpg" with no choices gives "/a.jpg|0|0|0".
        // Keys follow object identity, so a new Filter object changes the key even if its settings
        // are the same.
        return new ObjectKey(getPath() + "|" + System.identityHashCode(filter) + "|"
                + System.identityHashCode(adjustFilter) + "|" + System.identityHashCode(glitchFilter));
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    /**
     * Returns the same stored position as getFilterPosition.
     */
    public int getFilterSetPosition() {
        return filterPosition;
    }

    public void setFilter(Context context, Filter filter, int position) {
        // Only stores the choice; nothing is re-rendered until the next setBitmap.
        this.filter = filter;
        this.filterPosition = position;
    }

    public Filter getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(Context context, AdjustFilter adjustFilter) {
        this.adjustFilter = adjustFilter;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public void setGlitchFilter(Context context, Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public float getLastScale() {
        return lastScale;
    }

    public void setLastScale(float lastScale) {
        this.lastScale = lastScale;
    }

    public int getMinSize() {
        return minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /** Longer side on the view. */
    public float getCurrentMaxSize() {
        return Math.max(getMappedWidth(), getMappedHeight());
    }

    /** Shorter side on the view. */
    public float getCurrentMinSize() {
        return Math.min(getMappedWidth(), getMappedHeight());
    }

    public float getScale() {
        matrix.getValues(values);
        // For a uniform scale s rotated by θ, the first column is (s cos θ, s sin θ), so its
        // length is s. Example: scale 2 at 90° gives (0, 2), and hypot returns 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Rotation in degrees, -180..180. */
    public float getRotateDegrees() {
        matrix.getValues(values);
        // Uses the same column as getScale: (0, 2) gives atan2(2, 0) = 90°.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    public float getMappedWidth() {
        // This is the true side length on the view, so it does not change with rotation. It is not
        // the axis-aligned width of a rotated photo.
        return width * getScale();
    }

    public float getMappedHeight() {
        return height * getScale();
    }

    /** Centre in the photo's own coordinates. */
    public void getLocalCenter(PointF out) {
        out.set(width / 2f, height / 2f);
    }

    /** Centre on the view. */
    public void getMappedCenter(PointF out) {
        float[] point = {width / 2f, height / 2f};
        // Maps the local centre in place; a new array is allocated on each call.
        matrix.mapPoints(point);
        out.set(point[0], point[1]);
    }

    public PointF getCenterPoint() {
        PointF point = new PointF();
        getMappedCenter(point);
        return point;
    }

    /** The four corners on the view: top-left, top-right, bottom-left, bottom-right, x before y. */
    public float[] getBoundPoints() {
        copyBoundPoints(boundPoints);
        return boundPoints;
    }

    public void copyBoundPoints(float[] dst) {
        // Corners are listed in local coordinates, in the order top-left, top-right, bottom-left,
        // bottom-right, and then mapped in place.
        dst[0] = 0;
        dst[1] = 0;
        dst[2] = width;
        dst[3] = 0;
        dst[4] = 0;
        dst[5] = height;
        dst[6] = width;
        dst[7] = height;
        matrix.mapPoints(dst);
    }

    /** Whether the view point (x, y) falls on the photo. */
    public boolean contains(float x, float y) {
        // Mapping the touch back into the photo's own box tests a rotated photo against its real
        // shape rather than its bounding box. A new Matrix is made on each call.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            // A singular matrix, such as scale 0, cannot be inverted, so such a photo is never
            // hit.
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
    }

    /** Draws the bitmap through matrix, skipping a photo wholly outside the w x h canvas. */
    public void draw(Canvas canvas, int w, int h) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // mapRect returns the axis-aligned bounds of the rotated photo, so the cull test below is
        // conservative.
        RectF bound = new RectF(0, 0, width, height);
        matrix.mapRect(bound);
        // RectF.intersects uses strict comparisons, so a photo that only touches a canvas edge is
        // skipped.
        if (!bound.intersects(0, 0, w, h)) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        // With a null source rect the whole bitmap is stretched into the local box. A rendered
        // bitmap of another pixel size therefore still covers exactly the same place.
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), paint);
        canvas.restore();
    }
}
