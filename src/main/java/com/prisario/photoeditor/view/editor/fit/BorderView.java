/*
 * Keeps a photo, a pattern and a border mask, plus a list of erase strokes recorded in view
 * coordinates. Every change (new bitmaps, a stroke growing, undo or redo) calls rebuild. rebuild
 * redraws the mask at the photo's size from the border bitmap, clears every stroke out of it after
 * scaling the strokes to photo pixels, and passes photo, pattern and mask to
 * BitmapFiles.composeBorder for the picture shown. Undo moves the last stroke onto a redo list,
 * and starting a new stroke empties that list.
 */
package com.prisario.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.utils.BitmapFiles;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a pattern border over the photo: shows the photo with the pattern where the border mask
 * is opaque, and finger strokes wipe the pattern off (they clear the mask), with undo and redo of
 * the strokes. getResultBitmap is the photo with the edited border, at the photo's size.
 */
public class BorderView extends View {
    /** Stroke width as a part of the view's shorter side. */
    private static final float STROKE = 0.05f;

    private Bitmap src;
    private Bitmap pattern;
    private Bitmap border;
    /**
     * Rebuilt from scratch on every rebuild, so it always equals the border minus the current
     * strokes. It is null until src and border are both set, and while it is null the view ignores
     * touches.
     */
    private Bitmap mask;
    private Bitmap shown;
    /**
     * Strokes in the order drawn. undone holds undone strokes with the latest at its end, so redo
     * brings them back in the reverse order of undo.
     */
    private final List<Path> strokes = new ArrayList<>();
    private final List<Path> undone = new ArrayList<>();
    private Path current;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes the pixels under a stroke fully transparent in the mask instead of painting
        // colour onto it.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * A new photo, pattern and mask; earlier strokes are dropped.
     */
    public void setBitmaps(Bitmap src, Bitmap pattern, Bitmap border) {
        this.src = src;
        this.pattern = pattern;
        this.border = border;
        // The old strokes were drawn in view coordinates over the old photo, so they are dropped
        // together with it.
        strokes.clear();
        undone.clear();
        rebuild();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Takes the newest stroke, which is the one a following redo brings back.
            undone.add(strokes.remove(strokes.size() - 1));
            rebuild();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            rebuild();
        }
    }

    /**
     * The photo with the edited border; the photo itself before setBitmaps.
     */
    public Bitmap getResultBitmap() {
        return shown != null ? shown : src;
    }

    /** The mask at the photo's size with the strokes cleared from it; then the shown picture. */
    private void rebuild() {
        // With either bitmap missing there is nothing to compose, and getResultBitmap falls back
        // to src.
        if (src == null || border == null) {
            mask = null;
            shown = null;
            invalidate();
            return;
        }
        // A fresh mask is made each time; the strokes are replayed onto it instead of being erased
        // incrementally, which is how undo can remove one.
        mask = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        // The border is stretched to the photo's full size whatever its own aspect ratio.
        canvas.drawBitmap(border, null, new Rect(0, 0, src.getWidth(), src.getHeight()), bitmapPaint);
        // Before layout the view size is 0 and the scale below would divide by zero, so the
        // strokes are skipped and the mask is the plain border.
        if (getWidth() > 0 && getHeight() > 0) {
            // Strokes are kept in view coordinates.
            canvas.scale((float) src.getWidth() / getWidth(), (float) src.getHeight() / getHeight());
            // The width is given in view pixels and grows with the canvas scale, like the path.
            // For example, a 1000x800 view gives 40 view pixels, which become 80 on a 2000x1600
            // photo.
            erasePaint.setStrokeWidth(Math.min(getWidth(), getHeight()) * STROKE);
            for (Path path : strokes) {
                canvas.drawPath(path, erasePaint);
            }
        }
        // The composite is built from the whole photo each time; it is what both onDraw and
        // getResultBitmap return.
        shown = BitmapFiles.composeBorder(src, pattern, mask);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mask == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The stroke joins the list at once, so every rebuild during the drag includes it.
                // A new stroke wipes the redo history.
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(event.getX(), event.getY());
                    // Every move event redoes the whole mask and composite at photo size.
                    rebuild();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // The final point is added, and clearing current makes a later MOVE without a
                    // DOWN do nothing.
                    current.lineTo(event.getX(), event.getY());
                    current = null;
                    rebuild();
                }
                break;
            default:
                break;
        }
        // All events are consumed so the view keeps getting the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = getResultBitmap();
        if (bitmap != null) {
            // The photo-sized result is stretched to the view's bounds, which is the inverse of
            // the view-to-photo scale rebuild applies to strokes, so strokes land under the
            // finger.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
    }
}
