/*
 * Stitches the photos passed in its launch parameters into one image, lets the user adjust them
 * through slide-in panels, and exports the result. Callers launch it with start(), which puts
 * StitchParams in the intent. initView reads them back, finishes at once when there are none, and
 * fills the StitchView only after its layout pass. The panels are built on first use, kept in
 * fields, and shown through one shared PanelSlider. Results from other screens, told apart by
 * request code, add, replace or update photos. Saving renders the view into a scaled bitmap on the
 * UI thread, writes it on a background executor, then returns to the UI thread to notify listeners
 * and open the share screen.
 */
package com.prisario.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.album.AlbumChangeListener;
import com.prisario.photoeditor.manager.album.AlbumManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.manager.save.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.utils.AppConfig;
import com.lb.library.CollectionUtils;
import com.prisario.photoeditor.utils.DialogUtil;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.stitch.StitchOperateListener;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import com.prisario.photoeditor.model.download.DownloadManager;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.dialog.download.ActionCallback;
import editor.stitch.panel.BorderPanel;
import editor.stitch.panel.GlitchPanel;
import editor.stitch.panel.PanelSlider;
import editor.stitch.panel.StitchPanel;
import editor.stitch.panel.StitchPhotoPanel;
import editor.stitch.panel.StitchToolPanel;

import java.util.ArrayList;
import java.util.List;

public class StitchActivity extends BaseEditorActivity implements AlbumChangeListener, View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener {
    private StitchParams stitchParams;
    private StitchView stitchView;
    private StitchToolPanel swapTool;
    private StitchPhotoPanel sizeDialog;
    private BorderPanel filterTool;
    private StitchPanel borderTool;
    private GlitchPanel backgroundTool;
    private View topBar;
    private FrameLayout toolsContainer;
    /**
     * The tools container's own layout params; both animators change its topMargin, so a margin of
     * 0 means the tools are shown and minus the container height means they are hidden.
     */
    private LinearLayout.LayoutParams toolsLayoutParams;
    /**
     * Built with placeholder ranges in initView; each gets its real range just before it starts.
     */
    private ValueAnimator showAnimator, hideAnimator;
    private View bottomPanel;
    private PanelSlider toolManager;

