/*
 * Draws a fitted, zoomable photo over a background kept in one Object field. The field's runtime
 * type (Integer colour, Drawable, Shader or Bitmap) decides how drawBackground paints it, and the
 * ids and path beside it record where it came from. A colour border widens the photo's rectangle,
 * and a shadow is a blurred rectangle drawn under it; both are sized from the photo's shorter
 * side. onDraw and createBitmap share drawContent, so exports and the colour picker see what the
 * view shows. Pinches change the zoom, kept in 0.1..4, unless the colour picker is on; then a
 * touch reports the pixel under the finger.
 */
package com.prisario.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.entity.BgParams;

import app.res.editor.view.CanvasView;

/**
 * The canvas tool's view: the photo fitted on a canvas of the view's size, over a background
 * (colour, gradient drawable, tiled shader or picture), with an optional colour border and shadow
 * around the photo, and a zoom of the photo. createBitmap draws the same at an output size.
 */
public class FitView extends View implements CanvasView {
    /**
     * Only BORDER_COLOR changes drawing here; the other types are just stored and returned.
     */
    public static final int BORDER_NONE = 0;
    public static final int BORDER_COLOR = 1;
    public static final int BORDER_PATTERN = 2;
    /** Border width at progress 100, as a part of the photo's shorter side. */
    private static final float MAX_BORDER = 0.1f;
    /** Shadow blur at progress 100, as a part of the photo's shorter side. */
    private static final float MAX_SHADOW = 0.1f;
    /**
     * setScale enforces these limits, so neither a pinch nor a caller can go past them.
     */
    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 4f;

    public interface OnColorPickerChangeListener {
        void onColorChanged(int color);
    }

    public interface OnZoomListener {
        void onZoomChanged(float scale);
    }

    private Bitmap bitmap;
    /**
     * The current background; a value of any type other than the four drawBackground checks draws
     * no background.
     */
    private Object background = Color.WHITE;
    /**
     * These four describe where the background came from. Each background setter sets its own and
     * resets the rest, so getBgParams reports a single source.
     */
    private boolean pickerColor;
    private int gradientDrawableId;
    private int shaderDrawableId;
    private String imagePath;

    private int borderType = BORDER_NONE;
    private int borderColor;
    /**
     * The default of 50 makes the border 5% of the photo's shorter side.
     */
    private int borderWidthProgress = 50;
    private boolean pickerBorderColor;
    private boolean paletteBorderColor;

    private int shadowSize;
    /**
     * A percentage; 100 gives alpha 255.
     */
    private int shadowOpacity = 100;
    private int shadowColor = Color.BLACK;

    private float scale = 1f;
    private boolean colorPickerEnabled;
    private OnColorPickerChangeListener colorPickerListener;
    private OnZoomListener zoomListener;
    private final ScaleGestureDetector scaleDetector;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FitView(Context context) {
        this(context, null);
    }

