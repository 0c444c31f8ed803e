package com.prisario.photoeditor.view.seekbar;

/**
 * Callbacks of {@link SeekBar}; each has an empty default so a listener overrides only what it needs.
 */
public interface SeekBarListener {

    default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    default void onStartTrackingTouch(SeekBar seekBar) {
    }

    default void onStopTrackingTouch(SeekBar seekBar) {
    }
}