    /**
     * The requester gets a result back; passing 0 and 0 turns off the activity transition
     * animation.
     */
    public static void start(Activity activity, int requestCode, StitchParams params) {
        Intent intent = new Intent(activity, StitchActivity.class);
        intent.putExtra(StitchParams.EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Puts the photos the view now holds, with any added or replaced ones and in the view's order,
     * under "key_selected_photo". It only sets the result; finishing is left to onBackPressed.
     */
    private void returnSelectedPhotos() {
        ArrayList<Photo> photos = getSelectedPhotos();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key_selected_photo", photos);
        setResult(RESULT_OK, intent);
    }

    /**
     * Unwraps each StitchPhoto to its Photo in the StitchView's order; each call builds a new
     * list.
     */
    public ArrayList<Photo> getSelectedPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (StitchPhoto photo : stitchView.getPhotos()) {
            photos.add(photo.getPhoto());
        }
        return photos;
    }

    /**
     * Animates topMargin from 0 to minus the container height. When the margin is already there
     * the animator is not restarted.
     */
    public void hideTopBar() {
        if (toolsLayoutParams.topMargin != -toolsContainer.getHeight()) {
            hideAnimator.setIntValues(0, -toolsContainer.getHeight());
            hideAnimator.start();
        }
    }

    /**
     * Also runs when the StitchView reports no selected photo.
     */
    public void closeCurrentTool() {
        toolManager.hidePanel();
    }

    public void saveStitchedImage() {
        long totalSize = DialogUtil.getAvailableStorage();
        // refuse to export with roughly 50 MB or less of free space
        if (totalSize <= 50000000) {
            ToastUtils.show(this, StringIds.low_storage);
            return;
        }
        showLoading(true);
        stitchView.prepareForExport();

        // The output format is chosen from the source photos; it decides the backdrop below and is
        // passed on to the saver.
        final String format = PhotoFinder.getOutputType(getSelectedPhotos());
        int maxOutputSize = AppConfig.getInstance().getOutputWidth();
        float ratio;
        int bitmapWidth, bitmapHeight;
        // orientation 1 stacks photos vertically, 0 horizontally
        if (stitchView.getOrientation() == 1) {
            ratio = (float)maxOutputSize / stitchView.getWidth();
            bitmapWidth = maxOutputSize;
            bitmapHeight = (int) (stitchView.getAllPhotoHeight() * ratio);
        } else {
            ratio = (float)maxOutputSize / stitchView.getHeight();
            bitmapWidth = (int) (stitchView.getAllPhotoWidth() * ratio);
            bitmapHeight = maxOutputSize;
        }
        // Both creating and drawing the bitmap happen here on the UI thread; only encoding and
        // writing move to the executor.
        final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent; every format except OUTPUT_TYPES[2] gets an
        // opaque white backdrop under the photos.
        if (!format.equals(PhotoFinder.OUTPUT_TYPES[2]))
            canvas.drawColor(Color.WHITE);
        // Scaling the canvas by the same ratio lets the view draw in its own coordinates while it
        // fills the larger bitmap.
        canvas.scale(ratio, ratio);
        stitchView.draw(canvas);

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.save(StitchActivity.this, bitmap, stitchParams.getSavePath(), format, new SaveCallback() {
                    @Override
                    public void onSaved(final boolean isSuccess, final String path) {
                        // The save callback is passed back with runOnUiThread, because hiding the
                        // loader, toasts and starting activities all touch the UI.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false);
                                // A save counts as done only when it succeeded and also gave a
                                // path; anything else shows the failure toast.
                                if (isSuccess && path != null) {
                                    final List<String> savedPath = new ArrayList<>();
                                    savedPath.add(path);
                                    if (stitchParams.getSaveListener() != null) {
                                        stitchParams.getSaveListener().onPhotosSaved(savedPath);
                                    }
                                    IGoShareDelegate shareDelegate = StitchActivity.this.stitchParams.getShareDelegate();
                                    Runnable displayShare = new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareActivity.start(StitchActivity.this, new ShareParams()
                                                    .setPaths(savedPath)
                                                    .setTitle(StitchActivity.this.stitchParams.getTitle())
                                                    .setGoHomeDelegate(StitchActivity.this.stitchParams.getGoHomeDelegate())
                                            );
                                        }
                                    };
                                    // A share delegate gets the runnable and decides when, or
                                    // whether, to open the share screen; without one the screen
                                    // opens at once.
                                    if (shareDelegate != null) {
                                        shareDelegate.goShare(StitchActivity.this, displayShare);
                                    } else {
                                        displayShare.run();
                                    }
                                } else {
                                    ToastUtils.show(StitchActivity.this, StringIds.save_failed);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Makes the top bar visible, then animates the margin back from minus the container height to
     * 0, unless it is already 0.
     */
    public void showTopBar() {
        topBar.setVisibility(View.VISIBLE);
        if (toolsLayoutParams.topMargin != 0) {
            showAnimator.setIntValues(-toolsContainer.getHeight(), 0);
            showAnimator.start();
        }
    }

    /**
     * The index picks the StitchPanel page: the two border tabs in onClick pass 0 and 1. The page
     * is selected before the panel is shown.
     */
    public void showBorderTool(int index) {
        if (null == borderTool) {
            borderTool = new StitchPanel(this, stitchView);
        }
        borderTool.selectPage(index);
        toolManager.setPanel(borderTool);
    }

    public void showBackgroundTool() {
        if (null == backgroundTool) {
            backgroundTool = new GlitchPanel(this, stitchView);
        }
        toolManager.setPanel(backgroundTool);
    }

    @Override
    protected void initView(final View root, Bundle savedInstanceState) {
        stitchParams = getIntent().getParcelableExtra(StitchParams.EXTRA_PARAMS);
        // Ends here with no photos, so no views or listeners are set up.
        if (stitchParams == null || CollectionUtils.size(stitchParams.getPhotos()) == 0) {
            finish();
            return;
        }
        final List<Photo> photos = stitchParams.getPhotos();
        // The root's touch listener eats ACTION_DOWN while a panel is visible (see onTouch).
        root.setOnTouchListener(this);
        topBar = findViewById(ResourceIds.top_bar);
        toolsContainer = (FrameLayout) findViewById(ResourceIds.tools_container);
        findViewById(ResourceIds.back).setOnClickListener(this);
        findViewById(ResourceIds.save).setOnClickListener(this);

        toolsLayoutParams = (LinearLayout.LayoutParams) toolsContainer.getLayoutParams();
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);
        bottomPanel = findViewById(ResourceIds.bottom_panel);
        ViewUtils.applyStatusBarMargin(StitchActivity.this, (LinearLayout) findViewById(ResourceIds.title_bar));

        stitchView = findViewById(ResourceIds.stitch_view);
        // Posting waits for the StitchView's layout, so it has a size before the photos arrive.
        // Vertical (1) is the first orientation.
        stitchView.post(new Runnable() {
            @Override
            public void run() {
                stitchView.setOrientation(1);
                List<StitchPhoto> items = new ArrayList<>();
                for (Photo photo : photos) {
                    items.add(new StitchPhoto(StitchActivity.this, photo));
                }
                stitchView.setPhotos(items);
            }
        });
        stitchView.setOperateListener(new StitchOperateListener() {

            @Override
            public void onPhotoOperate(StitchPhoto photo) {
                if (photo != null) {
                    if (swapTool == null) {
                        swapTool = new StitchToolPanel(StitchActivity.this, stitchView);
                    }
                    if (toolManager.isPanelShown(borderTool)) {
                        toolManager.setPanel(borderTool);
                    } else if (toolManager.isPanelShown(backgroundTool)) {
                        toolManager.setPanel(backgroundTool);
                    } else {
                        toolManager.setPanel(swapTool);
                    }
                } else {
                    closeCurrentTool();
                }
            }
        });
        toolManager = new PanelSlider(this);
        // This registration is undone in onDestroy.
        AlbumManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_stitch;
    }

    @Override
    public void onAlbumsChanged() {
        // do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 49: add photo, 50: replace photo, 65: crop, 66: mosaic
        if (requestCode == 49 && resultCode == RESULT_OK) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                StitchPhoto item = new StitchPhoto(this, photo);
                stitchView.addPhoto(item);
                if (null == sizeDialog) {
                    sizeDialog = new StitchPhotoPanel(this, stitchView);
                }
                sizeDialog.show();
            }
        } else if (requestCode == 50 && resultCode == RESULT_OK) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                StitchPhoto item = new StitchPhoto(this, photo);
                stitchView.replacePhoto(item);
            }
        } else if (requestCode == 65 && resultCode == RESULT_OK) {
            // Crop and mosaic both read the edited file's path from "CROP_PATH" and apply it to
            // the current photo. They differ only in the two flags passed to updatePhoto: true,
            // true here and false, false below.
            if (data == null) {
                return;
            }
            String filePath = data.getStringExtra("CROP_PATH");
            StitchPhoto photo = stitchView.getCurrentPhoto();
            photo.setRealPath(filePath);
            stitchView.updatePhoto(photo, true, true);
        } else if (requestCode == 66 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            String filePath = data.getStringExtra("CROP_PATH");
            StitchPhoto photo = stitchView.getCurrentPhoto();
            photo.setRealPath(filePath);
            stitchView.updatePhoto(photo, false, false);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        toolsLayoutParams.topMargin = (int) animation.getAnimatedValue();
        toolsContainer.setLayoutParams(toolsLayoutParams);
    }

