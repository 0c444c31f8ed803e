package com.prisario.photoeditor.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Loads images into views through Glide. A source is a file path, a url or a drawable id.
 */
public class ImageLoader {
    private ImageLoader() {
    }

    /**
     * The source, cropped to fill the view.
     */
    public static void loadImage(Context context, Object source, ImageView imageView) {
        if (source == null) {
            clear(context, imageView);
            return;
        }
        Glide.with(context).load(source).centerCrop().into(imageView);
    }

    /**
     * The source, cropped to fill the view, with corners rounded by radiusDp.
     */
    public static void loadImage(Context context, Object source, ImageView imageView, int radiusDp) {
        if (source == null) {
            clear(context, imageView);
            return;
        }
        int radius = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                context.getResources().getDisplayMetrics())));
        Glide.with(context).load(source).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }

    /**
     * As loadImage with rounded corners, in a view made height pixels high (the item's width
     * over its ratio).
     */
    public static void loadImageWithRatio(Context context, Object source, ImageView imageView, int radiusDp,
                                          float ratio, int height) {
        android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            imageView.setLayoutParams(params);
        }
        loadImage(context, source, imageView, radiusDp);
    }

    /**
     * The source whole, fitted in the view (for zooming).
     */
    public static void loadFullImage(Context context, Object source, ImageView imageView) {
        if (source == null) {
            clear(context, imageView);
            return;
        }
        Glide.with(context).load(source).fitCenter().into(imageView);
    }

    public static void clear(Context context, ImageView imageView) {
        Glide.with(context).clear(imageView);
    }
}
