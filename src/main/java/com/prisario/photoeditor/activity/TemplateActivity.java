/*
 * Runs the template editor screen: it reads CollageParams from the launching intent, wraps their
 * photos as CollagePhotos in a CollageView and sets the template once that view has been laid out.
 * The four tool buttons open panels that are built on first use and shown one at a time in a
 * single SlidePanel; each tap marks its button until onSlidePanelHidden clears all four. Panels
 * call back through enterPanelMode, exitPanelMode, onPanelConfirm and closePanel. Saving draws the
 * canvas layout into a bitmap on the main thread and writes it with ImageSaver on a background
 * thread. Back on the main thread it reports the file path to the save listener and opens
 * ShareActivity, either directly or through the share delegate.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.album.AlbumManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.manager.save.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.utils.DialogUtil;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.view.collage.CollageLayout;
import com.prisario.photoeditor.view.collage.CollageOperateListener;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import java.util.ArrayList;
import java.util.List;

import app.dialog.download.ActionCallback;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.template.panel.DoodlePanel;
import app.template.panel.GlitchPanel;
import app.template.panel.PhotoPickerPanel;
import app.template.panel.SlidePanel;
import app.template.panel.TemplatePanel;

/**
 * The template editor: the photos sit in the cells of a template (a CollageView canvas with a
 * drawing layer over it), and the tools below open one slide panel at a time: photos (add, or
 * replace the selected cell's photo), template filter and adjust, glitch, and doodle.
 */
