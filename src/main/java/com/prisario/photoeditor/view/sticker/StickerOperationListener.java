package com.prisario.photoeditor.view.sticker;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.item.StickerItem;

/**
 * What a StickerView tells its host; each callback has an empty default.
 */
public interface StickerOperationListener {

    default void onStickerAdded(StickerItem item) {
    }

    default void onStickerDeleted(StickerItem item) {
    }

    default void onStickerSelected(StickerItem item) {
    }

    /** A touch went down on no sticker; the current sticker was let go. */
    default void onTouchOutside(MotionEvent event) {
    }

    default void onStickerDoubleTapped(StickerItem item) {
    }

    /** The current sticker started moving (dragged, zoomed, rotated or pinched) under the finger. */
    default void onStickerMoved(StickerItem item) {
    }

    /** The finger let go of the sticker it moved. */
    default void onStickerReleased(StickerItem item) {
    }
}
