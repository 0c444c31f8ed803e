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
}
