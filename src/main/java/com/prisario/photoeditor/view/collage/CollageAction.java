/*
 * Gesture mode that CollageView's touch handling and startSwap set and reset.
 */
package com.prisario.photoeditor.view.collage;

/**
 * What a touch on the collage is doing.
 */
public enum CollageAction {
    NONE, MOVE, ZOOM, SWAP
}
