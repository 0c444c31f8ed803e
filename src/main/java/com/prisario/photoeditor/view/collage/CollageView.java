/*
 * Keeps an ordered photo list and one CollageLayout per template cell, with photo i going to cell
 * i. setTemplate rebuilds the cells, and refreshLayouts maps their fractions to pixels, scaling
 * padding, space and radius by the shorter side over 500. onDraw has each cell draw its photo,
 * then strokes borders and the selection. Touches pass a slop test: a drag moves or pinch-zooms
 * the selected cell's photo, and a tap selects a cell or completes a pending swap. Filter setters
 * target the selected photo or all photos and re-render them on a background executor.
 */
package com.prisario.photoeditor.view.collage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.view.collage.template.Template;

import app.photo.editor.model.filter.base.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid collage: lays the photos out in the cells of a Template, with padding, spacing,
 * rounded corners and an optional border, and lets the user select, move, zoom and swap the
 * photos in their cells.
 */
public class CollageView extends View {
    private final List<CollagePhoto> photos = new ArrayList<>();
    private final List<CollageLayout> layouts = new ArrayList<>();
    /**
     * Spans the whole view with index -1 and is laid out with no padding, space or radius; the
     * listener gets it when a tap lands between cells.
     */
    private final CollageLayout backgroundLayout = new CollageLayout(this, -1, new RectF(0, 0, 1, 1));
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels a finger must travel from the down point before a press counts as a drag instead of a
     * tap.
     */
    private final int touchSlop;
    private Template template;
    private CollageOperateListener operateListener;
    private CollageLayout currentLayout;
    private CollageAction action = CollageAction.NONE;
    /**
     * padding, space and radius are in units of one 500th of the view's shorter side and are
     * converted in refreshLayouts.
     */
    private int padding;
    private int space;
    private int radius;
    private int borderColor;
    private boolean customBorderColor;
    /**
     * Border width in thousandths of the shorter side, read in getBorderWidth.
     */
    private int borderRatio = 10;
    private boolean swapEnabled;
    private boolean moveEnabled;
    private boolean adjustEnabled;
    private boolean adjusting;
    /**
     * When true, onDraw leaves out the selection frame.
     */
    private boolean output;
    /**
     * Set by startSwap: the next tap trades photos instead of selecting, and drags move no photo
     * while it is set.
     */
    private boolean swapping;
    private ValueAnimator animator;
    private Filter filter;
    private int filterSetPosition;
    private Filter adjustFilter;
    private Filter glitchFilter;
    /**
     * Down point for the slop test; lastX and lastY hold the previous event for drag deltas.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Finger distance at the last pinch step; 0 means no baseline yet, so the zoom step is
     * skipped.
     */
    private float lastSpan;
    /**
     * Becomes true once the slop is passed and stays so until the next down; on release it decides
     * tap versus drag.
     */
    private boolean moved;

