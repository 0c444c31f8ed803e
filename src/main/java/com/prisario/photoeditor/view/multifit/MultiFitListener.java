/*
 * A settings object shared by the editing panels and the views. Panels write through the setters,
 * and MultiFitView reads the getters on every draw, so a view only shows a change after it is
 * redrawn. The background getters and isImageBg decide whether a view draws this shared background
 * or its own blurred photo.
 */
package com.prisario.photoeditor.view.multifit;

import android.graphics.Bitmap;

import com.prisario.photoeditor.entity.BgParams;

import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;

/**
 * The multi-fit settings every panel edits and every MultiFitView draws with: the background
 * (blur of the photo, colour, gradient, shader or image), the border, the photo's space, corner,
 * fill colour and opacity, and the filters.
 */
public interface MultiFitListener {
    /** The background drawn: Integer colour, Drawable gradient, Shader or Bitmap image. */
    Object getBg();

    BgParams getBgParams();

    void setBgParams(BgParams bgParams);

    /** Colour background; custom is true when it came from the colour picker. */
    void setBgColor(int color, boolean custom);

    boolean isCustomColor();

    /** Gradient background from a drawable resource. */
    void setBgResource(int resId);

    int getBgResource();

    /** Tiled pattern background from a drawable resource. */
    void setShaderRes(int resId);

    int getShaderRes();

    /** Image background (already blurred by the caller). */
    void setImageBg(Bitmap bitmap);

    void setBgImagePath(String path);

    String getBgImagePath();

    /** True when a background is set, false while each photo's own blur is drawn. */
    boolean isImageBg();

    void setBlurMode();

    void setBlurLevel(int level);

    int getBlurLevel();

    /**
     * MultiFitView uses this many pixels as the stroke width and places the whole stroke outside
     * the photo's edge.
     */
    void setBorderWidth(int width);

    int getBorderWidth();

    void setBorderColor(int color);

    int getBorderColor();

    /** Space around the photo, 0..100. */
    void setFirstProgress(int progress);

    int getFirstProgress();

    /** Corner radius of the photo, 0..100. */
    void setSecondProgress(int progress);

    int getSecondProgress();

    /** Colour under the photo, seen through it when the opacity is below 1. */
    void setFillColor(int color);

    int getFillColor();

    /**
     * MultiFitView multiplies this by 255 to get a paint alpha, so it expects 0..1.
     */
    void setOpacity(float opacity);

    float getOpacity();

    void setFilter(Filter filter, int filterGroup);

    Filter getFilter();

    int getFilterGroup();

    void applyFilter(AdjustFilter adjustFilter);
}
