/*
 * Declared in the order of the type numbers, so ordinal() gives 0 for flat and 1 for tilted.
 */
package com.prisario.photoeditor.view.mirror.model;

/**
 * The two kinds of mirror layout: flat (type 0 in mirror.xml) and tilted with an overlay (type 1).
 */
public enum MirrorType {
    TWO_D,
    THREE_D
}
