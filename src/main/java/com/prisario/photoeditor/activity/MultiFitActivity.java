/*
 * Multi-fit editor. It loads the picked photos off the main thread, shows the selected one in a
 * MultiFitView, and lets panels change one shared set of background, border, fill, opacity and
 * filter settings. The activity is the configuration given to the preview view; panels call its
 * setters and then a refresh method to redraw. Loading, filtering and saving run as background
 * jobs that raise processing and a loading indicator and clear both on the UI thread. Saving draws
 * each photo into a square, writes the images in the background, then reports the paths and opens
 * sharing.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.MultiFitPhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.album.AlbumManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.manager.save.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.multifit.MultiFitView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.download.ActionCallback;
import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;
import app.photoeditor.multifit.panel.FramePanel;
import app.photoeditor.multifit.panel.MultiFitMenuPanel;
import app.photoeditor.multifit.panel.MultiFitPanelController;
import app.photoeditor.multifit.panel.PhotoPickerPanel;
import app.photoeditor.multifit.panel.TabbedPanel;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

/**
 * Multi-fit: every picked photo is fitted into a square canvas over one shared background (the
 * photo's own blur, a colour, gradient, pattern or image), with one border, space, corner, fill
 * colour, opacity and filter. The preview shows the selected photo; saving writes each photo
 * fitted. The activity holds the settings and is the MultiFitListener handed to every panel.
 */
public class MultiFitActivity extends BaseEditorActivity implements MultiFitListener, View.OnClickListener {
    /**
     * The on-screen preview; saving builds its own views and copies only this one's frame.
     */
    public MultiFitView multiFitView;
    /**
     * Never null after initView: an intent without params gets the defaults.
     */
    private MultiFitParams params;
    /**
     * Added to only on the UI thread; a photo whose source failed to decode is never added.
     */
    private final List<MultiFitPhoto> photos = new ArrayList<>();
    /**
     * Index into photos of the previewed photo; it becomes -1 after the only photo is removed.
     */
    private int selectedIndex;
    private PhotoAdapter photoAdapter;
    /**
     * True while a load, filter or save job runs; save checks it, and other code can through
     * isProcessing.
     */
    private boolean processing;
    private MultiFitPanelController panelController;
    private MultiFitMenuPanel menuPanel;
    private TabbedPanel filterPanel;
    private FramePanel framePanel;
    /**
     * Paths picked as background images, newest first, with no duplicates.
     */
    private final List<String> pickedBgPaths = new ArrayList<>();
    private PhotoPickerPanel photoPickerPanel;
    private View toolBar;

    // Background: blur mode draws each photo's own blur; otherwise bg (colour, gradient Drawable,
    // Shader or Bitmap) is drawn behind every photo.
    private boolean blurMode = true;
    /**
     * Blur strength passed to each photo's getBlurBitmap.
     */
    private int blurLevel = 50;
    /**
     * Starts as white, but is only in use once something leaves blur mode through setBg.
     */
    private Object bg = Color.WHITE;
    /**
     * These record which panel choice produced bg and are read back through their getters. setBg
     * clears them all, and the setter that made the change sets its own afterwards.
     */
    private boolean customColor;
    private int bgResource;
    private int shaderRes;
    private String bgImagePath;

    private int borderWidth;
    private int borderColor = Color.WHITE;
    /**
     * Slider positions that are stored here and read back through the getters.
     */
    private int firstProgress;
    private int secondProgress;
    private int fillColor = Color.TRANSPARENT;
    private float opacity = 1f;
    private Filter filter;
    private int filterGroup;
    private AdjustFilter adjustFilter;

