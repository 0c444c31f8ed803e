/*
 * Shows a background bitmap with doodle strokes layered over it, and keeps the stroke list, the
 * redo list and the stroke in progress for DoodleController. Strokes are composed into
 * doodleBitmap by refreshCurrent; with optimizeDrawing, refresh first rebuilds finishedBitmap from
 * every stroke except the one in progress, and finishItem adds that stroke to it once done. Calls
 * go addItem, then refreshCurrent per move, then finishItem; undo, redo and any edit that moves
 * finished strokes need refresh to rebuild the cache.
 */
package com.android.recorder.view.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.core.IDoodle;

/**
 * Draws strokes over the bitmap it is given. The strokes are painted into a canvas bitmap of
 * their own, so the eraser wipes strokes and lets the given bitmap show through. With
 * optimizeDrawing, finished strokes are kept in a cache bitmap and a finger move repaints only
 * the stroke in progress.
 */
public class DoodleView extends View implements IDoodle {
    private final Bitmap background;
    private final boolean optimizeDrawing;
    private final DoodleSaveCallback saveCallback;
    /**
     * Paint order is list order; the last entry is drawn on top and is the one undo removes.
     */
    private final List<DoodlePath> items = new ArrayList<>();
    /**
     * Undone strokes, the last undone at the end, so redo restores them in reverse order of undo.
     */
    private final List<DoodlePath> undoneItems = new ArrayList<>();
    private Bitmap doodleBitmap;
    private Canvas doodleCanvas;
    private Bitmap finishedBitmap;
    private Canvas finishedCanvas;
    /**
     * The stroke being drawn; it stays out of finishedBitmap until finishItem, so each move
     * repaints only it.
     */
    private DoodlePath currentItem;
    private DoodlePen pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    /**
     * size starts at 0 and color at null until set; draw calls color.config for every non-eraser
     * pen, so a colour must be set before such a stroke is drawn.
     */
    private float size;
    private DoodleColor color;
    private boolean editMode;
    private DoodleTouchDetector touchDetector;

    public DoodleView(Context context, Bitmap background, boolean optimizeDrawing, DoodleSaveCallback saveCallback) {
        super(context);
        this.background = background;
        this.optimizeDrawing = optimizeDrawing;
        this.saveCallback = saveCallback;
        // The canvas takes the background's size; setCanvasSize also creates the cache bitmap when
        // optimizeDrawing is on.
        setCanvasSize(background.getWidth(), background.getHeight());
    }

    /**
     * Gives the canvas a new size and paints every stroke into it again.
     */
    public void setCanvasSize(int width, int height) {
        // The same size keeps the existing bitmaps and their pixels; a new size replaces them, so
        // every stroke is painted again.
        if (doodleBitmap != null && doodleBitmap.getWidth() == width && doodleBitmap.getHeight() == height) {
            return;
        }
        doodleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        doodleCanvas = new Canvas(doodleBitmap);
        if (optimizeDrawing) {
            finishedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            finishedCanvas = new Canvas(finishedBitmap);
        }
        refresh();
        requestLayout();
    }

    @Override
    public void refresh() {
        if (optimizeDrawing) {
            // eraseColor(0) makes every pixel transparent, so only strokes, never old pixels, end
            // up in the cache.
            finishedBitmap.eraseColor(0);
            for (DoodlePath item : items) {
                if (item != currentItem) {
                    item.draw(finishedCanvas);
                }
            }
        }
        refreshCurrent();
    }

    /**
     * Repaints the canvas after the stroke in progress changed.
     */
    void refreshCurrent() {
        // Starts from transparent pixels every time, so eraser strokes leave holes that onDraw
        // fills with the background.
        doodleBitmap.eraseColor(0);
        if (optimizeDrawing) {
            doodleCanvas.drawBitmap(finishedBitmap, 0, 0, null);
            if (currentItem != null) {
                currentItem.draw(doodleCanvas);
            }
        } else {
            for (DoodlePath item : items) {
                item.draw(doodleCanvas);
            }
        }
        invalidate();
    }

    /**
     * Adds a stroke as the one in progress. A new stroke ends the redo history.
     */
    void addItem(DoodlePath item) {
        items.add(item);
        // After undoing two strokes, drawing a new one drops both from the redo list.
        undoneItems.clear();
        currentItem = item;
        refreshCurrent();
        saveCallback.onItemAdded();
    }

    void finishItem() {
        if (optimizeDrawing && currentItem != null) {
            // Painted into the cache once here; refreshCurrent then shows it from the cache
            // because currentItem is cleared.
            currentItem.draw(finishedCanvas);
        }
        currentItem = null;
        refreshCurrent();
    }

    List<DoodlePath> getItems() {
        return items;
    }

    public void undo() {
        if (items.isEmpty()) {
            return;
        }
        // The removed stroke may be the one in progress, so it is dropped before refresh rebuilds
        // the cache.
        currentItem = null;
        undoneItems.add(items.remove(items.size() - 1));
        refresh();
    }

    public void redo() {
        if (undoneItems.isEmpty()) {
            return;
        }
        items.add(undoneItems.remove(undoneItems.size() - 1));
        refresh();
    }

    /**
     * The number of strokes that undo can take back.
     */
    public int getRedoItemCount() {
        return items.size();
    }

    /**
     * The number of undone strokes that redo can bring back.
     */
    public int getResumeCount() {
        return undoneItems.size();
    }

    public DoodlePen getPen() {
        return pen;
    }

    public void setPen(DoodlePen pen) {
        this.pen = pen;
    }

    public DoodleShape getShape() {
        return shape;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public DoodleColor getColor() {
        return color;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * In edit mode touches select and move strokes instead of drawing.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector != null) {
            return touchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the canvas size, which the parent's constraints may cut down through
        // resolveSize.
        setMeasuredDimension(resolveSize(doodleBitmap.getWidth(), widthMeasureSpec),
                resolveSize(doodleBitmap.getHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background goes first and the doodle layer on top, both at the origin and unscaled.
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(doodleBitmap, 0, 0, null);
    }
}