    public CollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Taken from ViewConfiguration so the tap tolerance follows the device's scaled slop.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Initial padding, space and radius come from AppConfig, in the same 1/500 units.
        padding = AppConfig.getInstance().getCollagePadding();
        space = AppConfig.getInstance().getCollageSpace();
        radius = AppConfig.getInstance().getCollageRadius();
        borderPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.parseColor("#FFC107"));
        selectPaint.setStrokeWidth(4);
    }

    public void setOperateListener(CollageOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    // ---- photos ----

    public List<CollagePhoto> getCollagePhotos() {
        return photos;
    }

    public void setCollagePhotos(List<CollagePhoto> collagePhotos) {
        photos.clear();
        // Copies the entries, so later changes to the caller's list do not reach the view; then
        // cell i gets photo i.
        photos.addAll(collagePhotos);
        assignPhotos();
    }

    public void addPhoto(CollagePhoto photo) {
        // The photo is only appended to the list; cells get it the next time assignPhotos runs,
        // through setCollagePhotos or setTemplate.
        photos.add(photo);
        if (operateListener != null) {
            operateListener.onPhotoAdded();
        }
    }

    /** Removes the collage photo made from the same picked Photo. */
    public void removePhoto(CollagePhoto photo) {
        for (int i = 0; i < photos.size(); i++) {
            // Matches by the picked Photo rather than the CollagePhoto object and removes only the
            // first match. The listener is told only when a match was found.
            if (photos.get(i).getPhoto().equals(photo.getPhoto())) {
                photos.remove(i);
                if (operateListener != null) {
                    operateListener.onPhotoRemoved();
                }
                return;
            }
        }
    }

    public void removeCurrentPhoto() {
        if (currentLayout == null || currentLayout.getPhoto() == null) {
            return;
        }
        // List.remove matches with CollagePhoto.equals; clearSelection then fires
        // onSelectionCleared before onPhotoRemoved.
        photos.remove(currentLayout.getPhoto());
        clearSelection();
        if (operateListener != null) {
            operateListener.onPhotoRemoved();
        }
    }

    /** Puts the photo in place of the selected cell's photo. */
    public void replacePhoto(CollagePhoto photo) {
        if (currentLayout == null || currentLayout.getPhoto() == null) {
            return;
        }
        // Keeps the list position, so later order-based assignment also gives this cell the new
        // photo; setPhoto resets its offset and zoom.
        photos.set(photos.indexOf(currentLayout.getPhoto()), photo);
        currentLayout.setPhoto(photo);
        invalidate();
    }

    public CollagePhoto getCurrentPhoto() {
        return currentLayout == null ? null : currentLayout.getPhoto();
    }

    /** Decodes the selected photo's file again (after a crop) and renders its filters. */
    public void refreshCurrentPhoto() {
        CollagePhoto photo = getCurrentPhoto();
        if (photo != null) {
            render(photo);
        }
    }

    public void refreshPhotos() {
        for (CollagePhoto photo : photos) {
            render(photo);
        }
    }

    private void render(final CollagePhoto photo) {
        // Redraws at once with what the photo already has, then renders off the main thread and
        // requests another frame with postInvalidate, which may be called from any thread.
        invalidate();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                photo.renderFilters();
                postInvalidate();
            }
        });
    }

    private void assignPhotos() {
        // Cells past the photo count get null and draw nothing. Example: 3 cells and 2 photos
        // leave cell 2 empty, and photos beyond the cell count get no cell.
        for (int i = 0; i < layouts.size(); i++) {
            layouts.get(i).setPhoto(i < photos.size() ? photos.get(i) : null);
        }
        invalidate();
    }

    // ---- template and layout ----

    public Template getTemplate() {
        return template;
    }

    /**
     * Builds a cell for each template cell, gives them the photos in order and lays them out.
     * When the photo count stays the same the cells glide from their old places to the new ones.
     */
    public void setTemplate(Template template) {
        // Old rects are copied before layouts is cleared, because they are the animation's
        // starting places.
        final List<RectF> from = new ArrayList<>();
        for (CollageLayout layout : layouts) {
            from.add(new RectF(layout.getRect()));
        }
        this.template = template;
        // The old cell objects are dropped, so a selection pointing at one must go too.
        currentLayout = null;
        layouts.clear();
        if (template != null) {
            List<RectF> cells = template.getCells();
            for (int i = 0; i < cells.size(); i++) {
                layouts.add(new CollageLayout(this, i, cells.get(i)));
            }
        }
        // Photos first, then layout: refreshLayouts sets the final rects that animateFrom reads as
        // targets.
        assignPhotos();
        refreshLayouts();
        // The cells glide only when the count is unchanged, since old rect i pairs with new cell
        // i, and only when the view has a size. Example: 3 cells to 3 animates, 3 to 4 jumps.
        if (!from.isEmpty() && from.size() == layouts.size() && getWidth() > 0) {
            animateFrom(from);
        }
    }

    private void animateFrom(final List<RectF> from) {
        final List<RectF> to = new ArrayList<>();
        for (CollageLayout layout : layouts) {
            to.add(new RectF(layout.getRect()));
        }
        // Same radius as refreshLayouts gives, so the corners do not jump at the last frame.
        final float radiusPx = radius * Math.min(getWidth(), getHeight()) / 500f;
        final RectF place = new RectF();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                for (int i = 0; i < layouts.size(); i++) {
                    RectF a = from.get(i);
                    RectF b = to.get(i);
                    // Linear blend per edge. Example: f = 0.5 and a left edge going from 0 to 100
                    // gives 50.
                    place.set(a.left + (b.left - a.left) * f, a.top + (b.top - a.top) * f,
                            a.right + (b.right - a.right) * f, a.bottom + (b.bottom - a.bottom) * f);
                    // One RectF serves every cell and frame; setRect copies it out.
                    layouts.get(i).setRect(place, radiusPx);
                }
                invalidate();
            }
        });
        animator.start();
    }

    public List<CollageLayout> getCollageLayouts() {
        return layouts;
    }

    public CollageLayout getCurrentLayout() {
        return currentLayout;
    }

    /** Maps every cell to the view size with the current padding, space and radius. */
    public void refreshLayouts() {
        // A running glide would keep overwriting the new rects, so it is stopped first.
        if (animator != null) {
            animator.cancel();
        }
        int width = getWidth();
        int height = getHeight();
        // Example: a 1000x800 view gives unit 1.6, so padding 10 becomes 16 px. On an unmeasured
        // view unit is 0 and every cell gets an empty rect, which draw skips.
        float unit = Math.min(width, height) / 500f;
        for (CollageLayout layout : layouts) {
            layout.layout(width, height, padding * unit, space * unit, radius * unit);
        }
        backgroundLayout.layout(width, height, 0, 0, 0);
        invalidate();
        if (operateListener != null) {
            operateListener.onLayoutUpdated();
        }
    }

    public void setPadding(int padding) {
        this.padding = padding;
        refreshLayouts();
    }

    public int getCollagePadding() {
        return padding;
    }

    public void setSpace(int space) {
        this.space = space;
        refreshLayouts();
    }

    public int getSpace() {
        return space;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        refreshLayouts();
    }

    public int getRadius() {
        return radius;
    }

    /** While a spacing seek bar is dragged the cell outlines show. */
    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
        invalidate();
    }

    public boolean isShowGuideLine() {
        return adjusting;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cells are stored as fractions, so every size change needs a new pixel layout.
        refreshLayouts();
    }

    // ---- border ----

    public int getBorderColor() {
        return borderColor;
    }

    /** A colour of 0 draws no border; custom marks a colour from the picker. */
    public void setBorderColor(int borderColor, boolean custom) {
        this.borderColor = borderColor;
        this.customBorderColor = custom;
        invalidate();
    }

    public boolean isCustomBorderColor() {
        return customBorderColor;
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public void setBorderRatio(int borderRatio) {
        this.borderRatio = borderRatio;
        // The width itself is computed in onDraw from borderRatio; this call redraws and sends the
        // listener a layout update.
        refreshLayouts();
    }

    private float getBorderWidth() {
        // Example: ratio 10 on a 1080x1920 view gives 1080 * 10 / 1000 = 10.8 px.
        return borderRatio * Math.min(getWidth(), getHeight()) / 1000f;
    }

    // ---- filters ----

    /** With a cell selected the filter goes to its photo, otherwise to every photo. */
    public void setFilter(Filter filter, int filterSetPosition) {
        // A per-photo choice leaves the view's own filter and filterSetPosition as they were, so
        // getFilter reports the last collage-wide filter.
        if (getCurrentPhoto() != null) {
            getCurrentPhoto().setFilter(filter, filterSetPosition);
            refreshCurrentPhoto();
            return;
        }
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
        for (CollagePhoto photo : photos) {
            photo.setFilter(filter, filterSetPosition);
        }
        refreshPhotos();
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setAdjustFilter(Filter adjustFilter) {
        // Same split as setFilter: either only the selected photo changes, or every photo changes
        // and the value is stored.
        if (getCurrentPhoto() != null) {
            getCurrentPhoto().setAdjustFilter(adjustFilter);
            refreshCurrentPhoto();
            return;
        }
        this.adjustFilter = adjustFilter;
        for (CollagePhoto photo : photos) {
            photo.setAdjustFilter(adjustFilter);
        }
        refreshPhotos();
    }

    public Filter getAdjustFilter() {
        return adjustFilter;
    }

    public void setGlitchFilter(Filter glitchFilter) {
        if (getCurrentPhoto() != null) {
            getCurrentPhoto().setGlitchFilter(glitchFilter);
            refreshCurrentPhoto();
            return;
        }
        this.glitchFilter = glitchFilter;
        for (CollagePhoto photo : photos) {
            photo.setGlitchFilter(glitchFilter);
        }
        refreshPhotos();
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    // ---- selection and touch ----

    public void setSwapEnabled(boolean swapEnabled) {
        this.swapEnabled = swapEnabled;
    }

    public void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    public void setAdjustEnabled(boolean adjustEnabled) {
        this.adjustEnabled = adjustEnabled;
    }

    /** A photo is about to replace the selected cell's: swapping is off until stopReplace. */
    public void startReplace() {
        setSwapEnabled(false);
    }

    /** Ends a replace: swapping is on again and the cell it worked on is no longer selected. */
    public void stopReplace() {
        setSwapEnabled(true);
        // resetSelection rather than clearSelection, so the listener gets no onSelectionCleared
        // here.
        resetSelection();
    }

    /** Draws the cells again; the selected cell stays selected. */
    public void refresh() {
        invalidate();
    }

    /** Draws the selection frame again over the cell that stays selected. */
    public void refreshSelection() {
        refresh();
    }

    /** The next tapped cell trades photos with the selected one. */
    public void startSwap() {
        if (currentLayout != null) {
            // The selected cell is the first party of the trade; without one, the call does
            // nothing.
            swapping = true;
            action = CollageAction.SWAP;
        }
    }

    public CollageAction getAction() {
        return action;
    }

    /** True while the cells glide to a new template. */
    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void clearSelection() {
        // Same steps as resetSelection, but this one also tells the listener.
        currentLayout = null;
        swapping = false;
        action = CollageAction.NONE;
        invalidate();
        if (operateListener != null) {
            operateListener.onSelectionCleared();
        }
    }

    public void resetSelection() {
        currentLayout = null;
        swapping = false;
        action = CollageAction.NONE;
        invalidate();
    }

    /** Selects the cell at x, y, or the background when no cell is there. */
    public void selectAt(float x, float y) {
        // Hit-testing comes before the swap check so the tapped cell is known in either case.
        CollageLayout layout = findLayout(x, y);
        if (swapping) {
            // A pending swap ends on this tap whatever it hits. Tapping the same cell or a gap
            // trades nothing, and the listener hears nothing either way.
            swapping = false;
            action = CollageAction.NONE;
            if (layout != null && layout != currentLayout) {
                swap(currentLayout, layout);
            }
            invalidate();
            return;
        }
        // A tap in a gap clears the selection here, yet the listener gets backgroundLayout with
        // index -1 rather than null.
        currentLayout = layout;
        invalidate();
        if (operateListener != null) {
            operateListener.onLayoutSelected(layout == null ? backgroundLayout : layout);
        }
    }

    private void swap(CollageLayout a, CollageLayout b) {
        CollagePhoto photoA = a.getPhoto();
        CollagePhoto photoB = b.getPhoto();
        // When either photo is not in the list, for example an empty cell's null, the list stays
        // as it is and only the two cells trade.
        int indexA = photos.indexOf(photoA);
        int indexB = photos.indexOf(photoB);
        if (indexA >= 0 && indexB >= 0) {
            photos.set(indexA, photoB);
            photos.set(indexB, photoA);
        }
        // setPhoto resets both photos' offset and zoom; the selection then follows the first photo
        // to b.
        a.setPhoto(photoB);
        b.setPhoto(photoA);
        currentLayout = b;
    }

    private CollageLayout findLayout(float x, float y) {
        // The first cell in template order whose rect holds the point wins; points in the gaps
        // return null.
        for (CollageLayout layout : layouts) {
            if (layout.contains(x, y)) {
                return layout;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every branch returns true so this view keeps receiving the rest of the gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is taken only when the second finger lands; a third finger leaves
                // it unchanged.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not the last event, so slow creeping still crosses
                // the slop; once it is crossed, every later move counts.
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                if (currentLayout != null && !swapping) {
                    if (event.getPointerCount() >= 2 && adjustEnabled) {
                        float span = span(event);
                        if (lastSpan > 0) {
                            // Example: fingers going from 200 to 220 px apart zoom by 1.1.
                            currentLayout.zoom(span / lastSpan);
                        }
                        lastSpan = span;
                        action = CollageAction.ZOOM;
                    } else if (moveEnabled) {
                        currentLayout.translate(event.getX() - lastX, event.getY() - lastY);
                        action = CollageAction.MOVE;
                    }
                    invalidate();
                }
                // Updated even when no cell changes, so the next delta covers one event and no
                // jump builds up.
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // No movement past the slop means a tap.
                if (!moved) {
                    selectAt(event.getX(), event.getY());
                } else if (action != CollageAction.SWAP) {
                    action = CollageAction.NONE;
                }
                // Cleared so the next pinch starts from a fresh baseline rather than this
                // gesture's last span.
                lastSpan = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    // ---- drawing ----

    /** Output mode leaves the selection frame out of the drawing, for saving. */
    public void setOutput(boolean output) {
        this.output = output;
        invalidate();
    }

    /** A bitmap of the collage as it is drawn now. */
    public Bitmap createBitmap() {
        // Bitmap.createBitmap rejects zero sizes, so an unmeasured view yields a 1x1 bitmap rather
        // than an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        // View.draw paints the background as well as onDraw; the selection frame is included
        // unless setOutput(true) was called first.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float borderWidth = getBorderWidth();
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // Each border is stroked right after its own photo, so cells later in template order paint
        // over any part of an earlier border that reaches into them.
        for (CollageLayout layout : layouts) {
            layout.draw(canvas, bitmapPaint);
            // A colour of 0, a zero width, or the cell's own switch turned off leaves that border
            // out.
            if (borderColor != 0 && borderWidth > 0 && layout.hasBorder()) {
                canvas.drawPath(layout.getPath(), borderPaint);
            }
        }
        // Drawn last so the selection frame sits above every photo and border.
        if (!output && currentLayout != null) {
            canvas.drawPath(currentLayout.getPath(), selectPaint);
        }
    }
}