public class TemplateActivity extends BaseEditorActivity implements View.OnClickListener {
    /**
     * Launch parameters: photos, optional template, save path, title and the save, share and
     * go-home callbacks. initView finishes the screen when they are missing, so every later method
     * can assume they are set.
     */
    private CollageParams params;
    private CollageView templateView;
    /**
     * The view that is drawn into the saved bitmap; its width and height set the output's aspect
     * ratio.
     */
    private View canvasLayout;
    private View toolMenu;
    /**
     * One slide container shared by all tool panels, so opening a panel replaces the one shown
     * before.
     */
    private SlidePanel slidePanel;
    /**
     * The four panels are built on the first tap of their tool and reused afterwards, so a panel
     * keeps its state between openings.
     */
    private PhotoPickerPanel photoPanel;
    private TemplatePanel templatePanel;
    private GlitchPanel glitchPanel;
    private DoodlePanel doodlePanel;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_template;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Without launch params there is nothing to edit.
        params = getIntent().getParcelableExtra(CollageParams.EXTRA_PARAMS);
        if (params == null) {
            finish();
            // The return matters because the code below dereferences params.
            return;
        }
        findViewById(ResourceIds.template_back).setOnClickListener(this);
        findViewById(ResourceIds.template_save).setOnClickListener(this);
        findViewById(ResourceIds.template_menu_photo).setOnClickListener(this);
        findViewById(ResourceIds.template_menu_filter).setOnClickListener(this);
        findViewById(ResourceIds.template_menu_glitch).setOnClickListener(this);
        findViewById(ResourceIds.template_menu_doodle).setOnClickListener(this);
        toolMenu = findViewById(ResourceIds.template_menu);
        canvasLayout = findViewById(ResourceIds.template_canvas);
        slidePanel = new SlidePanel(this);
        templateView = findViewById(ResourceIds.template_view);
        // Only photo add and remove react: setting the current template again lays the cells out
        // for the new photo count.
        templateView.setOperateListener(new CollageOperateListener() {
            @Override
            public void onLayoutUpdated() {
            }

            @Override
            public void onSelectionCleared() {
            }

            @Override
            public void onPhotoAdded() {
                // A picked photo fills the next free cell of the same template.
                templateView.setTemplate(templateView.getTemplate());
            }

            @Override
            public void onLayoutSelected(CollageLayout layout) {
            }

            @Override
            public void onPhotoRemoved() {
                templateView.setTemplate(templateView.getTemplate());
            }
        });
        // Each Photo is wrapped in params order, which becomes the cell order that
        // getSelectedPhotos reports back.
        List<CollagePhoto> photos = new ArrayList<>();
        for (Photo photo : params.getPhotos()) {
            photos.add(new CollagePhoto(this, photo));
        }
        templateView.setCollagePhotos(photos);
        // Without a template in params, TemplateHelper's default for the photo count is used;
        // three photos, for example, get its default for three.
        final Template template = params.getTemplate() == null
                ? TemplateHelper.get().getDefaultTemplate(photos.size()) : params.getTemplate();
        // Set once the canvas has its size, so the cells are laid out on it.
        templateView.post(new Runnable() {
            @Override
            public void run() {
                templateView.setTemplate(template);
            }
        });
    }

    public CollageView getTemplateView() {
        return templateView;
    }

    /** The photos in the template, in cell order. */
    public ArrayList<Photo> getSelectedPhotos() {
        // A new list on each call, built from the view's current photos; saveTemplate uses it to
        // choose the output type.
        ArrayList<Photo> photos = new ArrayList<>();
        for (CollagePhoto photo : templateView.getCollagePhotos()) {
            photos.add(photo.getPhoto());
        }
        return photos;
    }

    /** While a slide panel is up the tool menu gives way to it. */
    public void hideBottomPanel() {
        // INVISIBLE rather than GONE keeps the menu's layout space, so views laid out against it
        // do not move while a panel is up.
        toolMenu.setVisibility(View.INVISIBLE);
    }

    public void showBottomPanel() {
        toolMenu.setVisibility(View.VISIBLE);
    }

    /** The template panels' name for hideBottomPanel. */
    public void enterPanelMode() {
        hideBottomPanel();
    }

    /** The template panels' name for showBottomPanel. */
    public void exitPanelMode() {
        showBottomPanel();
    }

    /** A panel's confirm: what it made stays and the open panel closes. */
    public void onPanelConfirm() {
        // Nothing is undone here, so whatever the panel already applied to the view stays.
        closePanel();
    }

    public void closePanel() {
        slidePanel.dismiss();
    }

    /** A panel closed: no tool of the menu stays marked. */
    public void onSlidePanelHidden() {
        findViewById(ResourceIds.template_menu_photo).setSelected(false);
        findViewById(ResourceIds.template_menu_filter).setSelected(false);
        findViewById(ResourceIds.template_menu_glitch).setSelected(false);
        findViewById(ResourceIds.template_menu_doodle).setSelected(false);
    }

    /**
     * The photo tool replaces the selected cell's photo (grid mode 2), or adds photos when no
     * cell is selected.
     */
    public void showPhotoPanel() {
        if (photoPanel == null) {
            // The panel is registered with the AlbumManager singleton once, when it is built;
            // onDestroy removes it, so the singleton does not keep the panel, and through it this
            // activity, alive.
            photoPanel = new PhotoPickerPanel(this, templateView);
            AlbumManager.getInstance().addListener(photoPanel);
        }
        // Chosen each time the panel opens, from whether a cell is selected at that moment.
        photoPanel.updateSelection(templateView.getCurrentPhoto() != null ? 2 : 1);
        slidePanel.showPanel(photoPanel);
    }

    /** Takes a picture into the save folder; it comes back under FreestyleUtils.REQUEST_CAMERA. */
    public void takePhoto() {
        FreestyleUtils.openCamera(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass: the result belongs to the camera request, the capture
        // succeeded, a target path exists, and the photo panel that should receive the picture has
        // been built.
        if (requestCode == FreestyleUtils.REQUEST_CAMERA && resultCode == RESULT_OK && FreestyleUtils.getCameraPath() != null && photoPanel != null) {
            // The new picture is picked like any photo.
            FreestyleUtils.takeCameraPhoto(this, new FreestyleUtils.CameraPhotoListener() {
                @Override
                public void onCameraPhoto(Photo photo) {
                    // The panel's albums are refreshed first, then the new photo is picked as if
                    // it had been tapped, which adds it or replaces the selected cell's photo.
                    photoPanel.onAlbumsChanged();
                    photoPanel.onPhotoClicked(photo);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (photoPanel != null) {
            AlbumManager.getInstance().removeListener(photoPanel);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open panel takes the press; otherwise the exit dialog asks first.
        if (slidePanel.isOpen()) {
            return;
        }
        // Confirming calls the base onBackPressed through TemplateActivity.super, which skips this
        // override so the dialog is not shown again.
        showExitDialog(true, new ActionCallback() {
            @Override
            public void onAction() {
                TemplateActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.template_back) {
            onBackPressed();
        } else if (id == ResourceIds.template_save) {
            saveTemplate();
        } else if (id == ResourceIds.template_menu_photo) {
            showPhotoPanel();
            // The mark set here is cleared for all four buttons when the panel hides.
            v.setSelected(true);
        } else if (id == ResourceIds.template_menu_filter) {
            if (templatePanel == null) {
                templatePanel = new TemplatePanel(this, templateView);
            }
            slidePanel.showPanel(templatePanel);
            v.setSelected(true);
        } else if (id == ResourceIds.template_menu_glitch) {
            if (glitchPanel == null) {
                glitchPanel = new GlitchPanel(this, templateView);
            }
            slidePanel.showPanel(glitchPanel);
            v.setSelected(true);
        } else if (id == ResourceIds.template_menu_doodle) {
            if (doodlePanel == null) {
                doodlePanel = new DoodlePanel(this);
            }
            // Clears any cell selection before drawing starts.
            templateView.resetSelection();
            slidePanel.showPanel(doodlePanel);
            v.setSelected(true);
        }
    }

    /**
     * Draws the canvas (template and drawing layer) at the configured output width, writes it in
     * the background and, once saved, tells the save listener and goes on to share.
     */
    public void saveTemplate() {
        // Saving needs more than about 50 MB of free storage.
        if (DialogUtil.getAvailableStorage() <= 50000000L) {
            ToastUtils.show(this, StringIds.storage_not_enough);
            return;
        }
        showLoading(true);
        // Output mode is on only around the single draw call below and is switched off again
        // before the background save begins.
        templateView.resetSelection();
        templateView.setOutput(true);
        final String outputType = PhotoFinder.getOutputType(getSelectedPhotos());
        int outputWidth = AppConfig.getInstance().getOutputWidth();
        // The canvas layout is scaled to the configured width and keeps its aspect ratio: a 540 x
        // 720 layout with an output width of 1080 gives scale 2.0 and a 1080 x 1440 bitmap.
        float scale = (float) outputWidth / canvasLayout.getWidth();
        int outputHeight = (int) (canvasLayout.getHeight() * scale);
        // A new ARGB_8888 bitmap starts fully transparent.
        final Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!outputType.equals(PhotoFinder.OUTPUT_TYPES[2])) {
            // -1 as an int is 0xFFFFFFFF, opaque white. Every output type except OUTPUT_TYPES[2]
            // gets this white ground; for that type, the areas the layout does not paint stay
            // transparent.
            canvas.drawColor(-1);
        }
        // The canvas is scaled so the layout, drawn at its on-screen pixel size, fills the larger
        // bitmap.
        canvas.scale(scale, scale);
        canvasLayout.draw(canvas);
        templateView.setOutput(false);
        // Encoding and writing run off the main thread. The bitmap is handed over here and is not
        // touched again on the UI thread.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.save(TemplateActivity.this, bitmap, params.getSavePath(), outputType, new SaveCallback() {
                    @Override
                    public void onSaved(final boolean success, final String filePath) {
                        // runOnUiThread moves the result to the main thread, where the loading
                        // cover and toasts must be handled; it runs at once if the callback is
                        // already on that thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false);
                                // On failure the loading cover is still removed first, and neither
                                // the save listener nor sharing is reached.
                                if (!success || filePath == null) {
                                    ToastUtils.show(TemplateActivity.this, StringIds.save_failed);
                                    return;
                                }
                                final List<String> paths = new ArrayList<>();
                                paths.add(filePath);
                                if (params.getSaveListener() != null) {
                                    params.getSaveListener().onPhotosSaved(paths);
                                }
                                Runnable goShareAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareActivity.start(TemplateActivity.this, new ShareParams().setPaths(paths).setTitle(params.getTitle())
                                                .setGoHomeDelegate(params.getGoHomeDelegate()));
                                    }
                                };
                                // With a delegate, it receives the navigation as a Runnable and
                                // decides when to run it; without one, ShareActivity opens at
                                // once.
                                IGoShareDelegate shareDelegate = params.getShareDelegate();
                                if (shareDelegate != null) {
                                    shareDelegate.goShare(TemplateActivity.this, goShareAction);
                                } else {
                                    goShareAction.run();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
