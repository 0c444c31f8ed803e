/*
 * Each cell pairs a fixed template fraction with a pixel rect and a clip path, plus the photo and
 * its transform state. CollageView creates the cells and calls layout after every size or spacing
 * change. It calls setRect during a template animation and translate or zoom during drags. draw
 * then builds one matrix from that state. The cell uses its owner's context for ShapePaths and its
 * owner's cell list in applyToAll.
 */
package com.prisario.photoeditor.view.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.utils.ShapePaths;

/**
 * One cell of the collage: where it sits (a template fraction mapped to view pixels), the photo
 * in it, and how that photo is moved, rotated and flipped inside the cell.
 */
public class CollageLayout {
    private final CollageView owner;
    private final int index;
    /**
     * Template fractions in 0..1, kept as given; layout maps them to pixels each time without
     * changing them.
     */
    private final RectF cell;
    /**
     * Pixel bounds from layout or setRect; contains and draw read them, and the owner's border and
     * selection strokes follow the path built from them.
     */
    private final RectF rect = new RectF();
    /**
     * Rounded outline of rect, used to clip the photo and stroked for the border and the
     * selection.
     */
    private final Path path = new Path();
    private final Matrix drawMatrix = new Matrix();
    private CollagePhoto photo;
    /**
     * Drag offset in pixels of the photo centre from the cell centre.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Zoom on top of the cover fit; zoom keeps it at 1 or more, so with no offset the photo still
     * fills the cell.
     */
    private float scale = 1f;
    /**
     * Free angle in degrees, added to quarterTurns times 90 when drawing.
     */
    private float rotation;
    /**
     * Stays in 0..3; odd values turn the photo sideways for the fit in draw.
     */
    private int quarterTurns;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean border = true;

    CollageLayout(CollageView owner, int index, RectF cell) {
        this.owner = owner;
        this.index = index;
        this.cell = cell;
    }

    /** The cell's place in the template; -1 for the background between the cells. */
    public int getIndex() {
        return index;
    }

    public RectF getCell() {
        return cell;
    }

    public RectF getRect() {
        return rect;
    }

    public Path getPath() {
        return path;
    }

    public CollagePhoto getPhoto() {
        return photo;
    }

    void setPhoto(CollagePhoto photo) {
        // A new photo starts centred and unzoomed; rotation, flips and border stay with the cell,
        // not the photo.
        this.photo = photo;
        offsetX = 0;
        offsetY = 0;
        scale = 1f;
    }

    /**
     * Maps the cell fraction into a width x height area: padding is kept from the outer edges and
     * half of space from each edge shared with another cell; radius rounds the corners.
     */
    void layout(int width, int height, float padding, float space, float radius) {
        // Example: a 1000x1000 view, padding 20, space 10 and cell (0, 0, 0.5, 1) give inner size
        // 960 and half 5. That yields left 20, top 20, right 20+480-5 = 495 and bottom 980, since
        // only the right edge is shared.
        float innerWidth = width - 2 * padding;
        float innerHeight = height - 2 * padding;
        float half = space / 2;
        rect.set(padding + cell.left * innerWidth + (cell.left > 0 ? half : 0),
                padding + cell.top * innerHeight + (cell.top > 0 ? half : 0),
                padding + cell.right * innerWidth - (cell.right < 1 ? half : 0),
                padding + cell.bottom * innerHeight - (cell.bottom < 1 ? half : 0));
        // Reset first because addPath appends; without it each layout would stack another outline
        // into the clip.
        path.reset();
        path.addPath(ShapePaths.createPath(owner.getContext(), ShapePaths.RECT, rect, radius));
    }

    /** Puts the cell at the given place on its way to where layout put it, for the animation. */
    void setRect(RectF place, float radius) {
        // Copies the values, so the caller may reuse place for the next cell and frame.
        rect.set(place);
        path.reset();
        path.addPath(ShapePaths.createPath(owner.getContext(), ShapePaths.RECT, rect, radius));
    }

