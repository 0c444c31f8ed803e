/*
 * Lets the user place one photo as a bitmap sticker over the activity's current bitmap and adjust
 * it with crop, cutout, mask, blend and an opacity slider, then renders the combined result back
 * into the activity. newInstance stores the photo in the arguments. After layout, onViewCreated
 * fits the sticker view to the base bitmap's aspect ratio and only then loads the photo through
 * Glide. The three tool panels are created lazily on first use, and onBackPressed closes whichever
 * is open. finishEditing is routed through onBackPressed so an open panel is closed instead of
 * leaving the screen. Sticker operations act on the first sticker in the view.
 */
package app.editor.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.editor.panel.EraserPanel;
import app.editor.panel.StickerEffectPanel;
import app.editor.panel.TabbedPanel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.AppConfig;
import com.lb.library.CollectionUtils;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.item.StickerItem;
import com.lb.library.thread.BackgroundExecutor;

public class StickerFragment2 extends BaseFragment implements View.OnTouchListener, View.OnClickListener, SeekBarListener {

    private PhotoEditorActivity activity;
    private StickerView stickerView;
    private ImageView previewImage;
    private Bitmap sourceBitmap;
    private View toolPanel;
    private View bottomBar;
    private SeekBar opacitySeekBar;
    private TextView opacityText;
    private EraserPanel cutoutTool;
    private TabbedPanel maskTool;
    private StickerEffectPanel blendTool;

