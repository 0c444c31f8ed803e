/*
 * Hosts a tabbed editor that places the activity's current bitmap on a canvas, lets five lazily
 * built panels change its aspect ratio, background, borders, shadow and scale, and writes a
 * rendered copy back to the activity. onAttach must run first because it stores the activity that
 * every later step reads. onViewCreated wires the tabs, samples palette colours from the bitmap
 * and, once layout has run, fixes the canvas ratio, loads the image and opens the background
 * panel. Tab clicks, colour-picker callbacks and activity results are then routed to whichever
 * panel owns the selected tab. Apply renders the canvas off the UI thread at the configured output
 * width.
 */
package app.editor.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lb.library.thread.BackgroundExecutor;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.editor.background.BackgroundPanelHost;
import app.editor.background.BorderTabs;
import app.editor.background.OverlayContainer;
import app.editor.background.RatioPanel;
import app.editor.background.RevealOverlayContainer;
import app.editor.background.ScaleSeekPanel;
import app.editor.background.ShadowPanel;
import photoeditor.listener.load.FitViewLoadListener;
import com.prisario.photoeditor.model.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the touch listener only to swallow touches on the root view, and the colour-picker
 * listener to forward picked colours to the selected panel.
 */
public class CanvasFragment extends BaseFragment implements
        View.OnTouchListener,
        View.OnClickListener,
        FitView.OnColorPickerChangeListener {
    private FrameLayout contentContainer;
    private FrameLayout canvasContainer;
    private FitView fitView;
    private FrameLayout tabContainer;
    private RevealOverlayContainer effectTabContainer;
    private OverlayContainer stickerTabContainer;
    private PhotoEditorActivity activity;

    private RatioPanel adjustController;
    private BackgroundPanelHost effectController;
    private BorderTabs brushController;
    private ShadowPanel textController;
    private ScaleSeekPanel shapeController;

    private LinearLayout adjustTab;
    private LinearLayout effectTab;
    private LinearLayout paintTab;
    private LinearLayout textTab;
    private LinearLayout shapeTab;

    /**
     * Tab view that is highlighted now; onClick and onColorChanged compare against it by identity
     * to skip reselection and route colours.
     */
    private View currentTab;
    private Bitmap bitmap;
    /**
     * Palette colours sampled from the bitmap, filled asynchronously; stays empty until the
     * palette callback runs and is read through getSelectedIds.
     */
    private final List<Integer> colors = new ArrayList<>();
    private RatioEntity ratio;
    /**
     * Image paths with the most recently picked photo first; null until the posted setup in
     * onViewCreated runs.
     */
    private ArrayList<String> paths;

    @Override
    protected int getLayoutId() {
        return LayoutIds.f_collage_fragment;
    }

    public ArrayList<String> getImagePaths() {
        return paths;
    }

    public RatioEntity getRatio() {
        return ratio;
    }

    /**
     * Copies the sampled colours into a new int array in sampling order, so callers cannot alter
     * the list; returns an empty array before the palette is ready.
     */
    public int[] getSelectedIds() {
        int[] selectedIds = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            selectedIds[i] = colors.get(i);
        }
        return selectedIds;

    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // The root listener consumes touches, so taps on empty space do not fall through to views
        // beneath the fragment.
        view.setOnTouchListener(this);
        bitmap = this.activity.getCurrentBitmap();
        // Palette generation runs asynchronously, so the colour list can be filled after the
        // border panel has been built; that panel is refreshed below when it already exists.
        androidx.palette.graphics.Palette.from(bitmap).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(androidx.palette.graphics.Palette palette) {
                if (palette != null) {
                    // Collect the palette colors of the bitmap, skipping the ones that are missing
                    int vibrant = palette.getVibrantColor(Color.WHITE);
                    int vibrantDark = palette.getDarkVibrantColor(Color.WHITE);
                    int muted = palette.getLightVibrantColor(Color.WHITE);
                    int mutedDark = palette.getMutedColor(Color.WHITE);
                    int dominant = palette.getDarkMutedColor(Color.WHITE);
                    int dominantDark = palette.getLightMutedColor(Color.WHITE);
                    // Clearing first keeps the list from collecting duplicates if the callback
                    // fires more than once.
                    colors.clear();
                    if (vibrant != Color.WHITE) colors.add(vibrant);
                    if (vibrantDark != Color.WHITE) colors.add(vibrantDark);
                    if (muted != Color.WHITE) colors.add(muted);
                    if (mutedDark != Color.WHITE) colors.add(mutedDark);
                    if (dominant != Color.WHITE) colors.add(dominant);
                    if (dominantDark != Color.WHITE) colors.add(dominantDark);

                    if (brushController != null) brushController.refreshColors();
                }
            }
        });
        contentContainer = (FrameLayout) view.findViewById(ResourceIds.content_container);
        view.findViewById(ResourceIds.iv_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds.iv_apply).setOnClickListener(this);
        canvasContainer = (FrameLayout) view.findViewById(ResourceIds.canvas_container);
        fitView = (FitView) view.findViewById(ResourceIds.touch_view);
        fitView.setOnColorPickerChangeListener(this);

        tabContainer = (FrameLayout) view.findViewById(ResourceIds.fragment_content_container);
        effectTabContainer = new RevealOverlayContainer((FrameLayout) view.findViewById(ResourceIds.effect_top_container),
                contentContainer);
        stickerTabContainer = new OverlayContainer((FrameLayout) view.findViewById(ResourceIds.bottom_bar_container));

        adjustTab = (LinearLayout) view.findViewById(ResourceIds.ratio_tab);
        adjustTab.setOnClickListener(this);
        ((ImageView) adjustTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableIds.ratio_tab_icon);
        ((TextView) adjustTab.findViewById(ResourceIds.tab_title)).setText(StringIds.ratio_tab_title);

        effectTab = (LinearLayout) view.findViewById(ResourceIds.effect_tab);
        effectTab.setOnClickListener(this);
        ((ImageView) effectTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableIds.effect_tab_icon);
        ((TextView) effectTab.findViewById(ResourceIds.tab_title)).setText(StringIds.effect_tab_title);

        paintTab = (LinearLayout) view.findViewById(ResourceIds.stickers_tab);
        paintTab.setOnClickListener(this);
        ((ImageView) paintTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableIds.stickers_tab_icon);
        ((TextView) paintTab.findViewById(ResourceIds.tab_title)).setText(StringIds.stickers_tab_title);

        textTab = (LinearLayout) view.findViewById(ResourceIds.text_tab);
        textTab.setOnClickListener(this);
        ((ImageView) textTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableIds.text_tab_icon);
        ((TextView) textTab.findViewById(ResourceIds.tab_title)).setText(StringIds.text_tab_title);

        shapeTab = (LinearLayout) view.findViewById(ResourceIds.frame_tab);
        shapeTab.setOnClickListener(this);
        ((ImageView) shapeTab.findViewById(ResourceIds.tab_icon)).setImageResource(DrawableIds.frame_tab_icon);
        ((TextView) shapeTab.findViewById(ResourceIds.tab_title)).setText(StringIds.frame_tab_title);

        // Marks the background tab as selected before its panel exists, so a click on that tab
        // returns early instead of building a second panel.
        updateTabHighlight(null, currentTab = effectTab);

        // Posted so that it runs after layout, when canvasContainer and fitView have real sizes;
        // applyRatio divides by those sizes.
        fitView.post(new Runnable() {
            @Override
            public void run() {
                RatioEntity entity = RatioEntity.getRatioEntity(activity, 5);
                applyRatio(entity);
                fitView.setBitmap(bitmap, true);

                paths = new ArrayList<>();
                // The source image's file path seeds the path list; the blurred copy and
                // setImagePath below both read this first entry.
                paths.add(PhotoFinder.getPathFromUri(activity, activity.getSourceImage()));
                ImageLoader.loadBlurBitmap(activity, 50, paths.get(0), new FitViewLoadListener(fitView));
                fitView.setImagePath(paths.get(0));
                // The background panel for the initially selected tab is built here, not on a
                // click, and is attached to the shared tab container.
                effectController = new BackgroundPanelHost(activity, CanvasFragment.this, effectTabContainer, fitView);
                effectController.addTo(tabContainer);
            }
        });
    }

    /**
     * Closes the sticker overlay first, then the effect overlay, and reports the back press as
     * handled only when one of them actually hid.
     */
    @Override
    public boolean onBackPressed() {
        if (stickerTabContainer.hide()) return true;
        if (effectTabContainer.hide()) return true;
        return false;
    }

    /**
     * LightingColorFilter with a multiplier of 0 drops the icon's own RGB and adds the given
     * colour, so the icon becomes a flat white or theme-coloured shape. Either argument may be
     * null; currentTab always ends up as selected.
     */
    public void updateTabHighlight(View previous, View selected) {
        if (previous != null) {
            ((ImageView) previous.findViewById(ResourceIds.tab_icon)).setColorFilter(new LightingColorFilter(0, Color.WHITE));
            ((TextView) previous.findViewById(ResourceIds.tab_title)).setTextColor(Color.WHITE);
        }
        if (selected != null) {
            int theme = ColorIds.tab_selected;
            ((ImageView) selected.findViewById(ResourceIds.tab_icon))
                    .setColorFilter(new LightingColorFilter(0, ContextCompat.getColor(activity, theme)));
            ((TextView) selected.findViewById(ResourceIds.tab_title))
                    .setTextColor(ContextCompat.getColor(activity, theme));
        }
        currentTab = selected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Resizes fitView to the largest box of the ratio's shape that fits inside canvasContainer.
     * Needs a completed layout because it reads the views' sizes. Example with a 1080x1440
     * container (aspect 0.75): ratio 1:1 is wider, so w=1080 and h=1080/1+0.5, giving 1080; ratio
     * 9:16 (0.5625) is narrower, so h=1440 and w=1440*0.5625+0.5=810.5, truncated to 810.
     */
    public void applyRatio(RatioEntity newRatio) {
        // Reapplying an equal ratio does nothing, and the new ratio is stored before the aspect
        // checks, so getRatio reports it even when no resize follows.
        if (ratio != null && ratio.equals(newRatio)) return;
        ratio = newRatio;
        float ratioAspect = (float) ratio.getWidth() / ratio.getHeight();
        float containerAspect = (float) canvasContainer.getWidth() / canvasContainer.getHeight();
        float contentAspect = (float) fitView.getWidth() / fitView.getHeight();
        // If fitView already has the requested aspect, its layout params are left untouched.
        if (ratioAspect == contentAspect) return;
        int w, h;
        if (ratioAspect > containerAspect) {
            w = canvasContainer.getWidth();
            // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
            h = (int) ((float) canvasContainer.getWidth() / ratioAspect + 0.5f);
        } else {
            h = canvasContainer.getHeight();
            w = (int) ((float) canvasContainer.getHeight() * ratioAspect + 0.5f);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fitView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        fitView.setLayoutParams(lp);
    }

    /**
     * Picked colours go to the background panel or the border panel, depending on the selected
     * tab; on any other tab the colour is ignored.
     */
    @Override
    public void onColorChanged(int color) {
        if (currentTab == effectTab) effectController.selectPanelItem(color);
        if (currentTab == paintTab) brushController.selectBorderColor(color);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes refresh the background panel's groups; a returned group name is then
        // searched, so the panel can show the group that was picked.
        if (requestCode == 34 || requestCode == 39) {
            if (effectController != null) {
                effectController.refreshGroups();
                if (data != null) {
                    String group = data.getStringExtra("key_use_group");
                    if (group != null) effectController.searchGroups(group);
                }
            }
        } else if (51 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    if (!paths.contains(photo.getData())) {
                        paths.add(0, photo.getData());
                    }
                    effectController.applyImagePath(photo.getData());
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a PhotoEditorActivity, since every later
        // step relies on its methods.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.iv_cancel) {
            closeFragment();
            return;
        } else if (id == ResourceIds.iv_apply) {
            // The colour picker is switched off before rendering, and the loading indicator stays
            // up until the UI-thread callback below.
            fitView.setColorPickerEnabled(false);
            activity.showLoading(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Scales the canvas to the configured output width while keeping its aspect:
                    // with an output width of 2048 and a 1024x768 fitView, scale=2.0 and the
                    // bitmap is 2048x1536.
                    int scaledWidth = AppConfig.getInstance().getOutputWidth();
                    float scale = (float) scaledWidth / fitView.getWidth();
                    int width = scaledWidth;
                    int height = (int) (fitView.getHeight() * scale);
                    Bitmap target = fitView.createBitmap(scale, width, height);
                    // Setting the bitmap and closing the fragment must happen back on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(target);
                            closeFragment();
                        }
                    });
                }
            });
            // Cancel and apply return early, so only tab clicks reach the blend-mode hide at the
            // end.
            return;
        } else if (id == ResourceIds.ratio_tab) {
            // Each tab branch follows the same steps: ignore a reselection, move the highlight,
            // build the panel on first use and reuse it afterwards, then turn off the colour
            // picker.
            if (currentTab == adjustTab) return;
            updateTabHighlight(currentTab, adjustTab);
            if (adjustController == null) {
                (adjustController = new RatioPanel(activity, this)).attachTo(tabContainer);
            } else {
                adjustController.bringToFront(tabContainer);
            }
            fitView.setColorPickerEnabled(false);
            rootView.findViewById(ResourceIds.layout_fit_view_color_picker).setVisibility(View.GONE);
        } else if (id == ResourceIds.effect_tab) {
            if (currentTab == effectTab) return;
            updateTabHighlight(currentTab, effectTab);
            if (effectController == null) {
                (effectController = new BackgroundPanelHost(activity, this, effectTabContainer, fitView)).addTo(tabContainer);
            } else {
                effectController.bringToFront(tabContainer);
            }
            fitView.setColorPickerEnabled(false);
            rootView.findViewById(ResourceIds.layout_fit_view_color_picker).setVisibility(View.GONE);
        } else if (id == ResourceIds.stickers_tab) {
            if (currentTab == paintTab) return;
            updateTabHighlight(currentTab, paintTab);
            if (brushController == null) {
                (brushController = new BorderTabs(activity, this, fitView, stickerTabContainer)).attachTo(tabContainer);
            } else {
                // The border tab reuses its panel through showIn, not bringToFront, and it is the
                // only tab branch that leaves the colour-picker layout visible.
                brushController.showIn(tabContainer);
            }
            fitView.setColorPickerEnabled(false);
        } else if (id == ResourceIds.text_tab) {
            if (currentTab == textTab) return;
            updateTabHighlight(currentTab, textTab);
            if (textController == null) {
                (textController = new ShadowPanel(activity, this, fitView, stickerTabContainer)).attachTo(tabContainer);
            } else {
                textController.bringToFront(tabContainer);
            }
            fitView.setColorPickerEnabled(false);
            rootView.findViewById(ResourceIds.layout_fit_view_color_picker).setVisibility(View.GONE);
        } else if (id == ResourceIds.frame_tab) {
            if (currentTab == shapeTab) return;
            updateTabHighlight(currentTab, shapeTab);
            if (shapeController == null) {
                (shapeController = new ScaleSeekPanel(activity, fitView)).attachTo(tabContainer);
            } else {
                shapeController.bringToFront(tabContainer);
            }
            fitView.setColorPickerEnabled(false);
            rootView.findViewById(ResourceIds.layout_fit_view_color_picker).setVisibility(View.GONE);
        } else {
            return;
        }
        // Reached only after a tab switch; the blend-mode layout is hidden whichever tab is
        // chosen.
        rootView.findViewById(ResourceIds.layout_fit_view_blend_mode).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        DownloadManager.release();
        super.onDestroy();
    }
}
