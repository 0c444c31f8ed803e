/*
 * Wraps Glide loads into image views with a few fixed choices of scaling, placeholder and
 * animation. Every method first asks isActivityAlive whether the view's context is a destroyed
 * BaseActivity and silently skips the load if so.
 */
package com.android.recorder.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.activity.BaseActivity;
import com.bumptech.glide.Glide;

public class ImageLoader {

    /**
     * Glide refuses to start a load for a destroyed activity, so such contexts are filtered out;
     * contexts that are not a BaseActivity always count as alive.
     */
    private static boolean isActivityAlive(Context context) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            return !activity.isDestroyed();
        }
        return true;
    }

    public static void loadImageWithPlaceholder(AppCompatImageView img, String url, int resId) {
        if (isActivityAlive(img.getContext())) {
            // Decodes the URL as an animated GIF.
            Glide.with(img.getContext()).asGif().load(url).placeholder(resId).into(img);
        }
    }

    public static void loadThumbnailWithPlaceholder(ImageView img, String url, int resId) {
        if (isActivityAlive(img.getContext())) {
            // Resolved through AppCompatResources so vector drawables work too; the same drawable
            // serves as placeholder and error image, and the image is sized to 200 by 200 before
            // center-cropping.
            Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(img.getContext(), resId);
            Glide.with(img.getContext()).load(url).placeholder(drawable).error(drawable).override(200, 200).centerCrop().dontAnimate().into(img);
        }
    }


    public static void loadImageWithErrorResource(AppCompatImageView img, String url, int res) {
        if (isActivityAlive(img.getContext())) {
            Glide.with(img.getContext()).load(url).centerCrop().placeholder(res).dontAnimate().into(img);
        }
    }
    public static void loadImageWithErrorResourceNoCache(ImageView img, String url, int res) {
        if (isActivityAlive(img.getContext())) {
            Glide.with(img.getContext()).load(url).centerInside().dontAnimate().into(img);
        }
    }

    public static void loadImage(ImageView img, String url) {
        if (isActivityAlive(img.getContext())) {
            Glide.with(img.getContext()).load(url).centerCrop().dontAnimate().into(img);
        }
    }

    public static void loadImageWithoutCache(ImageView img, String url) {
        if (isActivityAlive(img.getContext())) {
            Glide.with(img.getContext()).load(url).centerInside().dontAnimate().into(img);
        }
    }
}
