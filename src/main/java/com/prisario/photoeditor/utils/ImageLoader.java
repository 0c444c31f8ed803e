package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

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

    /**
     * The source decoded as a bitmap, handed to target.
     */
    public static void loadBitmap(Context context, Object source, CustomTarget<Bitmap> target) {
        Glide.with(context).asBitmap().load(source).into(target);
    }

    /**
     * The source decoded and blurred for level (0..100): shrunk by a factor growing with the
     * level, to be drawn back enlarged. Handed to target.
     */
    public static void loadBlurBitmap(Context context, final int level, Object source, final CustomTarget<Bitmap> target) {
        Glide.with(context).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                int factor = 1 + level / 4;
                target.onResourceReady(Bitmap.createScaledBitmap(resource, Math.max(1, resource.getWidth() / factor),
                        Math.max(1, resource.getHeight() / factor), true), null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                target.onLoadCleared(placeholder);
            }
        });
    }

    /**
     * Loads the shop sticker at path (a file path or url, at most 640 px a side) and adds it to the
     * sticker view as a picture sticker of source 1. skipCache reloads a file that may have been
     * rewritten under the same path.
     */
    public static void addSticker(final Context context, final StickerView stickerView, final String path, boolean skipCache) {
        Glide.with(context).asBitmap().load(path).skipMemoryCache(skipCache)
                .diskCacheStrategy(skipCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC)
                .override(640, 640).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                stickerView.addSticker(new BitmapSticker(context, resource, path, 1));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** Adds the cut-out picture the cutout screen saved at path; the file is read anew. */
    public static void addCutoutSticker(Context context, String path, StickerView stickerView) {
        addSticker(context, stickerView, path, true);
    }

    /**
     * Loads path and puts it on the freestyle canvas in place of the selected photo, as photo
     * (whose file becomes path). With keep the new photo takes the old one's place, flips and
     * filters; otherwise it is centred.
     */
    public static void applyEditedPhoto(final Activity activity, final Photo photo, final String path,
                                        final FreeStyleView view, final boolean keep) {
        Glide.with(activity).asBitmap().load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(640, 640).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        photo.setRealPath(path);
                        view.replaceCurrentPhoto(new FreestylePhoto(activity, resource, photo), keep, keep);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }
}
