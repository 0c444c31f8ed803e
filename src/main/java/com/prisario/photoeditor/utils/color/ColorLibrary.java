package com.prisario.photoeditor.utils.color;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.res.ArrayIds;

/**
 * The colours offered for text: plain colours (each a pair of one colour twice) from the
 * resource list of text colours, and gradients from the list of gradient colours read two at a
 * time (first and second colour).
 */
public class ColorLibrary {
    private static ColorLibrary instance;
    private final List<GradientPair> colors = new ArrayList<>();
    private final List<GradientPair> gradients = new ArrayList<>();

    private ColorLibrary(Context context) {
        for (int color : context.getResources().getIntArray(ArrayIds.textColors)) {
            colors.add(new GradientPair(color, color));
        }
        int[] ends = context.getResources().getIntArray(ArrayIds.textGradients);
        for (int i = 0; i + 1 < ends.length; i += 2) {
            gradients.add(new GradientPair(ends[i], ends[i + 1]));
        }
    }

    public static synchronized ColorLibrary getInstance(Context context) {
        if (instance == null) {
            instance = new ColorLibrary(context.getApplicationContext());
        }
        return instance;
    }

    /** A new list of the pairs of that type. */
    public List<GradientPair> getPairs(ColorType type) {
        return new ArrayList<>(type == ColorType.GRADIENT_COLOR ? gradients : colors);
    }
}
