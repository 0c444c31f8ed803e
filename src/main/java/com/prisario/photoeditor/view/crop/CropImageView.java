/*
 * Edits a crop window over a bitmap, keeping the window in bitmap pixels and mapping it into the
 * view only to draw it and to hit-test touches. updateDrawMatrix fits the bitmap centred in the
 * view and runs again on every draw and touch, so a change of view size needs no extra handling.
 * Setting the bitmap, the aspect ratio or the fixed flag, and every rotate or flip, runs
 * resetCropRect, which centres the largest allowed window through setCropRectSize. Cropping
 * captures the bitmap and the window, cuts on BackgroundExecutor and posts the result back to the
 * view's thread.
 */
package com.prisario.photoeditor.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.thread.BackgroundExecutor;

/**
 * Shows a bitmap with a crop window over it. The window is kept in bitmap pixels: dragging inside
 * moves it, dragging a corner resizes it (keeping the aspect ratio when it is fixed). Rotate and
 * flip turn the bitmap itself; getCroppedImageAsync cuts the window out off the main thread.
 */
public class CropImageView extends View {
    public interface OnCropWindowSizeChangeListener {
        void onCropWindowSizeChanged(int width, int height);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Smallest window side, in bitmap pixels, that a corner drag may leave; the same value is
     * reported as the minimum result width and height.
     */
    private static final int MIN_CROP_SIZE = 40;
    /**
     * Reach in dp around a window corner within which a touch grabs that corner; it is turned into
     * pixels with the display density on each hit-test.
     */
    private static final float TOUCH_SLOP_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private final RectF viewRect = new RectF();
    private Bitmap bitmap;
    private final Rect cropRect = new Rect();
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnCropWindowSizeChangeListener sizeListener;
    private OnCropImageCompleteListener completeListener;
    /** 0 none, 1 move, 2..5 corner left-top, right-top, right-bottom, left-bottom. */
    private int dragMode;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnCropWindowSizeChangeListener(OnCropWindowSizeChangeListener listener) {
        this.sizeListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.completeListener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public Rect getCropRect() {
        // Returns a copy, so a caller changing it does not move the live window.
        return new Rect(cropRect);
    }

    public int getMinCropResultWidth() {
        return MIN_CROP_SIZE;
    }

    public int getMinCropResultHeight() {
        return MIN_CROP_SIZE;
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        // Turning the fixed ratio off keeps the current window as it is; only turning it on resets
        // the window to the ratio.
        if (this.fixAspectRatio != fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            if (fixAspectRatio) {
                resetCropRect();
            }
        }
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(aspectRatioX, aspectRatioY);
    }

    public void setAspectRatio(int x, int y) {
        // Both parts must be positive because resetCropRect and resizeCropRect divide by them.
        if (x <= 0 || y <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        aspectRatioX = x;
        aspectRatioY = y;
        if (fixAspectRatio) {
            resetCropRect();
        }
    }

    /**
     * Centres a window of the given size on the bitmap; a size larger than the bitmap is cut to it.
     */
    public void setCropRectSize(int width, int height) {
        if (bitmap == null) {
            return;
        }
        // Example: a 500x300 request on a 400x400 bitmap becomes 400x300, with left (400-400)/2 =
        // 0 and top (400-300)/2 = 50.
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        cropRect.set(left, top, left + width, top + height);
        onCropRectChanged();
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // Bitmap.createBitmap with a matrix sizes the new bitmap to the transformed bounds, so a
        // 90 degree turn swaps width and height.
        matrix.postRotate(degrees);
        transformBitmap(matrix);
    }

    public void flipHorizontally() {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transformBitmap(matrix);
    }

    public void flipVertically() {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transformBitmap(matrix);
    }

    /**
     * Cuts the crop window out of the bitmap on a background thread and hands it to the complete
     * listener on the main thread.
     */
    public void getCroppedImageAsync() {
        // The bitmap and a copy of the window are captured now, so later edits on the main thread
        // do not change what gets cut.
        final Bitmap source = bitmap;
        final Rect rect = new Rect(cropRect);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // No bitmap or an empty window still calls the listener, with a CropResult holding
                // null.
                final Bitmap result = source == null || rect.isEmpty() ? null
                        : Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                // post runs the delivery on the view's UI thread, and the listener is read there,
                // at delivery time.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (completeListener != null) {
                            completeListener.onCropImageComplete(CropImageView.this, new CropResult(result));
                        }
                    }
                });
            }
        });
    }

    private void transformBitmap(Matrix matrix) {
        // A rotated or flipped bitmap starts again with the largest window it allows.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetCropRect();
    }

    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (fixAspectRatio) {
            // Compares width/height with ratioX/ratioY by cross-multiplying in long, so large
            // sizes cannot overflow. Example: 4000x3000 at 1:1 gives 4000 > 3000, so the width
            // drops to 3000 and the window is a centred 3000x3000.
            if (width * (long) aspectRatioY > height * (long) aspectRatioX) {
                width = Math.round(height * aspectRatioX / (float) aspectRatioY);
            } else {
                // The bitmap is relatively taller than the ratio, so the full width is kept and
                // the height follows from it.
                height = Math.round(width * aspectRatioY / (float) aspectRatioX);
            }
        }
        setCropRectSize(width, height);
    }

    private void onCropRectChanged() {
        if (sizeListener != null) {
            sizeListener.onCropWindowSizeChanged(cropRect.width(), cropRect.height());
        }
        invalidate();
    }

    private float updateDrawMatrix() {
        // Contain-fit scale. Example: a 2000x1000 bitmap in a 1000x1000 view gives scale 0.5, dx 0
        // and dy (1000-500)/2 = 250. The returned scale turns finger distances into bitmap pixels.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2f;
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(dx, dy);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateDrawMatrix();
        canvas.drawBitmap(bitmap, drawMatrix, paint);
        // The window is kept in bitmap pixels, so it is mapped into view coordinates before
        // drawing.
        viewRect.set(cropRect);
        drawMatrix.mapRect(viewRect);
        canvas.save();
        // Clipping the window out makes the dimming cover only the area around it.
        canvas.clipOutRect(viewRect);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(viewRect, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        // Rebuilt on each event so hit-testing and the delta conversion match the current view
        // size.
        float scale = updateDrawMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                viewRect.set(cropRect);
                drawMatrix.mapRect(viewRect);
                dragMode = findDragMode(viewRect, event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                // A touch that lands outside the window and away from its corners is not taken, so
                // the gesture is left to other handlers.
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    return false;
                }
                // Finger movement is divided by the scale to get bitmap pixels.
                int dx = Math.round((event.getX() - lastX) / scale);
                int dy = Math.round((event.getY() - lastY) / scale);
                // lastX and lastY are not advanced while the movement rounds to zero, so slow
                // drags add up until they reach a whole bitmap pixel.
                if (dx == 0 && dy == 0) {
                    return true;
                }
                lastX = event.getX();
                lastY = event.getY();
                if (dragMode == 1) {
                    moveCropRect(dx, dy);
                } else {
                    resizeCropRect(dx, dy);
                }
                return true;
            // Up, cancel and any other action end the drag.
            default:
                dragMode = 0;
                return true;
        }
    }

    private int findDragMode(RectF rect, float x, float y) {
        float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
        boolean nearLeft = Math.abs(x - rect.left) < slop;
        boolean nearRight = Math.abs(x - rect.right) < slop;
        boolean nearTop = Math.abs(y - rect.top) < slop;
        boolean nearBottom = Math.abs(y - rect.bottom) < slop;
        // Corners are tested in this order, so on a window small enough for two corners to be
        // within reach, the earlier one wins. A touch near an edge but away from the corners falls
        // through to a move when it is inside the window.
        if (nearLeft && nearTop) return 2;
        if (nearRight && nearTop) return 3;
        if (nearRight && nearBottom) return 4;
        if (nearLeft && nearBottom) return 5;
        return rect.contains(x, y) ? 1 : 0;
    }

    private void moveCropRect(int dx, int dy) {
        // The step is clamped so the window stays on the bitmap. Example: with left at 10, a dx of
        // -30 becomes -10.
        dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
        dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
        cropRect.offset(dx, dy);
        invalidate();
    }

    private void resizeCropRect(int dx, int dy) {
        boolean left = dragMode == 2 || dragMode == 5;
        boolean top = dragMode == 2 || dragMode == 3;
        // For a left or top corner, dragging towards smaller coordinates grows the window, so the
        // sign is flipped.
        int width = cropRect.width() + (left ? -dx : dx);
        int height = cropRect.height() + (top ? -dy : dy);
        if (fixAspectRatio) {
            // With a fixed ratio the height follows the width, and vertical finger movement is
            // ignored.
            height = Math.round(width * aspectRatioY / (float) aspectRatioX);
        }
        // Largest size the anchored opposite edge allows before the dragged edge leaves the
        // bitmap.
        int maxWidth = left ? cropRect.right : bitmap.getWidth() - cropRect.left;
        int maxHeight = top ? cropRect.bottom : bitmap.getHeight() - cropRect.top;
        // A step that would break the size range is dropped whole, leaving the window unchanged
        // rather than clamped.
        if (width < MIN_CROP_SIZE || height < MIN_CROP_SIZE || width > maxWidth || height > maxHeight) {
            return;
        }
        // The edge opposite the dragged corner stays where it is.
        if (left) cropRect.left = cropRect.right - width; else cropRect.right = cropRect.left + width;
        if (top) cropRect.top = cropRect.bottom - height; else cropRect.bottom = cropRect.top + height;
        onCropRectChanged();
    }
}
