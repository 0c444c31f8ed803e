/*
 * Drives drawing and editing on a DoodleView from the gesture callbacks of a DoodleTouchDetector.
 * onDown records the touch point; onScrollBegin either starts a DoodlePath there and hands it to
 * the view, or picks a stroke to drag; onScroll extends or moves it; onScrollEnd finishes a stroke
 * so the view can cache it. The selected item and the stroke in progress are the only state kept
 * between callbacks, and the listener hears of every new stroke and every selection change.
 */
package com.android.recorder.view.doodle;

import android.view.MotionEvent;

import java.util.List;

import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * Turns the gestures on a DoodleView into strokes with the view's current pen, shape, size and
 * colour: a drag draws a stroke, a tap draws a dot with HAND_WRITE. In edit mode a tap selects
 * the topmost stroke under the finger and a drag moves the selected one.
 */
public class DoodleController implements DoodleTouchDetector.OnTouchGestureListener {
    private final DoodleView doodle;
    private final DoodleControllerListener listener;
    private IDoodleSelectableItem selectedItem;
    private DoodlePath currentPath;
    /**
     * Stroke starts and drag hit tests use this point from onDown, not the event given to
     * onScrollBegin.
     */
    private float downX;
    private float downY;

    public DoodleController(DoodleView doodle, DoodleControllerListener listener) {
        this.doodle = doodle;
        this.listener = listener;
    }

    @Override
    public void onDown(MotionEvent e) {
        downX = e.getX();
        downY = e.getY();
    }

    @Override
    public void onScrollBegin(MotionEvent e) {
        if (doodle.isEditMode()) {
            // A drag that starts on the current selection keeps it; otherwise the topmost stroke
            // under the down point becomes selected, or the selection is cleared when nothing is
            // there.
            if (selectedItem == null || !selectedItem.contains(downX, downY)) {
                setSelectedItem(findItem(downX, downY));
            }
            return;
        }
        currentPath = new DoodlePath(doodle.getPen(), doodle.getShape(), doodle.getSize(), doodle.getColor(),
                downX, downY);
        doodle.addItem(currentPath);
        listener.onCreateItem(doodle, downX, downY);
    }

    @Override
    public void onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
        if (doodle.isEditMode()) {
            if (selectedItem != null) {
                // The item moves by the negated distances, so distanceX 5 and distanceY -3 shift
                // it 5 px left and 3 px down; refresh rebuilds the cache because a finished stroke
                // moved.
                selectedItem.translate(-distanceX, -distanceY);
                doodle.refresh();
            }
        } else if (currentPath != null) {
            currentPath.lineTo(e.getX(), e.getY());
            // Only the stroke in progress changed, so the cheaper refreshCurrent is enough.
            doodle.refreshCurrent();
        }
    }

    @Override
    public void onScrollEnd(MotionEvent e) {
        // In edit mode currentPath is always null here, so the end of a drag does nothing.
        if (currentPath != null) {
            currentPath.lineTo(e.getX(), e.getY());
            currentPath = null;
            doodle.finishItem();
        }
    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
        if (doodle.isEditMode()) {
            setSelectedItem(findItem(e.getX(), e.getY()));
        } else if (doodle.getShape() == DoodleShape.HAND_WRITE) {
            DoodlePath dot = new DoodlePath(doodle.getPen(), doodle.getShape(), doodle.getSize(), doodle.getColor(),
                    e.getX(), e.getY());
            dot.dot();
            doodle.addItem(dot);
            listener.onCreateItem(doodle, e.getX(), e.getY());
            // A dot gets no further moves, so it is finished at once and drawn into the cache.
            doodle.finishItem();
        }
    }

    private IDoodleSelectableItem findItem(float x, float y) {
        List<DoodlePath> items = doodle.getItems();
        // Scans from the end because later strokes are painted over earlier ones, so the first hit
        // is the topmost; hits use each stroke's padded bounding box, not its exact outline.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Moves the selection to the given item, or clears it for null, and tells the listener of
     * each item whose state changed.
     */
    public void setSelectedItem(IDoodleSelectableItem item) {
        // Selecting the item already selected, or null when nothing is selected, fires no
        // callbacks; otherwise the old item is told first, then the new one.
        if (item == selectedItem) {
            return;
        }
        IDoodleSelectableItem old = selectedItem;
        selectedItem = item;
        if (old != null) {
            old.setSelected(false);
            listener.onItemSelected(doodle, old, false);
        }
        if (item != null) {
            item.setSelected(true);
            listener.onItemSelected(doodle, item, true);
        }
    }

    public interface DoodleControllerListener {
        void onItemSelected(IDoodle doodle, IDoodleSelectableItem item, boolean selected);

        void onCreateItem(IDoodle doodle, float x, float y);
    }
}
