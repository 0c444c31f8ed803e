/*
 * Static helper that (re)attaches a preview view to a container with centred FrameLayout params.
 * For square previews, it posts a task that copies the measured width into the height after
 * layout.
 */
package com.prisario.photoeditor.view.editor;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places a tool's preview view in its container: centred, filling the container's width and/or
 * height, and square (height = width) when asked.
 */
public final class EditorLayoutHelper {
    private EditorLayoutHelper() {
    }

    public static void setupPreviewLayout(FrameLayout container, final View preview, boolean fillWidth, boolean fillHeight, boolean square) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // A view already in this container only gets new params; adding it again would fail.
        if (preview.getParent() == container) {
            preview.setLayoutParams(lp);
        } else {
            // A view can have only one parent, so it is removed from its old parent first.
            if (preview.getParent() instanceof ViewGroup) {
                ((ViewGroup) preview.getParent()).removeView(preview);
            }
            container.addView(preview, lp);
        }
        if (square) {
            // Posted so it runs after layout, when getWidth holds the measured width. The set
            // height replaces any MATCH_PARENT height from fillHeight.
            container.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams p = preview.getLayoutParams();
                    p.height = preview.getWidth();
                    preview.setLayoutParams(p);
                }
            });
        }
    }
}
