/*
 * Decides whether a collage template takes padding, spacing and corner radius: only a non-null
 * template whose shape path is null does.
 */
package com.prisario.photoeditor.view.collage.util;

import com.prisario.photoeditor.view.collage.template.Template;

/**
 * Template rules shared by the collage panels.
 */
public final class CollageTemplateUtil {

    private CollageTemplateUtil() {
    }

    /**
     * Padding, spacing and corner radius apply to grid templates; a template drawn over a shape
     * mask has none.
     */
    public static boolean supportsSpacing(Template template) {
        return template != null && template.getShapePath() == null;
    }
}
