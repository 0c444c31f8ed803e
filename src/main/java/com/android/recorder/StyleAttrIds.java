package com.android.recorder;

import tool.video.screen.recorder.R;

/**
 * The attribute arrays the app's own views read with obtainStyledAttributes (values/attrs_uikit.xml).
 */
public final class StyleAttrIds {

    public static final int[] linearLayoutDivider = R.styleable.MyLinearLayoutCompat;
    public static final int[] progressBarHeights = R.styleable.PlayProgressBarHeights;
    public static final int[] progressBarStyle = R.styleable.PlayProgressBarStyle;
    public static final int[] roundLayoutAttrs = R.styleable.RoundLayout;
    public static final int[] sizePickerAttrs = R.styleable.SizePickerView;
    public static final int[] squareLayoutAttrs = R.styleable.SquareLayout;
    public static final int[] volumeProgressAttrs = R.styleable.VolumeProgress;
    public static final int[] VIDEO_CUT_RANGE_VIEW = R.styleable.VideoCutRangeView;

    private StyleAttrIds() {
    }
}