    public boolean contains(float x, float y) {
        return rect.contains(x, y);
    }

    void translate(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
    }

    void zoom(float factor) {
        // Example: scale 1.2 pinched by 0.5 gives 0.6, which is raised to 1.
        scale = Math.max(1f, scale * factor);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void resetRotation() {
        rotation = 0;
    }

    public void rotateLeft() {
        // Adding 3 is one turn back without going negative: 0 becomes 3, 3 becomes 2.
        quarterTurns = (quarterTurns + 3) % 4;
    }

    public void rotateRight() {
        quarterTurns = (quarterTurns + 1) % 4;
    }

    public void rotateQuarter() {
        rotateRight();
    }

    public int getQuarterTurns() {
        return quarterTurns;
    }

    public void flipHorizontal() {
        flipHorizontal = !flipHorizontal;
    }

    public void flipVertical() {
        flipVertical = !flipVertical;
    }

    public void mirrorHorizontal() {
        flipHorizontal();
    }

    public void mirrorVertical() {
        flipVertical();
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    /** Turns the collage border on or off for this cell alone. */
    public void switchBorder() {
        border = !border;
    }

    public boolean hasBorder() {
        return border;
    }

    /** Gives every cell this cell's rotation, flips and border choice. */
    public void applyToAll() {
        // Includes this cell itself; photo offsets and zoom are not copied, so each photo keeps
        // its own placement.
        for (CollageLayout layout : owner.getCollageLayouts()) {
            layout.rotation = rotation;
            layout.quarterTurns = quarterTurns;
            layout.flipHorizontal = flipHorizontal;
            layout.flipVertical = flipVertical;
            layout.border = border;
        }
    }

    /** Handles for dragging the top and bottom edges show when one of them is shared. */
    public boolean showVerticalHandles() {
        // Example: cell (0, 0, 1, 0.5) has a bottom below 1, so true; a full cell (0, 0, 1, 1)
        // gives false.
        return cell.top > 0 || cell.bottom < 1;
    }

    public boolean showHorizontalHandles() {
        return cell.left > 0 || cell.right < 1;
    }

    public boolean showZoomLines() {
        return photo != null;
    }

    /**
     * Draws the photo clipped to the cell, centre-cropped, then moved, zoomed, turned and flipped
     * about the cell centre.
     */
    void draw(Canvas canvas, Paint bitmapPaint) {
        // Nothing is drawn when the cell is empty, the photo has no bitmap, or layout has given no
        // area.
        Bitmap bitmap = photo == null ? null : photo.getBitmap();
        if (bitmap == null || rect.isEmpty()) {
            return;
        }
        // After an odd number of quarter turns the bitmap's width spans the cell's height, so the
        // sides swap for the fit.
        boolean sideways = quarterTurns % 2 == 1;
        float bw = sideways ? bitmap.getHeight() : bitmap.getWidth();
        float bh = sideways ? bitmap.getWidth() : bitmap.getHeight();
        // The larger ratio covers the cell and the clip crops the rest. Example: a 400x300 bitmap
        // with one quarter turn in a 200x200 cell has sides 300x400. The fit is max(0.667, 0.5) =
        // 0.667, so the turned photo is 200x267 and its top and bottom are cut.
        float fit = Math.max(rect.width() / bw, rect.height() / bh) * scale;
        drawMatrix.reset();
        // Order matters: the bitmap is centred on the origin so the turn and the scale act about
        // its middle, then it moves to the cell centre plus the drag offset. Flips are negative
        // scales applied after the turn, so they mirror along the screen axes.
        drawMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        drawMatrix.postRotate(quarterTurns * 90 + rotation);
        drawMatrix.postScale(flipHorizontal ? -fit : fit, flipVertical ? -fit : fit);
        drawMatrix.postTranslate(rect.centerX() + offsetX, rect.centerY() + offsetY);
        // save and restore limit the clip to this cell, so later cells and the strokes are not cut
        // by it.
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
        canvas.restore();
    }
}
