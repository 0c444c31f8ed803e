/*
 * Names the four curves a CurveView keeps: the composite RGB and the red, green and blue channels.
 */
package com.prisario.photoeditor.view.editor.curve;

/**
 * The curve a CurveView edits: the composite (all channels) or one channel.
 */
public enum ColorAdjustType {
    RGB, R, G, B
}
