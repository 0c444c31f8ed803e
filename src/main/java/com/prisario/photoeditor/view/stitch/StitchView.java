package com.prisario.photoeditor.view.stitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prisario.photoeditor.entity.StitchPhoto;
import com.lb.library.thread.BackgroundExecutor;

import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stitch photos one after another, stacked vertically (orientation 1) or side by side
 * (orientation 0), each scaled to the view's width or height, with an optional coloured border
 * around and between them. Dragging scrolls along the stack, a tap selects a photo or clears the
 * selection.
 */
public class StitchView extends View {
    private final List<StitchPhoto> photos = new ArrayList<>();
    private final List<RectF> photoRects = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint();
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private final int touchSlop;

    private StitchOperateListener operateListener;
    private StitchPhoto currentPhoto;
    private int orientation = 1;
    private int borderColor;
    private int borderRatio = 10;
    private Filter filter;
    private int filterSetPosition;
    private AdjustFilter adjustFilter;
    private Filter glitchFilter;
    private float allPhotoWidth;
    private float allPhotoHeight;
    private float scrollOffset;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public StitchView(Context context) {
        this(context, null);
    }

    public StitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.parseColor("#FF4081"));
        selectPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setOperateListener(StitchOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public void setPhotos(List<StitchPhoto> items) {
        photos.clear();
        photos.addAll(items);
        currentPhoto = null;
        refreshPhotos();
    }

    /** The live list: reordering it and calling refreshPhotos moves the photos. */
    public List<StitchPhoto> getPhotos() {
        return photos;
    }

    public void addPhoto(StitchPhoto photo) {
        photos.add(photo);
        applyViewFilters(photo);
        refreshPhotos();
    }

    /** Puts the photo in the place of the selected one, which it also becomes. */
    public void replacePhoto(StitchPhoto photo) {
        int index = photos.indexOf(currentPhoto);
        if (index < 0) {
            return;
        }
        photos.set(index, photo);
        currentPhoto = photo;
        refreshPhotos();
    }

    public void removePhoto(StitchPhoto photo) {
        photos.remove(photo);
        if (photo == currentPhoto) {
            clearSelection();
        }
        refreshPhotos();
    }

    /**
     * Shows a change of the photo: relayout when its size may have changed, render when its
     * filters must be drawn anew.
     */
    public void updatePhoto(StitchPhoto photo, boolean relayout, boolean render) {
        if (render && photo.hasFilters()) {
            renderInBackground(photo);
        }
        if (relayout) {
            refreshPhotos();
        } else {
            invalidate();
        }
    }

    public StitchPhoto getCurrentPhoto() {
        return currentPhoto;
    }

    public void clearSelection() {
        currentPhoto = null;
        invalidate();
        if (operateListener != null) {
            operateListener.onPhotoOperate(null);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        scrollOffset = 0;
        refreshPhotos();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /** Colour 0 draws no border. */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        refreshPhotos();
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public void setBorderRatio(int borderRatio) {
        this.borderRatio = borderRatio;
        refreshPhotos();
    }

    /** Border width in pixels: a thousandth of the photos' cross size for each ratio step. */
    public int getBorderSize() {
        if (borderColor == 0) {
            return 0;
        }
        int cross = orientation == 1 ? getWidth() : getHeight();
        return cross * borderRatio / 1000;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public AdjustFilter getAdjustFilter() {
        return adjustFilter;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    /** Sets the filter of the selected photo, or of all photos when none is selected. */
    public void applyFilter(Filter filter, int filterSetPosition) {
        if (currentPhoto != null) {
            currentPhoto.setFilter(filter, filterSetPosition);
            renderInBackground(currentPhoto);
            return;
        }
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
        for (StitchPhoto photo : photos) {
            photo.setFilter(filter, filterSetPosition);
            renderInBackground(photo);
        }
    }

    /** Sets the adjust filter of the selected photo, or of all photos when none is selected. */
    public void setAdjustFilter(AdjustFilter adjustFilter) {
        if (currentPhoto != null) {
            currentPhoto.setAdjustFilter(adjustFilter);
            renderInBackground(currentPhoto);
            return;
        }
        this.adjustFilter = adjustFilter;
        for (StitchPhoto photo : photos) {
            photo.setAdjustFilter(adjustFilter);
            renderInBackground(photo);
        }
    }

    /** Sets the glitch filter of the selected photo, or of all photos when none is selected. */
    public void setGlitchFilter(Filter glitchFilter) {
        if (currentPhoto != null) {
            currentPhoto.setGlitchFilter(glitchFilter);
            renderInBackground(currentPhoto);
            return;
        }
        this.glitchFilter = glitchFilter;
        for (StitchPhoto photo : photos) {
            photo.setGlitchFilter(glitchFilter);
            renderInBackground(photo);
        }
    }

    /** A photo added later takes the choices made for all photos. */
    private void applyViewFilters(StitchPhoto photo) {
        if (filter == null && adjustFilter == null && glitchFilter == null) {
            return;
        }
        photo.setFilter(filter, filterSetPosition);
        photo.setAdjustFilter(adjustFilter);
        photo.setGlitchFilter(glitchFilter);
        renderInBackground(photo);
    }

    private void renderInBackground(final StitchPhoto photo) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                photo.renderFilters();
                post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
            }
        });
    }

    public float getAllPhotoWidth() {
        return allPhotoWidth;
    }

    public float getAllPhotoHeight() {
        return allPhotoHeight;
    }

    /** Before drawing onto an export bitmap: from the start, with no selection frame. */
    public void prepareForExport() {
        scrollOffset = 0;
        clearSelection();
    }

    /** Lays the photos out anew after a change of the list, orientation, border or a photo size. */
    public void refreshPhotos() {
        layoutPhotos();
        invalidate();
    }

    private void layoutPhotos() {
        photoRects.clear();
        int border = getBorderSize();
        float pos = border;
        if (orientation == 1) {
            float w = getWidth() - 2 * border;
            for (StitchPhoto photo : photos) {
                int pw = photo.getShownWidth();
                float h = pw == 0 ? 0 : w * photo.getShownHeight() / pw;
                photoRects.add(new RectF(border, pos, border + w, pos + h));
                pos += h + border;
            }
            allPhotoWidth = getWidth();
            allPhotoHeight = pos;
        } else {
            float h = getHeight() - 2 * border;
            for (StitchPhoto photo : photos) {
                int ph = photo.getShownHeight();
                float w = ph == 0 ? 0 : h * photo.getShownWidth() / ph;
                photoRects.add(new RectF(pos, border, pos + w, border + h));
                pos += w + border;
            }
            allPhotoWidth = pos;
            allPhotoHeight = getHeight();
        }
        clampScroll();
    }

    private void clampScroll() {
        float max = orientation == 1 ? allPhotoHeight - getHeight() : allPhotoWidth - getWidth();
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, max)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPhotos();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (orientation == 1) {
            canvas.translate(0, -scrollOffset);
        } else {
            canvas.translate(-scrollOffset, 0);
        }
        if (borderColor != 0) {
            borderPaint.setColor(borderColor);
            canvas.drawRect(0, 0, allPhotoWidth, allPhotoHeight, borderPaint);
        }
        for (int i = 0; i < photos.size() && i < photoRects.size(); i++) {
            StitchPhoto photo = photos.get(i);
            Bitmap bitmap = photo.getBitmap();
            if (bitmap == null) {
                continue;
            }
            RectF rect = photoRects.get(i);
            setDrawMatrix(photo, bitmap, rect);
            canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
            if (photo == currentPhoto) {
                canvas.drawRect(rect, selectPaint);
            }
        }
        canvas.restore();
    }

    /** Rotates and flips the bitmap about its centre, then scales it into the rect. */
    private void setDrawMatrix(StitchPhoto photo, Bitmap bitmap, RectF rect) {
        drawMatrix.reset();
        drawMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        drawMatrix.postRotate(photo.getRotateDegrees());
        drawMatrix.postScale(photo.isHFlipped() ? -1 : 1, photo.isVFlipped() ? -1 : 1);
        float scale = rect.width() / photo.getShownWidth();
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(rect.centerX(), rect.centerY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollOffset -= orientation == 1 ? event.getY() - lastY : event.getX() - lastX;
                    clampScroll();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /** A tap on a photo selects it; a tap on the selected photo or beside the photos clears. */
    private void selectAt(float x, float y) {
        float cx = orientation == 1 ? x : x + scrollOffset;
        float cy = orientation == 1 ? y + scrollOffset : y;
        StitchPhoto hit = null;
        for (int i = 0; i < photoRects.size(); i++) {
            if (photoRects.get(i).contains(cx, cy)) {
                hit = photos.get(i);
                break;
            }
        }
        if (hit == null || hit == currentPhoto) {
            clearSelection();
            return;
        }
        currentPhoto = hit;
        invalidate();
        if (operateListener != null) {
            operateListener.onPhotoOperate(hit);
        }
    }
}
