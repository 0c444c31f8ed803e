/*
 * Draws a mirrored photo. setBitmap and setLayout store their input and invalidate the view. Both
 * onDraw and exportBitmap go through drawMirror with the view's own size, so an export matches the
 * screen, only scaled. Each piece is drawn as the full cover-scaled photo, clipped to the piece's
 * box. Flips are applied about the piece's centre and the result is shifted into place. The
 * overlay is drawn last, outside the rotation.
 */
package com.prisario.photoeditor.view.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.view.mirror.model.MirrorLayout;

/**
 * Shows a photo as a mirror layout. The layout splits the view into getNumber() pieces: two side
 * by side (orientation 0) or one above the other (orientation 1), or four as a 2x2 grid. Every
 * piece shows the same part of the photo (the part that would fill the first piece), turned over
 * as its code says (getOne()..getFour(): 0 as is, 1 left-right, 2 top-bottom, 3 both). A 3D layout
 * turns the whole picture by getRotate() degrees and draws its overlay bitmap over it.
 */
public class MirrorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Bitmap overlay;
    private MirrorLayout layout;

    public MirrorView(Context context) {
        super(context);
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Shows layout, with overlay (may be null) drawn over the mirrored photo.
     */
    public void setLayout(Bitmap overlay, MirrorLayout layout) {
        this.overlay = overlay;
        this.layout = layout;
        invalidate();
    }

    /**
     * The picture as the view shows it, drawn scaled by sx, sy into a width x height bitmap.
     */
    public Bitmap exportBitmap(float sx, float sy, int width, int height) {
        // Worked example: a 1000 x 1000 view exported with sx = sy = 2 fills a 2000 x 2000 bitmap.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(sx, sy);
        // Uses the current view size. Before layout that size is 0, drawMirror draws nothing, and
        // the result stays transparent.
        drawMirror(canvas, getWidth(), getHeight());
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMirror(canvas, getWidth(), getHeight());
    }

    private void drawMirror(Canvas canvas, int width, int height) {
        if (bitmap == null || layout == null || width <= 0 || height <= 0) {
            return;
        }
        // Any number below 4 gives two pieces, so 3 draws as 2; 4 or more draws as 4.
        int count = layout.getNumber() >= 4 ? 4 : 2;
        // Worked example: two pieces with orientation 1 give 1 column and 2 rows, so the pieces
        // are stacked.
        int columns = count == 4 || layout.getOrientation() == 0 ? 2 : 1;
        int rows = count / columns;
        float pieceWidth = width / (float) columns;
        float pieceHeight = height / (float) rows;
        // The first piece's part of the photo: the photo scaled to cover the whole view.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float left = (width - bitmap.getWidth() * scale) / 2f;
        float top = (height - bitmap.getHeight() * scale) / 2f;
        int[] codes = {layout.getOne(), layout.getTwo(), layout.getThree(), layout.getFour()};
        canvas.save();
        // The rotation wraps all the pieces together; flat layouts presumably pass 0 here.
        canvas.rotate(layout.getRotate(), width / 2f, height / 2f);
        Matrix matrix = new Matrix();
        for (int i = 0; i < count; i++) {
            float x = (i % columns) * pieceWidth;
            float y = (i / columns) * pieceHeight;
            canvas.save();
            // The clip is needed because the shifted photo spills past its piece and would
            // otherwise cover the neighbouring pieces.
            canvas.clipRect(new RectF(x, y, x + pieceWidth, y + pieceHeight));
            matrix.setScale(scale, scale);
            matrix.postTranslate(left, top);
            // Turn the first piece's part over inside the piece's own box, then move it there.
            int code = codes[i];
            // Worked example: code 3 on piece 1 of a 1000-wide side-by-side layout. pieceWidth is
            // 500, so x is flipped about 250 (x → 500 - x), y about pieceHeight / 2, and then
            // everything is shifted right by 500.
            matrix.postScale((code & 1) != 0 ? -1 : 1, (code & 2) != 0 ? -1 : 1, pieceWidth / 2f, pieceHeight / 2f);
            matrix.postTranslate(x, y);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
        // Restored before the overlay, so the overlay is not rotated.
        canvas.restore();
        if (overlay != null) {
            // The overlay is stretched to the whole view, whatever its own aspect ratio.
            canvas.drawBitmap(overlay, null, new RectF(0, 0, width, height), paint);
        }
    }
}