    public FitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the current zoom. setScale clamps the result, and
                // the listener is told the clamped value.
                setScale(scale * detector.getScaleFactor());
                if (zoomListener != null) {
                    zoomListener.onZoomChanged(scale);
                }
                return true;
            }
        });
    }

    /**
     * Sets the photo. With fit the zoom goes back to 1, so the photo fills the canvas again;
     * without it (a changed version of the same photo) the zoom stays.
     */
    public void setBitmap(Bitmap bitmap, boolean fit) {
        this.bitmap = bitmap;
        if (fit) {
            scale = 1f;
        }
        invalidate();
    }

    // ---- background ----

    public void setColorBg(int color, boolean pickerColor) {
        background = color;
        this.pickerColor = pickerColor;
        gradientDrawableId = 0;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    public void setGradientBg(int drawableId) {
        // The same Drawable instance has its bounds reset on each draw to the canvas size passed
        // in.
        background = ContextCompat.getDrawable(getContext(), drawableId);
        pickerColor = false;
        gradientDrawableId = drawableId;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    public void setShaderBg(int drawableId) {
        // The tile is decoded on every call. REPEAT tiles it across the canvas from the canvas
        // origin.
        Bitmap tile = BitmapFactory.decodeResource(getResources(), drawableId);
        background = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        pickerColor = false;
        gradientDrawableId = 0;
        shaderDrawableId = drawableId;
        imagePath = null;
        invalidate();
    }

    /**
     * Changes only the picture; setImagePath records where it came from.
     */
    @Override
    public void setImageBg(Bitmap bitmap) {
        // The source descriptors are left as they were. setImagePath resets them and stores the
        // path, so both calls are needed, in either order, before getBgParams describes a picture.
        background = bitmap;
        invalidate();
    }

    public void setImagePath(String imagePath) {
        pickerColor = false;
        gradientDrawableId = 0;
        shaderDrawableId = 0;
        this.imagePath = imagePath;
    }

    public Object getBgObject() {
        return background;
    }

    public boolean isPickedColor() {
        return pickerColor;
    }

    public int getGradientDrawableId() {
        return gradientDrawableId;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public BgParams getBgParams() {
        // A snapshot of the same references and values; setBgParams puts them back and redraws.
        return new BgParams(background, pickerColor, gradientDrawableId, shaderDrawableId, imagePath);
    }

    public void setBgParams(BgParams bgParams) {
        background = bgParams.getBgObject();
        pickerColor = bgParams.isPickerColor();
        gradientDrawableId = bgParams.getGradientDrawableId();
        shaderDrawableId = bgParams.getShaderDrawableId();
        imagePath = bgParams.getImagePath();
        invalidate();
    }

    // ---- border ----

    public int getBorderType() {
        return borderType;
    }

    public void setBorderType(int borderType) {
        this.borderType = borderType;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Colour 0 draws no border.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public int getBorderWidthProgress() {
        return borderWidthProgress;
    }

    public void setBorderWidthProgress(int progress) {
        borderWidthProgress = progress;
        invalidate();
    }

    public boolean isPickerBorderColor() {
        return pickerBorderColor;
    }

    public void setPickerBorderColor(boolean pickerBorderColor) {
        // This flag and paletteBorderColor are only stored and returned; drawing never reads them.
        this.pickerBorderColor = pickerBorderColor;
    }

    public boolean isPaletteBorderColor() {
        return paletteBorderColor;
    }

    public void setPaletteBorderColor(boolean paletteBorderColor) {
        this.paletteBorderColor = paletteBorderColor;
    }

    // ---- shadow ----

    public void setShadowSize(int progress) {
        shadowSize = progress;
        invalidate();
    }

    public void setShadowOpacity(int progress) {
        shadowOpacity = progress;
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    // ---- zoom and colour picker ----

    public float getCurrentScale() {
        return scale;
    }

    public void setScale(float scale) {
        // For example, 5 becomes 4 and 0.05 becomes 0.1.
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        invalidate();
    }

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    public void setColorPickerEnabled(boolean enabled) {
        colorPickerEnabled = enabled;
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        colorPickerListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In picker mode the gesture detector gets no events, so pinching cannot zoom.
        if (colorPickerEnabled) {
            if (getWidth() > 0 && getHeight() > 0 && colorPickerListener != null) {
                // Touches dragged outside the view are clamped to its edge pixels, keeping
                // getPixel inside the bitmap.
                int x = (int) Math.max(0, Math.min(getWidth() - 1, event.getX()));
                int y = (int) Math.max(0, Math.min(getHeight() - 1, event.getY()));
                // Each touch event renders a whole view-sized bitmap at scale 1, matching what is
                // on screen, reads one pixel and recycles it.
                Bitmap shot = createBitmap(1f, getWidth(), getHeight());
                colorPickerListener.onColorChanged(shot.getPixel(x, y));
                shot.recycle();
            }
            return true;
        }
        // Single-finger touches are consumed as well, so the view keeps getting the gesture.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    // ---- drawing ----

    /**
     * The photo's place on a canvas of the given size: fitted inside it, centred, times the zoom.
     */
    RectF photoRect(float width, float height) {
        if (bitmap == null) {
            return new RectF();
        }
        // Fit scale times zoom. For example, a 2000x1000 photo on a 1000x800 canvas gives min(0.5,
        // 0.8) = 0.5, so 1000x500 at left 0, top 150. At zoom 2 it is 2000x1000 at left -500, top
        // -250 and spills past the canvas.
        float fit = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight()) * scale;
        float w = bitmap.getWidth() * fit;
        float h = bitmap.getHeight() * fit;
        float left = (width - w) / 2;
        float top = (height - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas, getWidth(), getHeight());
    }

    /**
     * The view's content drawn at scale times its size, on a new width x height bitmap.
     */
    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        // Content is laid out at the view's own size and the canvas scale maps it to the output.
        // It fills the output only when width and height equal scale times the view size, for
        // example 2000x1600 at scale 2 for a 1000x800 view; a larger output leaves blank margins
        // and a smaller one crops.
        drawContent(canvas, getWidth(), getHeight());
        return result;
    }

    private void drawContent(Canvas canvas, int width, int height) {
        drawBackground(canvas, width, height);
        if (bitmap == null) {
            return;
        }
        RectF rect = photoRect(width, height);
        // The photo's shorter side before any border; the border and shadow sizes both derive from
        // it.
        float side = Math.min(rect.width(), rect.height());
        if (borderType == BORDER_COLOR && borderColor != 0) {
            // For example, a side of 500 at progress 50 gives 500 x 0.1 x 0.5 = 25 pixels on every
            // side.
            float border = side * MAX_BORDER * borderWidthProgress / 100f;
            // A negative inset enlarges the rectangle.
            rect.inset(-border, -border);
        }
        if (shadowSize > 0) {
            // Integer arithmetic: opacity 50 gives 127.
            int alpha = 255 * shadowOpacity / 100;
            shadowPaint.setColor(Color.argb(alpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)));
            // The blur radius is side x 0.1 x size / 100, so 50 for a side of 500 at size 100. The
            // rectangle is drawn first, so the border and photo go on top of it and the blur shows
            // around them.
            shadowPaint.setShadowLayer(side * MAX_SHADOW * shadowSize / 100f, 0, 0, shadowPaint.getColor());
            canvas.drawRect(rect, shadowPaint);
        }
        if (borderType == BORDER_COLOR && borderColor != 0) {
            borderPaint.setColor(borderColor);
            // The default fill style paints the whole enlarged rectangle; the photo drawn next
            // covers the middle, leaving a band of the border width.
            canvas.drawRect(rect, borderPaint);
        }
        // The rectangle is computed again because rect may have been enlarged for the border.
        canvas.drawBitmap(bitmap, null, photoRect(width, height), photoPaint);
    }

    private void drawBackground(Canvas canvas, int width, int height) {
        if (background instanceof Integer) {
            // drawColor fills the whole clip, whatever width and height are.
            canvas.drawColor((Integer) background);
        } else if (background instanceof Drawable) {
            ((Drawable) background).setBounds(0, 0, width, height);
            ((Drawable) background).draw(canvas);
        } else if (background instanceof Shader) {
            bgPaint.setShader((Shader) background);
            canvas.drawRect(0, 0, width, height, bgPaint);
        } else if (background instanceof Bitmap) {
            // Covers the canvas, centred.
            Bitmap picture = (Bitmap) background;
            // The larger ratio makes the picture cover the canvas, and the overflow is cut off.
            // For example, a 500x500 picture on a 1000x800 canvas gives max(2, 1.6) = 2, so
            // 1000x1000 shifted up by 100.
            float cover = Math.max((float) width / picture.getWidth(), (float) height / picture.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(cover, cover);
            matrix.postTranslate((width - picture.getWidth() * cover) / 2, (height - picture.getHeight() * cover) / 2);
            // bgPaint is shared with the Shader case, so a shader left on it from an earlier
            // background is removed.
            bgPaint.setShader(null);
            canvas.drawBitmap(picture, matrix, bgPaint);
        }
    }
}
