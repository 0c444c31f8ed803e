/*
 * Hosts the collage and paints a background behind its children before they draw. The background
 * is one Object of four kinds: an Integer colour, a Drawable gradient, a tiled BitmapShader or a
 * Bitmap image. dispatchDraw chooses how to paint it by its runtime type. pickerColor,
 * gradientDrawableId, shaderDrawableId and imagePath record how the background was chosen. The
 * colour, gradient and shader setters and setImagePath clear the ones that do not apply.
 * getBgParams and setBgParams move all five fields out and back in. A Bitmap background is placed
 * through bgMatrix, which is refitted whenever the bitmap or the view size changes.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.common.editor.ui.background.BgTarget;
import com.prisario.photoeditor.entity.BgParams;

public class CollageParentView extends FrameLayout implements BgTarget {

    /**
     * Holds one of Integer, Drawable, Shader or Bitmap, and starts as white from init. Any other
     * type makes dispatchDraw paint no background.
     */
    private Object background;
    private Matrix bgMatrix;
    private Paint bgPaint;
    private boolean pickerColor;
    private int gradientDrawableId;
    private int shaderDrawableId;
    private String imagePath;

    public CollageParentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public CollageParentView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        background = Color.WHITE;
        bgMatrix = new Matrix();
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public boolean isPickerColor() {
        return pickerColor;
    }

    /**
     * Scales the bitmap so that it covers the given size, centered.
     */
    public void fitBitmap(int width, int height) {
        // Within this class it is only called after a Bitmap has been stored in background, so the
        // cast holds for those callers.
        Bitmap bitmap = (Bitmap) background;
        bgMatrix.reset();
        // Example: view 1000x500 (ratio 2) with bitmap 800x800 (ratio 1) takes the first branch.
        // Scale is 1.25, the scaled height is 1000, and dy = -250 shifts it up to centre-crop.
        // Before layout both sizes are 0, so the ratio is NaN and the else branch yields scale 0
        // until onSizeChanged refits.
        if ((float) width / height > (float) bitmap.getWidth() / bitmap.getHeight()) {
            float scale = (float) width / bitmap.getWidth();
            float dy = (height - bitmap.getHeight() * scale) / 2;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(0, dy);
        } else {
            float scale = (float) height / bitmap.getHeight();
            float dx = (width - bitmap.getWidth() * scale) / 2;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(dx, 0);
        }
    }

    public void setColorBg(int color, boolean pickerColor) {
        background = color;
        this.pickerColor = pickerColor;
        gradientDrawableId = 0;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is painted first and super.dispatchDraw afterwards, so the children
        // always appear on top of it.
        if (background instanceof Integer) {
            canvas.drawColor((Integer) background);
        } else if (background instanceof Drawable) {
            ((Drawable) background).setBounds(0, 0, getWidth(), getHeight());
            ((Drawable) background).draw(canvas);
        } else if (background instanceof Shader) {
            // The shader tiles from the canvas origin at the bitmap's own size. It is not
            // stretched to the view.
            bgPaint.setShader((Shader) background);
            canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        } else if (background instanceof Bitmap) {
            // bgPaint is shared with the shader branch, so a shader left from an earlier pattern
            // background is cleared before the bitmap is drawn.
            bgPaint.setShader(null);
            canvas.drawBitmap((Bitmap) background, bgMatrix, bgPaint);
        }
        super.dispatchDraw(canvas);
    }

    public Object getBgObject() {
        return background;
    }

    public BgParams getBgParams() {
        // The snapshot holds the background object itself together with its bookkeeping fields, so
        // setBgParams can later restore exactly this state.
        return new BgParams(background, pickerColor, gradientDrawableId, shaderDrawableId, imagePath);
    }

    public int getGradientDrawableId() {
        return gradientDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a bitmap needs refitting on resize. The colour, drawable and shader branches read
        // getWidth and getHeight at draw time.
        if (background instanceof Bitmap) {
            fitBitmap(w, h);
        }
    }

    public void setBgParams(BgParams bgParams) {
        background = bgParams.getBgObject();
        pickerColor = bgParams.isPickerColor();
        gradientDrawableId = bgParams.getGradientDrawableId();
        shaderDrawableId = bgParams.getShaderDrawableId();
        imagePath = bgParams.getImagePath();
        // A restored bitmap is refitted to the current size, since its matrix may have been
        // computed for another size or another bitmap.
        if (background instanceof Bitmap) {
            fitBitmap(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setGradientBg(int drawableId) {
        background = ContextCompat.getDrawable(getContext(), drawableId);
        pickerColor = false;
        gradientDrawableId = drawableId;
        shaderDrawableId = 0;
        imagePath = null;
        invalidate();
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        // Unlike the other setters, this leaves pickerColor, the drawable ids and imagePath
        // untouched. Those are cleared separately by setImagePath.
        background = bitmap;
        fitBitmap(getWidth(), getHeight());
        invalidate();
    }

    public void setImagePath(String imagePath) {
        // This only updates the bookkeeping fields. It does not change what is drawn or request a
        // redraw.
        pickerColor = false;
        gradientDrawableId = 0;
        shaderDrawableId = 0;
        this.imagePath = imagePath;
    }

    public void setShaderBg(int drawableId) {
        // The resource is decoded again on every call, and the pattern repeats in both directions.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
        background = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        pickerColor = false;
        gradientDrawableId = 0;
        shaderDrawableId = drawableId;
        imagePath = null;
        invalidate();
    }
}
