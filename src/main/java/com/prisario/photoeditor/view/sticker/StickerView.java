package com.prisario.photoeditor.view.sticker;

import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.photo.editor.model.filter.base.Filter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;

import com.prisario.photoeditor.view.sticker.item.StickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stickers over an editor's picture and lets the user place them. A touch on a sticker
 * makes it the current (handling) sticker and drags it; the handle at its bottom-right corner
 * scales and rotates it about its centre, as do two fingers; the handle at its top-left corner
 * deletes it. A touch on no sticker lets the current one go and is passed on. Stickers are drawn
 * in the order added, later ones on top, and a touch picks the topmost.
 */
public class StickerView extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM_ROTATE = 2;
    private static final int MODE_PINCH = 3;

    private final List<StickerItem> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final Matrix downMatrix = new Matrix();
    private StickerItem handlingSticker;
    private StickerOperationListener listener;
    private boolean hideCurrentTextSticker;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private float downDistance;
    private float downAngle;
    private PointF pivot = new PointF();
    /** Cutout mode: one finger erases (type 0) or restores (type 1) the current picture sticker. */
    private boolean cutout;
    private int eraserType = 0;
    private int paintWidthProgress = 30;
    private final Path eraserPath = new Path();
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long lastDownTime;
    /** Whether the current gesture has moved the handled sticker; onStickerMoved is told once per gesture. */
    private boolean moved;
    /** Stretch mode: the corner handle stretches the sticker along its own sides instead of zooming and turning it. */
    private boolean stretch;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(0xFFFFFFFF);
        deletePaint.setColor(0xFFE53935);
        handlePaint.setColor(0xFF1E88E5);
    }

    public void setOnStickerOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker centred in the view, its longer side half the view's shorter side, and makes it current. */
    public void addSticker(StickerItem sticker) {
        if (getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
            sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
            sticker.getMatrix().postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public boolean removeSticker(StickerItem sticker) {
        if (!stickers.remove(sticker)) {
            return false;
        }
        if (handlingSticker == sticker) {
            handlingSticker = null;
        }
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        return true;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public int getBitmapStickerCount() {
        int count = 0;
        for (StickerItem sticker : stickers) {
            if (sticker instanceof BitmapSticker) {
                count++;
            }
        }
        return count;
    }

    public StickerItem getCurrentSticker() {
        return handlingSticker;
    }

    public TextSticker getCurrentTextSticker() {
        return handlingSticker instanceof TextSticker ? (TextSticker) handlingSticker : null;
    }

    public BitmapSticker getCurrentBitmapSticker() {
        return handlingSticker instanceof BitmapSticker ? (BitmapSticker) handlingSticker : null;
    }

    public void setHandlingSticker(StickerItem sticker) {
        this.handlingSticker = sticker;
        invalidate();
    }

    /** Hides the current text sticker while its text is being edited elsewhere. */
    public void setHideCurrentTextSticker(boolean hide) {
        this.hideCurrentTextSticker = hide;
        invalidate();
    }

    /**
     * What the view shows, without handles, on a bitmap of width x height (ratio is the output
     * size over the view size): the views under it in its parent (the picture the stickers lie
     * on), then the stickers.
     */
    public Bitmap createResultBitmap(float ratio, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(ratio, ratio);
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.indexOfChild(this); i++) {
            View under = parent.getChildAt(i);
            canvas.save();
            canvas.translate(under.getLeft() - getLeft(), under.getTop() - getTop());
            under.draw(canvas);
            canvas.restore();
        }
        for (StickerItem sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem sticker : stickers) {
            if (hideCurrentTextSticker && sticker == handlingSticker && sticker instanceof TextSticker) {
                continue;
            }
            sticker.draw(canvas);
        }
        if (cutout && !eraserPath.isEmpty()) {
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setStrokeCap(Paint.Cap.ROUND);
            eraserPaint.setStrokeWidth(getEraserWidth());
            eraserPaint.setColor(eraserType == 0 ? 0x80FF4081 : 0x8026C6DA);
            canvas.drawPath(eraserPath, eraserPaint);
        }
        if (handlingSticker != null && !(hideCurrentTextSticker && handlingSticker instanceof TextSticker)) {
            float[] c = handlingSticker.getMappedCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[6], c[7], handleRadius, handlePaint);
        }
    }

    private boolean nearCorner(float x, float y, float[] corners, int index) {
        return Math.hypot(x - corners[index], y - corners[index + 1]) <= handleRadius * 1.5f;
    }

    private StickerItem findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cutout && getCurrentBitmapSticker() != null) {
            return onEraserTouch(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (handlingSticker != null && event.getPointerCount() >= 2) {
                    mode = MODE_PINCH;
                    downMatrix.set(handlingSticker.getMatrix());
                    pivot.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    downDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                if (moved && handlingSticker != null && listener != null) {
                    listener.onStickerReleased(handlingSticker);
                }
                moved = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        moved = false;
        if (handlingSticker != null) {
            float[] corners = handlingSticker.getMappedCorners();
            if (nearCorner(x, y, corners, 0)) {
                mode = MODE_NONE;
                removeSticker(handlingSticker);
                return true;
            }
            if (nearCorner(x, y, corners, 6)) {
                mode = MODE_ZOOM_ROTATE;
                downMatrix.set(handlingSticker.getMatrix());
                pivot = handlingSticker.getMappedCenter();
                downDistance = distance(pivot.x, pivot.y, x, y);
                downAngle = angle(pivot.x, pivot.y, x, y);
                downX = x;
                downY = y;
                return true;
            }
        }
        StickerItem touched = findSticker(x, y);
        if (touched == null) {
            mode = MODE_NONE;
            handlingSticker = null;
            invalidate();
            if (listener != null) {
                listener.onTouchOutside(event);
            }
            return false;
        }
        // A second tap on the same sticker within the double-tap timeout counts as a double tap.
        boolean doubleTap = touched == handlingSticker
                && event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout();
        lastDownTime = event.getEventTime();
        handlingSticker = touched;
        mode = MODE_DRAG;
        downX = x;
        downY = y;
        downMatrix.set(touched.getMatrix());
        invalidate();
        if (listener != null) {
            listener.onStickerSelected(touched);
            if (doubleTap) {
                listener.onStickerDoubleTapped(touched);
            }
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        Matrix matrix = handlingSticker.getMatrix();
        if (mode == MODE_DRAG) {
            matrix.set(downMatrix);
            matrix.postTranslate(event.getX() - downX, event.getY() - downY);
        } else if (mode == MODE_ZOOM_ROTATE && stretch) {
            // In the sticker's own coordinates the handle moves from down to now; each side
            // scales by how far the handle now is from the centre against how far it was.
            Matrix inverse = new Matrix();
            downMatrix.invert(inverse);
            float[] points = {downX, downY, event.getX(), event.getY()};
            inverse.mapPoints(points);
            float cx = handlingSticker.getWidth() / 2f;
            float cy = handlingSticker.getHeight() / 2f;
            float sx = points[0] == cx ? 1 : (points[2] - cx) / (points[0] - cx);
            float sy = points[1] == cy ? 1 : (points[3] - cy) / (points[1] - cy);
            matrix.set(downMatrix);
            matrix.preScale(sx, sy, cx, cy);
        } else if (mode == MODE_ZOOM_ROTATE) {
            float scale = distance(pivot.x, pivot.y, event.getX(), event.getY()) / downDistance;
            matrix.set(downMatrix);
            matrix.postScale(scale, scale, pivot.x, pivot.y);
            matrix.postRotate(angle(pivot.x, pivot.y, event.getX(), event.getY()) - downAngle, pivot.x, pivot.y);
        } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
            float scale = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / downDistance;
            matrix.set(downMatrix);
            matrix.postScale(scale, scale, pivot.x, pivot.y);
            matrix.postRotate(angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - downAngle, pivot.x, pivot.y);
        } else {
            return;
        }
        invalidate();
        if (!moved) {
            moved = true;
            if (listener != null) {
                listener.onStickerMoved(handlingSticker);
            }
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** Stretch mode on or off; see stretch. */
    public void setStretchPro(boolean stretch) {
        this.stretch = stretch;
    }

    /** Cutout mode: touches erase or restore the current picture sticker instead of moving it. */
    public void setCutout(boolean cutout) {
        this.cutout = cutout;
        eraserPath.reset();
        invalidate();
    }

    /** 0 erases the picture under the finger, 1 restores the loaded picture there. */
    public void setEraserType(int eraserType) {
        this.eraserType = eraserType;
    }

    public int getPaintWidthProgress() {
        return paintWidthProgress;
    }

    public void setPaintWidthProgress(int paintWidthProgress) {
        this.paintWidthProgress = paintWidthProgress;
    }

    /** The eraser width on screen: 10 px at progress 0, one more pixel per step. */
    private float getEraserWidth() {
        return 10 + paintWidthProgress;
    }

    private boolean onEraserTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                eraserPath.reset();
                eraserPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                eraserPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                eraserPath.lineTo(x, y);
                BitmapSticker sticker = getCurrentBitmapSticker();
                Matrix inverse = new Matrix();
                sticker.getMatrix().invert(inverse);
                Path stickerPath = new Path();
                eraserPath.transform(inverse, stickerPath);
                sticker.erase(stickerPath, getEraserWidth() / sticker.getCurrentScale(), eraserType);
                eraserPath.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                eraserPath.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Reloads the sticker's picture from its path (after it was edited), keeping its place. */
    public void reloadSticker(Context context, final BitmapSticker sticker) {
        Glide.with(context).asBitmap().load(sticker.getPath()).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).override(640, 640).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                sticker.setBitmap(resource);
                invalidate();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public void setStickerFilter(Context context, BitmapSticker sticker, Filter filter, int filterIndex) {
        if (sticker != null) {
            sticker.setFilter(context, filter, filterIndex);
            invalidate();
        }
    }

    public void setStickerAdjust(Context context, BitmapSticker sticker, Filter adjustFilter) {
        if (sticker != null) {
            sticker.setAdjustFilter(context, adjustFilter);
            invalidate();
        }
    }

    public void setStickerEffect(Context context, BitmapSticker sticker, Filter effectFilter) {
        if (sticker != null) {
            sticker.setEffectFilter(context, effectFilter);
            invalidate();
        }
    }
}