    @Override
    public void onBackPressed() {
        if (toolManager.isPanelVisible()) {
            return;
        }
        showExitDialog(false, new ActionCallback() {
            @Override
            public void onAction() {
                returnSelectedPhotos();
                StitchActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.back) {
            onBackPressed();
        } else if (id == ResourceIds.save) {
            saveStitchedImage();
        } else if (id == ResourceIds.stitch_orientation) {
            // Toggles between vertical (1) and horizontal (0) stitching.
            if (stitchView.getOrientation() == 1) {
                stitchView.setOrientation(0);
            } else {
                stitchView.setOrientation(1);
            }
        } else if (id == ResourceIds.filter) {
            if (null == filterTool) {
                filterTool = new BorderPanel(this, stitchView);
            }
            // The filter panel is built once and reused on later taps.
            toolManager.setPanel(filterTool);
        } else if (id == ResourceIds.border_tab_one) {
            showBorderTool(0);
        } else if (id == ResourceIds.border_tab_two) {
            showBorderTool(1);
        } else if (id == ResourceIds.background) {
            showBackgroundTool();
        } else if (id == ResourceIds.stitch_photos) {
            if (null == sizeDialog) {
                sizeDialog = new StitchPhotoPanel(this, stitchView);
            }
            toolManager.setPanel(sizeDialog);
        }
    }

    @Override
    protected void onDestroy() {
        AlbumManager.getInstance().removeListener(this);
        DownloadManager.release();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DialogUtil.clearCache();
            }
        });
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN && toolManager.isPanelVisible();
    }
}