    /**
     * Decodes the photo with Glide, bounded to 640×640 and with no disk cache, then adds it as a
     * sticker. If loading fails, the spinner is hidden and the screen finishes.
     */
    private void loadStickerImage(Photo photo) {
        activity.showLoading(true);
        Glide.with(this).asBitmap().load(photo.getData()).diskCacheStrategy(DiskCacheStrategy.NONE).override(640, 640).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                BitmapSticker draggableSticker = new BitmapSticker(activity, resource, photo.getData(), 0);
                StickerFragment2.this.stickerView.addSticker(draggableSticker);
                activity.showLoading(false);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                activity.showLoading(false);
                finishEditing();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * The photo travels in the arguments bundle under "photo", which onViewCreated reads back.
     */
    public static StickerFragment2 newInstance(Photo photo) {
        StickerFragment2 fragment = new StickerFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("photo", photo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * true confirms the pending erase on the handled sticker and false discards it. Nothing
     * happens when no sticker is being handled.
     */
    private void setCurrentStickerEditing(boolean editing) {
        BitmapSticker handlingSticker = stickerView.getCurrentBitmapSticker();
        if (handlingSticker != null) {
            if (editing) {
                handlingSticker.confirmErase();
            } else {
                handlingSticker.discardErase();
            }
            stickerView.invalidate();
        }
    }

    /**
     * Cutout hides only the bottom bar and leaves the tool panel visible, unlike mask and blend,
     * which hide both.
     */
    private void setCutoutMode(boolean cutout) {
        stickerView.setCutout(cutout);
        this.bottomBar.setVisibility(cutout ? View.GONE : View.VISIBLE);
        if (cutoutTool == null) {
            cutoutTool = new EraserPanel(activity, getContentView(), stickerView);
        }
        cutoutTool.setPanelsVisible(cutout);
    }

    /**
     * Each mode toggles the shared bars and creates its panel once, attached to the fragment's
     * content view and the sticker view.
     */
    private void setMaskMode(boolean mask) {
        this.toolPanel.setVisibility(mask ? View.GONE : View.VISIBLE);
        this.bottomBar.setVisibility(mask ? View.GONE : View.VISIBLE);
        if (maskTool == null) {
            maskTool = new TabbedPanel(activity, getContentView(), stickerView);
        }
        maskTool.setPanelVisible(mask);
    }

    private void setBlendMode(boolean blend) {
        this.toolPanel.setVisibility(blend ? View.GONE : View.VISIBLE);
        this.bottomBar.setVisibility(blend ? View.GONE : View.VISIBLE);
        if (blendTool == null) {
            blendTool = new StickerEffectPanel(activity, getContentView(), stickerView);
        }
        blendTool.setPanelVisible(blend);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_photo_sticker;
    }

    /**
     * If a tool panel is open, onBackPressed closes it and returns true, so finishing stops there;
     * the screen itself closes only when no panel consumed the call.
     */
    @Override
    public void finishEditing() {
        if (onBackPressed()) {
            return;
        }
        super.finishEditing();
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        sourceBitmap = activity.getCurrentBitmap();
        final Photo photo = (Photo) getArguments().getParcelable("photo");
        // Without a base bitmap or a photo there is nothing to edit, so the screen is finished
        // before any view is wired.
        if (sourceBitmap == null || photo == null) {
            finishEditing();
            return;
        }
        this.toolPanel = view.findViewById(ResourceIds.tool_panel);
        view.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        view.findViewById(ResourceIds.save).setOnClickListener(this);
        this.stickerView = view.findViewById(ResourceIds.sticker_view);
        this.previewImage = view.findViewById(ResourceIds.preview_image);
        final FrameLayout container = view.findViewById(ResourceIds.layout_sticker_container);
        // Posted so the container has been measured before its width and height are read. The view
        // takes the container's full height when the container is relatively wider than the
        // bitmap, otherwise its full width. Example: a 1080×1500 container (ratio 0.72) with a
        // 3000×2000 bitmap (ratio 1.5) gives 1080×720.
        stickerView.post(new Runnable() {
            @Override
            public void run() {
                // Fit the sticker view to the bitmap's aspect ratio inside the container
                float containerRatio = ((float) container.getWidth()) / ((float) container.getHeight());
                float bitmapRatio = ((float) sourceBitmap.getWidth()) / ((float) sourceBitmap.getHeight());
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                if (containerRatio > bitmapRatio) {
                    layoutParams.height = container.getHeight();
                    layoutParams.width = (int) (((float) container.getHeight()) * bitmapRatio);
                } else {
                    layoutParams.width = container.getWidth();
                    layoutParams.height = (int) (((float) container.getWidth()) / bitmapRatio);
                }
                stickerView.setLayoutParams(layoutParams);
                previewImage.setImageBitmap(sourceBitmap);
                // Loading starts only after the view is sized, so the sticker is added to a view
                // with its final dimensions.
                loadStickerImage(photo);
            }
        });
        stickerView.setOnStickerOperationListener(new StickerOperationListener() {
            @Override
            public void onStickerDeleted(StickerItem sticker) {
                if (cutoutTool != null && cutoutTool.isModeLayoutShown()) {
                    setCutoutMode(false);
                }
                if (maskTool != null && maskTool.isPanelShown()) {
                    setMaskMode(false);
                }
                if (blendTool != null && blendTool.isPanelShown()) {
                    setBlendMode(false);
                }
                finishEditing();
            }
        });
        this.bottomBar = view.findViewById(ResourceIds.bottom_bar);
        this.opacitySeekBar = view.findViewById(ResourceIds.opacity_seek_bar);
        this.opacitySeekBar.setOnSeekBarChangeListener(this);
        this.opacityText = view.findViewById(ResourceIds.opacity_text);
        view.findViewById(ResourceIds.crop).setOnClickListener(this);
        view.findViewById(ResourceIds.cutout).setOnClickListener(this);
        view.findViewById(ResourceIds.mask).setOnClickListener(this);
        view.findViewById(ResourceIds.blend).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Checked in order: cutout (confirm the erase, then leave), mask (stay put while a
        // sub-panel is active, otherwise close), then blend. It returns false only when no panel
        // is shown, which lets the caller proceed.
        if (cutoutTool != null && cutoutTool.isModeLayoutShown()) {
            setCurrentStickerEditing(true);
            setCutoutMode(false);
            return true;
        } else if (maskTool != null && maskTool.isPanelShown()) {
            if (maskTool.hasActiveSubPanel()) {
                return true;
            }
            setMaskMode(false);
            return true;
        } else if (blendTool == null || !blendTool.isPanelShown()) {
            return false;
        } else {
            setBlendMode(false);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 97 is the request code passed to startCrop below; the cropped file path replaces the
        // first sticker's path and the sticker is reloaded from it.
        if (requestCode == 97 && Activity.RESULT_OK == resultCode && data != null && CollectionUtils.size(stickerView.getStickers()) > 0) {
            String path = data.getStringExtra("CROP_PATH");
            BitmapSticker sticker = (BitmapSticker) stickerView.getStickers().get(0);
            sticker.setPath(path);
            stickerView.reloadSticker(activity, sticker);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (CollectionUtils.size(stickerView.getStickers()) > 0) {
            this.opacityText.setText(String.valueOf(progress));
            // Maps progress to 0–255 alpha with truncation; progress 100 gives 255 and 50 gives
            // 127.
            stickerView.getStickers().get(0).setAlpha((int) ((((float) (progress * 255)) * 1.0f) / 100.0f));
            stickerView.invalidate();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close finishes the screen when cutout mode is not shown. Inside cutout it discards the
        // erase and falls through to leave cutout mode at the end of this method.
        if (id == ResourceIds.btn_close) {
            if (cutoutTool == null || !cutoutTool.isModeLayoutShown()) {
                finishEditing();
                return;
            } else {
                setCurrentStickerEditing(false);
            }
        } else if (id != ResourceIds.save) {
            if (id == ResourceIds.crop) {
                // Crop acts on the first sticker and does nothing when the view holds none.
                BitmapSticker sticker = CollectionUtils.size(stickerView.getStickers()) > 0 ? (BitmapSticker) stickerView.getStickers().get(0) : null;
                if (sticker != null) {
                    FreestyleUtils.startCrop(this, sticker.getPath(), 97);
                }
                return;
            } else if (id == ResourceIds.cutout) {
                setCutoutMode(true);
                return;
            } else if (id == ResourceIds.mask) {
                setMaskMode(true);
                return;
            } else if (id == ResourceIds.blend) {
                setBlendMode(true);
                return;
            } else {
                return;
            }
        } else if (cutoutTool == null || !cutoutTool.isModeLayoutShown()) {
            stickerView.setHandlingSticker(null);
            activity.showLoading(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int maxLargeBitmapNumber = AppConfig.getInstance().getOutputWidth();
                    float factor = ((float) maxLargeBitmapNumber) / ((float) stickerView.getWidth());
                    final Bitmap resultBitmap = stickerView.createResultBitmap(factor, maxLargeBitmapNumber, (int) (((float) stickerView.getHeight()) * factor));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(resultBitmap);
                            finishEditing();
                        }
                    });
                }
            });
            return;
        } else {
            // Save inside cutout mode keeps the erase and then leaves cutout mode below, instead
            // of rendering.
            setCurrentStickerEditing(true);
        }
        setCutoutMode(false);
    }
}
