/*
 * Lists the two colour modes: one plain colour, or a two-colour gradient.
 */
package com.prisario.photoeditor.utils.color;

/** The kinds of colour the text tools offer: plain colours and two-colour gradients. */
public enum ColorType {
    COLOR,
    GRADIENT_COLOR
}