    /**
     * Passes params as a parcelable extra; the result comes back to the caller under requestCode.
     */
    public static void start(Activity activity, int requestCode, MultiFitParams params) {
        Intent intent = new Intent(activity, MultiFitActivity.class);
        intent.putExtra(MultiFitParams.EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_multi_fit;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // A missing extra falls back to default params, so later code reads params without null
        // checks.
        params = getIntent().getParcelableExtra(MultiFitParams.EXTRA_PARAMS);
        if (params == null) {
            params = new MultiFitParams();
        }
        multiFitView = view.findViewById(ResourceIds.multifit_view);
        // The preview gets this activity as its configuration, the same source drawFitted gives
        // its views.
        multiFitView.setMultiFitConfigure(this);
        view.findViewById(ResourceIds.multifit_back).setOnClickListener(this);
        view.findViewById(ResourceIds.multifit_save).setOnClickListener(this);
        RecyclerView photoList = view.findViewById(ResourceIds.multifit_photo_list);
        // Horizontal strip of thumbnails, filled from photos by PhotoAdapter.
        photoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new PhotoAdapter();
        photoList.setAdapter(photoAdapter);
        panelController = new MultiFitPanelController(this);
        toolBar = view.findViewById(ResourceIds.multifit_tool_bar);
        view.findViewById(ResourceIds.multifit_tool_background).setOnClickListener(this);
        view.findViewById(ResourceIds.multifit_tool_filter).setOnClickListener(this);
        view.findViewById(ResourceIds.multifit_tool_frame).setOnClickListener(this);
        view.findViewById(ResourceIds.multifit_tool_photos).setOnClickListener(this);
        // Loading starts last, once the adapter exists, because its completion calls selectPhoto.
        loadPhotos(params.getPhotos());
    }

    /** Decodes the photos in the background, then shows the first one. */
    private void loadPhotos(final List<Photo> picked) {
        processing = true;
        showLoading(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<MultiFitPhoto> loaded = new ArrayList<>();
                // Decoding happens here, off the UI thread; a null source marks a failed photo,
                // which is skipped.
                if (picked != null) {
                    for (Photo photo : picked) {
                        MultiFitPhoto item = new MultiFitPhoto(MultiFitActivity.this, photo);
                        if (item.getSource() != null) {
                            loaded.add(item);
                        }
                    }
                }
                // Results go back to the UI thread before views or photos are touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processing = false;
                        showLoading(false);
                        // Example: three picked and one fails, so two are shown, starting at index
                        // 0; if all fail, the screen closes with a message.
                        if (loaded.isEmpty()) {
                            ToastUtils.show(MultiFitActivity.this, StringIds.multifit_load_failed);
                            finish();
                            return;
                        }
                        // photos changes here on the UI thread, not in the background job.
                        photos.addAll(loaded);
                        selectPhoto(0);
                    }
                });
            }
        });
    }

    public List<MultiFitPhoto> getPhotos() {
        return photos;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Shows the photo at index in the preview. */
    public void selectPhoto(int index) {
        selectedIndex = index;
        // The whole list is refreshed, so both the old and the new thumbnail update their alpha.
        photoAdapter.notifyDataSetChanged();
        refreshPreview();
    }

    public void refreshPreview() {
        // Nothing to show before loading ends or after the last photo is removed.
        if (photos.isEmpty()) {
            return;
        }
        MultiFitPhoto photo = photos.get(selectedIndex);
        multiFitView.setImageBitmap(photo.getBitmap());
        // Blur mode passes this photo's blur at blurLevel; any other mode passes null.
        multiFitView.setBgBitmap(blurMode ? photo.getBlurBitmap(blurLevel) : null);
        multiFitView.refresh();
    }

    public void refreshBackground() {
        // A full preview refresh, because blur backgrounds belong to each photo and must be
        // fetched again.
        refreshPreview();
    }

    public void refreshBorder() {
        // Border, opacity and frame changes only redraw; the stored values reach the view through
        // the configuration set in initView.
        multiFitView.refresh();
    }

    public void refreshOpacity() {
        multiFitView.refresh();
    }

    /** Renders the filters over every photo in the background, then redraws. */
    public void refreshFilter() {
        processing = true;
        showLoading(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Every photo gets the current filter and adjustment, not only the previewed one.
                for (MultiFitPhoto photo : photos) {
                    photo.renderFilters(filter, adjustFilter);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processing = false;
                        showLoading(false);
                        refreshPreview();
                    }
                });
            }
        });
    }

    /** Decodes the photo in the background, adds it last and shows it. */
    public void addPhoto(final Photo photo) {
        processing = true;
        showLoading(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final MultiFitPhoto item = new MultiFitPhoto(MultiFitActivity.this, photo);
                // A failed decode adds nothing and shows no message.
                final boolean loaded = item.getSource() != null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processing = false;
                        showLoading(false);
                        if (loaded) {
                            photos.add(item);
                            // The new photo is appended and becomes the preview.
                            selectPhoto(photos.size() - 1);
                        }
                    }
                });
            }
        });
    }

    /** Removes the first entry of the photo; the preview keeps its place or moves to the last one. */
    public void removePhoto(Photo photo) {
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getPhoto().equals(photo)) {
                photos.remove(i);
                // Example: with A, B, C and C shown, removing A leaves B, C and index min(2, 1) =
                // 1, still C; removing C itself shows B. Removing the only photo gives -1, which
                // refreshPreview skips because the list is empty.
                selectPhoto(Math.min(selectedIndex, photos.size() - 1));
                return;
            }
        }
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * The source Photo of each entry, in strip order; save derives the output type from them.
     */
    public List<Photo> getSelectedPhotos() {
        List<Photo> list = new ArrayList<>();
        for (MultiFitPhoto photo : photos) {
            list.add(photo.getPhoto());
        }
        return list;
    }

    /** The photos picked as backgrounds, newest first, then the paths of the photos: offered as image backgrounds. */
    public List<String> getBgImagePaths() {
        List<String> paths = new ArrayList<>(pickedBgPaths);
        for (MultiFitPhoto photo : photos) {
            // Example: picked [p1] and photos at p1 and p2 give [p1, p2].
            if (!paths.contains(photo.getRealPath())) {
                paths.add(photo.getRealPath());
            }
        }
        return paths;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.multifit_back) {
            onBackPressed();
        } else if (id == ResourceIds.multifit_save) {
            save();
        } else if (id == ResourceIds.multifit_tool_background) {
            // Each panel is built on first use and then reused, so the same instance comes back
            // when its tool is tapped again.
            if (menuPanel == null) {
                menuPanel = new MultiFitMenuPanel(this, this);
            }
            panelController.setPanel(menuPanel);
        } else if (id == ResourceIds.multifit_tool_frame) {
            if (framePanel == null) {
                framePanel = new FramePanel(this);
            }
            panelController.setPanel(framePanel);
        } else if (id == ResourceIds.multifit_tool_filter) {
            if (filterPanel == null) {
                filterPanel = new TabbedPanel(this, this);
            }
            panelController.setPanel(filterPanel);
        } else if (id == ResourceIds.multifit_tool_photos) {
            if (photoPickerPanel == null) {
                photoPickerPanel = new PhotoPickerPanel(this);
                // Registered once, when built, and removed again in onDestroy.
                AlbumManager.getInstance().addListener(photoPickerPanel);
            }
            panelController.setPanel(photoPickerPanel);
        }
    }

    /** A panel came up: the tool row under it gives way. */
    public void onPanelShown(boolean animated) {
        // INVISIBLE and not GONE, so the tool row keeps its space and the layout does not shift.
        toolBar.setVisibility(View.INVISIBLE);
    }

    public void onPanelHidden() {
        toolBar.setVisibility(View.VISIBLE);
    }

    public void closeBottomPanel() {
        // closeBottomPanel, closeMenu and finishPicking all just hide the current panel.
        panelController.hidePanel();
    }

    public void closeMenu() {
        panelController.hidePanel();
    }

    public void finishPicking() {
        panelController.hidePanel();
    }

    /** The filter panel went down: its strength row goes with it. */
    public void onBottomPanelHidden() {
        findViewById(ResourceIds.text_panel_progress).setVisibility(View.INVISIBLE);
    }

    public void onFrameChanged() {
        multiFitView.refresh();
    }

    public void onFrameSelected() {
        multiFitView.refresh();
    }

    /** The camera, writing its photo into the save folder; it is added once the media store has it. */
    public void openCamera() {
        FreestyleUtils.openCamera(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two codes are handled whatever the result and end here; refreshGroups runs even
        // when that screen was cancelled. Without a menu panel they fall through to the checks
        // below.
        if ((requestCode == 34 || requestCode == 39) && menuPanel != null) {
            // Back from the shop: the groups are read again, and a group chosen there is opened.
            menuPanel.refreshGroups();
            String group = data == null ? null : data.getStringExtra("key_use_group");
            if (resultCode == RESULT_OK && group != null) {
                menuPanel.showGroup(group);
            }
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        // Needs the menu panel, which applies the image; the photo arrives under
        // PhotoSelectActivity.KEY_SELECTED_PHOTO.
        if (requestCode == 51 && menuPanel != null && data != null) {
            Photo photo = data.getParcelableExtra(PhotoSelectActivity.KEY_SELECTED_PHOTO);
            if (photo != null) {
                // A picked background goes to the front of pickedBgPaths unless it is already
                // there, so getBgImagePaths offers it first.
                if (!pickedBgPaths.contains(photo.getData())) {
                    pickedBgPaths.add(0, photo.getData());
                }
                menuPanel.applyBackgroundImage(photo.getData());
            }
        } else if (requestCode == 36 && framePanel != null && data != null) {
            // The frame panel applies the frame returned under "key_use_frame".
            FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
            framePanel.applyFrame(frame);
        }
        // Gallery and camera results only matter once the photo picker panel exists.
        if (photoPickerPanel == null) {
            return;
        }
        if (requestCode == FreestyleUtils.REQUEST_GALLERY && data != null && data.getData() != null) {
            // The gallery URI is turned into a file path before the picker selects it.
            photoPickerPanel.selectPhotoByPath(PhotoFinder.getPathFromUri(this, data.getData()));
        } else if (requestCode == FreestyleUtils.REQUEST_CAMERA && FreestyleUtils.getCameraPath() != null) {
            // Camera results depend on the path kept by FreestyleUtils; the new photo reaches the
            // picker through the callback.
            FreestyleUtils.takeCameraPhoto(this, new FreestyleUtils.CameraPhotoListener() {
                @Override
                public void onCameraPhoto(Photo photo) {
                    photoPickerPanel.addPhotoFromList(photo);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (photoPickerPanel != null) {
            // Unregisters the picker, so AlbumManager no longer holds it after the activity is
            // gone.
            AlbumManager.getInstance().removeListener(photoPickerPanel);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the panel controller reports an animation.
        if (panelController.isAnimated()) {
            return;
        }
        showExitDialog(false, new ActionCallback() {
            @Override
            public void onAction() {
                // Only the exit dialog's confirm closes the screen.
                MultiFitActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Draws every photo fitted on a square the size of its longest side, saves them in order and
     * hands the paths to the save listener, then to the share screen (through the share delegate
     * when one is set).
     */
    public void save() {
        // Refused while any job runs, so a second tap or an unfinished load or filter can't start
        // an overlapping save.
        if (photos.isEmpty() || processing) {
            return;
        }
        processing = true;
        showLoading(true);
        final List<Bitmap> outputs = new ArrayList<>();
        // Drawn on the UI thread because it builds and draws views. Every output stays in memory
        // until all are saved: a 4000x3000 photo becomes a 4000x4000 ARGB_8888 bitmap of 64 MB.
        for (MultiFitPhoto photo : photos) {
            outputs.add(drawFitted(photo));
        }
        // The output type is computed here from the source photos, before the background job
        // starts.
        final String outputType = PhotoFinder.getOutputType(getSelectedPhotos());
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<>();
                for (Bitmap bitmap : outputs) {
                    // Saved in strip order; each success adds its path through the callback.
                    ImageSaver.save(MultiFitActivity.this, bitmap, params.getSavePath(), outputType, new SaveCallback() {
                        @Override
                        public void onSaved(boolean success, String path) {
                            if (success && path != null) {
                                paths.add(path);
                            }
                        }
                    });
                }
                // paths is read here, after every save call has returned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processing = false;
                        showLoading(false);
                        onSaveFinished(paths);
                    }
                });
            }
        });
    }

    private void onSaveFinished(final List<String> paths) {
        // One missing path counts as failure: with 3 photos and 2 paths, a toast shows and neither
        // the save listener nor sharing runs.
        if (paths.size() != photos.size()) {
            ToastUtils.show(this, StringIds.save_failed);
            return;
        }
        if (params.getSaveListener() != null) {
            params.getSaveListener().onPhotosSaved(paths);
        }
        // Sharing gets the paths, the title and the go-home delegate from params.
        Runnable goShareAction = new Runnable() {
            @Override
            public void run() {
                ShareActivity.start(MultiFitActivity.this, new ShareParams().setPaths(paths).setTitle(params.getTitle())
                        .setGoHomeDelegate(params.getGoHomeDelegate()));
            }
        };
        IGoShareDelegate shareDelegate = params.getShareDelegate();
        // With a delegate, goShare receives the action instead of it running here.
        if (shareDelegate != null) {
            shareDelegate.goShare(this, goShareAction);
        } else {
            goShareAction.run();
        }
    }

    /** One photo drawn by a MultiFitView with these settings and frame, as big as its longest side. */
    Bitmap drawFitted(MultiFitPhoto photo) {
        Bitmap image = photo.getBitmap();
        // Square on the longest side: a 4000x3000 photo renders at 4000x4000.
        int side = Math.max(image.getWidth(), image.getHeight());
        MultiFitView view = new MultiFitView(this);
        // Uses the same settings as the preview through this activity, and the preview's frame is
        // copied below.
        view.setMultiFitConfigure(this);
        view.setImageBitmap(image);
        view.setBgBitmap(blurMode ? photo.getBlurBitmap(blurLevel) : null);
        view.setFrame(multiFitView.getFrame());
        // layout without a measure pass sets the size directly, so draw renders a side-by-side
        // image onto the new bitmap.
        view.layout(0, 0, side, side);
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(output));
        return output;
    }

    // ---- MultiFitListener ----

    @Override
    public Object getBg() {
        // Returned even in blur mode, when it still holds the last background set or the initial
        // white.
        return bg;
    }

    @Override
    public BgParams getBgParams() {
        // In blur mode bg is left out, even though the field still holds the last background.
        return new BgParams(blurMode ? null : bg, customColor, bgResource, shaderRes, bgImagePath);
    }

    /** Restores a snapshot of getBgParams; a snapshot taken in blur mode restores blur mode. */
    @Override
    public void setBgParams(BgParams bgParams) {
        // Restoring blur mode keeps the current bg, so a later getBg still returns the old object.
        blurMode = bgParams.getBgObject() == null;
        if (!blurMode) {
            bg = bgParams.getBgObject();
        }
        customColor = bgParams.isPickerColor();
        bgResource = bgParams.getGradientDrawableId();
        shaderRes = bgParams.getShaderDrawableId();
        bgImagePath = bgParams.getImagePath();
    }

    @Override
    public void setBgColor(int color, boolean custom) {
        // setBg clears customColor, so the flag has to be set after it.
        setBg(color);
        customColor = custom;
    }

    @Override
    public boolean isCustomColor() {
        return customColor;
    }

    @Override
    public void setBgResource(int resId) {
        // The drawable becomes bg, and the id is set again after setBg cleared it.
        setBg(ContextCompat.getDrawable(this, resId));
        bgResource = resId;
    }

    @Override
    public int getBgResource() {
        return bgResource;
    }

    @Override
    public void setShaderRes(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // Decoded once from resources and tiled in both directions.
        setBg(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        shaderRes = resId;
    }

    @Override
    public int getShaderRes() {
        return shaderRes;
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        // The path stays: a re-blur of the same image keeps it, and setBgImagePath follows a new one.
        String path = bgImagePath;
        setBg(bitmap);
        bgImagePath = path;
    }

    @Override
    public void setBgImagePath(String path) {
        // Sets only the path, without touching bg or blur mode.
        bgImagePath = path;
    }

    @Override
    public String getBgImagePath() {
        return bgImagePath;
    }

    @Override
    public boolean isImageBg() {
        // True for every non-blur background, colours and patterns included.
        return !blurMode;
    }

    @Override
    public void setBlurMode() {
        // bg keeps the last object; only the fields that describe it are reset.
        blurMode = true;
        customColor = false;
        bgResource = 0;
        shaderRes = 0;
        bgImagePath = null;
    }

    @Override
    public void setBlurLevel(int level) {
        // Only stored; refreshPreview fetches the blur at this level.
        blurLevel = level;
    }

    @Override
    public int getBlurLevel() {
        return blurLevel;
    }

    /** Any set background ends blur mode and clears what described the one before. */
    private void setBg(Object bg) {
        this.bg = bg;
        blurMode = false;
        customColor = false;
        bgResource = 0;
        shaderRes = 0;
        bgImagePath = null;
    }

    @Override
    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    @Override
    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public void setBorderColor(int color) {
        borderColor = color;
    }

    @Override
    public int getBorderColor() {
        return borderColor;
    }

    @Override
    public void setFirstProgress(int progress) {
        firstProgress = progress;
    }

    @Override
    public int getFirstProgress() {
        return firstProgress;
    }

    @Override
    public void setSecondProgress(int progress) {
        secondProgress = progress;
    }

    @Override
    public int getSecondProgress() {
        return secondProgress;
    }

    @Override
    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    @Override
    public void setFilter(Filter filter, int filterGroup) {
        // Only stored; refreshFilter applies it to the photos.
        this.filter = filter;
        this.filterGroup = filterGroup;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getFilterGroup() {
        return filterGroup;
    }

    @Override
    public void applyFilter(AdjustFilter adjustFilter) {
        // Stored for the next refreshFilter.
        this.adjustFilter = adjustFilter;
    }

    /** The strip of photos; a tap shows that photo in the preview. */
    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // 56 dp squares with 4 dp side margins, cropped to fill.
            int size = DimenUtils.dp2px(parent.getContext(), 56f);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = DimenUtils.dp2px(parent.getContext(), 4f);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new Holder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            ImageLoader.loadImage(MultiFitActivity.this, photos.get(position).getRealPath(), imageView);
            // The shown photo is opaque and the others are half transparent.
            imageView.setAlpha(position == selectedIndex ? 1f : 0.5f);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Holder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION while the adapter has unapplied changes or the item is being
                // removed; such taps are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    selectPhoto(position);
                }
            }
        }
    }
}
