/*
 * Runs a freestyle collage editor. The photos in the intent's FreestyleParams are decoded on a
 * background thread (LoadPhotosTask, then PostLoadTask, then ApplyLoadedPhotos) and placed on a
 * canvas whose size comes from the applied ratio. Operation panels are created the first time they
 * are needed and are switched through one PanelSwitcher, while the text and sticker panels are
 * tracked in activePanel. Text stickers are typed into an input field, and the text is committed
 * when the soft keyboard hides. Results from child activities and EventBus events feed back into
 * the panels, and share renders the canvas layout into a bitmap that is saved on a background
 * thread before the share screen opens.
 */
package com.prisario.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.album.AlbumChangeListener;
import com.prisario.photoeditor.manager.album.AlbumManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.save.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.utils.DialogUtil;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.SoftKeyboardHelper;
import com.prisario.photoeditor.utils.RtlUtils;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.draw.DrawHistory;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleOperationListener;
import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;
import com.prisario.photoeditor.view.collage.CollageSpaceView;
import com.prisario.photoeditor.view.sticker.StickerHistory;
import com.prisario.photoeditor.view.sticker.StickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.view.sticker.item.StickerItem;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;
import com.lb.library.view.OnViewSizeChangeListener;

import app.module.editor.R;
import app.dialog.download.ActionCallback;
import app.photo.editor.data.font.FontStore;
import app.config.event.CustomStickerEvent;
import app.config.event.ResourceLoadedEvent;
import app.config.event.RecentStickerEvent;
import app.config.event.StickerSelectEvent;
import photoeditor.freestyle.panel.FrameTabPanel;
import photoeditor.freestyle.panel.FreestyleDrawPanel;
import photoeditor.freestyle.panel.FreestyleTabPanel;
import photoeditor.freestyle.panel.FreestyleTabPanel2;
import photoeditor.freestyle.panel.FreestyleTabsPanel;
import photoeditor.freestyle.panel.GlitchPanel;
import photoeditor.freestyle.panel.PanelSwitcher;
import photoeditor.freestyle.panel.PhotoPickerPanel;
import photoeditor.freestyle.panel.ToolbarPanel;
import photoeditor.ui.panel.ResourcePanel;
import photoeditor.ui.panel.SlidePanel;
import photoeditor.ui.panel.StickerPanel;

import com.prisario.photoeditor.model.download.DownloadManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for several things: the layout's buttons, touches on the root
 * view, the colour picker, and both edit panel animators.
 */
public class FreestyleActivity extends BaseEditorActivity implements AlbumChangeListener, View.OnClickListener, View.OnTouchListener, ColorPickerView.OnColorPickerChangeListener, ValueAnimator.AnimatorUpdateListener {
    private ImageView clearTextButton;
    public FreeStyleView freeStyleView;
    private AppCompatEditText textInput;

    /**
     * Holds background image paths picked under request 51, newest first, with no duplicates.
     * collectPhotoPaths merges them with the canvas photos.
     */
    private ArrayList<String> photoPaths;
    /**
     * Package-private because LoadPhotosTask reads it from a background thread while it decodes
     * the photos.
     */
    List<Photo> selectedPhotos;

    private FreestyleParams params;
    private ColorPickerView colorPicker;
    /**
     * Every operation panel below is null until its first use. After that, each one is opened or
     * re-shown through this switcher.
     */
    private PanelSwitcher operationStack;
    /**
     * Both animators feed onAnimationUpdate, which sets the edit panel's top margin. Their real
     * ranges are set just before each start.
     */
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;
    private LinearLayout.LayoutParams editPanelParams;
    private PhotoPickerPanel filterOperation;
    private FreestyleTabPanel rotateOperation;
    private FreestyleTabsPanel frameOperation;
    private GlitchPanel flipOperation;
    private FreestyleTabPanel2 cropOperation;
    private FrameTabPanel stickerOperation;
    private ResourcePanel textOperation;
    /**
     * Whichever of the text or sticker panel was shown last. Back presses and touches on the root
     * view try to hide it.
     */
    private SlidePanel activePanel;
    private StickerPanel fontOperation;
    private StickerView stickerView;
    private FreestyleDrawPanel eraserOperation;
    private HorizontalScrollView photoScroll;
    private FrameLayout stickerLayer;
    private FrameLayout editPanel;
    private View textEditContainer;
    private CollageSpaceView spaceView;
    private FrameLayout canvasLayout;
    private DrawBlankView blankView;

    private ToolbarPanel mosaicOperation;
    private View rootView;
    /**
     * The last ratio passed to applyRatio. Because applyRatio skips an equal ratio, clearing this
     * field forces the next call to resize the canvas.
     */
    private RatioEntity currentRatio;
    private BannerAdsContainer bannerContainer;

    /**
     * Hides the sticker and blank layers and gives the picker a bitmap exported from the freestyle
     * view. onColorPickerClosed shows the layers again, and picked colours arrive in
     * onValueChanged.
     */
    public void showColorPicker() {
        findViewById(R.id.sticker_view).setVisibility(View.GONE);
        findViewById(R.id.blank_view).setVisibility(View.GONE);
        colorPicker.setVisibility(View.VISIBLE);
        colorPicker.setCurrentBitmap(freeStyleView.exportBitmap());
        colorPicker.startPick();
    }


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Nothing can be edited without params, so the activity finishes before any view is wired
        // up.
        params = getIntent().getParcelableExtra(FreestyleParams.EXTRA_PARAMS);
        if (params == null) {
            finish();
            return;
        }

        // Touches on the root view go to onTouch, which on a press closes the colour picker or an
        // open panel.
        view.setOnTouchListener(this);
        rootView = findViewById(R.id.root_layout);
        editPanel = findViewById(R.id.edit_panel);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        editPanelParams = (LinearLayout.LayoutParams) editPanel.getLayoutParams();
        // The values (0, 0) are placeholders. setPanelHidden and showEditPanel set the real margin
        // ranges before each animator starts.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);

        bannerContainer = findViewById(R.id.banner_container);
        // A change in banner height changes the height left for the canvas. The current ratio is
        // cleared and applied again so that applyRatio's equality check does not skip the resize.
        bannerContainer.setOnViewSizeChangeListener(new OnViewSizeChangeListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                // Posting the work lets the view heights that computeCanvasMaxHeight reads reflect
                // the new banner size.
                spaceView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentRatio != null) {
                            RatioEntity ratio = currentRatio;
                            currentRatio = null;
                            applyRatio(ratio);
                        }
                    }
                });
            }
        });
        stickerLayer = findViewById(R.id.sticker_layer);
        photoScroll = findViewById(R.id.photo_scroll);
        spaceView = findViewById(R.id.freestyle_space);
        canvasLayout = findViewById(R.id.freestyle_canvas);
        spaceView.setContentView(canvasLayout);
        blankView = findViewById(R.id.blank_view);
        freeStyleView = findViewById(R.id.freestyle_view);
        freeStyleView.setOnFreestyleOperationListener(new FreestyleOperationListener() {
            @Override
            public void onPhotoChanged(FreestylePhoto current) {
                if (cropOperation != null) {
                    cropOperation.refreshLayoutPanel();
                }
            }

            @Override
            public void onPhotoSelected(FreestylePhoto current, boolean scroll) {
                // When the selection ends with no current photo, every operation panel is hidden.
                if (freeStyleView.getCurrentPhoto() == null) {
                    hideOperation();
                    return;
                }
                if (mosaicOperation == null) {
                    mosaicOperation = new ToolbarPanel(FreestyleActivity.this, freeStyleView);
                }
                // If the toolbar, rotate or flip panel is already showing, that same panel is
                // passed to switchPanel again. Otherwise the toolbar panel, created here on first
                // use, is opened.
                if (operationStack.isPanelShowing(mosaicOperation)) {
                    operationStack.switchPanel(mosaicOperation);
                } else {
                    if (operationStack.isPanelShowing(rotateOperation)) {
                        operationStack.switchPanel(rotateOperation);
                    } else if (operationStack.isPanelShowing(flipOperation)) {
                        operationStack.switchPanel(flipOperation);
                    } else {
                        operationStack.switchPanel(mosaicOperation);
                    }
                }
            }

            @Override
            public void onPhotoReleased(FreestylePhoto current) {
                // The photo toolbar only makes sense while a photo is held, so it closes on
                // release. The picker panel is passed to switchPanel again and the crop panel's
                // layout tab is refreshed.
                if (operationStack.isPanelShowing(mosaicOperation)) {
                    hideOperation();
                }
                if (operationStack.isPanelShowing(filterOperation)) {
                    operationStack.switchPanel(filterOperation);
                }
                if (cropOperation != null) {
                    cropOperation.refreshLayoutPanel();
                }
            }

            @Override
            public void onPhotoTransformed(FreestylePhoto current) {
                if (operationStack.isPanelShowing(rotateOperation)) {
                    operationStack.switchPanel(rotateOperation);
                } else if (operationStack.isPanelShowing(flipOperation)) {
                    operationStack.switchPanel(flipOperation);
                }
            }

            @Override
            public void onCanvasTouched(MotionEvent event) {
                if (operationStack.isPanelShowing(mosaicOperation)) {
                    hideOperation();
                }
            }
        });
        colorPicker = findViewById(R.id.color_picker_view);
        colorPicker.setOnColorPickerChangeListener(this);
        stickerView = findViewById(R.id.sticker_view);
        stickerView.setOnStickerOperationListener(new StickerOperationListener() {
            @Override
            public void onStickerSelected(StickerItem item) {
                // Only text stickers open the sticker panel when selected. Image stickers leave it
                // closed, and releasing any sticker closes it.
                if (item instanceof TextSticker) {
                    setStickerMode(true);
                }
            }

            @Override
            public void onStickerReleased(StickerItem item) {
                setStickerMode(false);
            }

            @Override
            public void onStickerDoubleTapped(StickerItem item) {
                if (item instanceof TextSticker) {
                    setStickerMode(true);
                    showTextInput();
                }
            }

            @Override
            public void onStickerMoved(StickerItem item) {
                // Moving a text sticker opens the sticker panel; moving any other sticker closes
                // it.
                setStickerMode(item instanceof TextSticker);
            }

            @Override
            public void onTouchOutside(MotionEvent event) {
                setTextMode(false);
                setStickerMode(false);
            }
        });


        textEditContainer = findViewById(R.id.text_edit_container);
        // Returning true consumes every touch on the text edit overlay, so touches never reach the
        // canvas or stickers underneath while typing.
        textEditContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        clearTextButton = findViewById(R.id.clear_text_button);
        findViewById(R.id.done_button).setOnClickListener(this);
        findViewById(R.id.clear_text_button).setOnClickListener(this);
        textInput = findViewById(R.id.text_view);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is only shown while the input holds text.
                clearTextButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Text is committed when the keyboard goes away, not when Done is pressed. The overlay
        // closes first, and then the input text either updates the current text sticker or becomes
        // a new one.
        SoftKeyboardHelper.register(this, new SoftKeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                stickerView.setHideCurrentTextSticker(false);
                textEditContainer.setVisibility(View.GONE);
                editPanel.setVisibility(View.VISIBLE);
                // With empty input nothing is added, and an existing text sticker keeps its old
                // text.
                if (TextUtils.isEmpty(textInput.getText())) {
                    return;
                }

                StickerItem sticker = stickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    // The sticker is only refreshed and redrawn when the typed text differs from
                    // its current text.
                    if (!textInput.getText().toString().equals(((TextSticker) sticker).getText())) {
                        ((TextSticker) sticker).setText(textInput.getText().toString()).refresh();
                        stickerView.invalidate();
                    }
                } else {
                    // When no text sticker is selected, the typed text becomes a new sticker made
                    // by createTextSticker.
                    stickerView.addSticker(createTextSticker(textInput.getText().toString()));
                }
            }

            @Override
            public void onKeyboardShown(int height) {
                // The edited sticker is hidden while typing, and the overlay is padded by the
                // keyboard height so the input sits just above it. INVISIBLE keeps the edit
                // panel's space in the layout.
                stickerView.setHideCurrentTextSticker(true);
                textEditContainer.setPadding(0, 0, 0, height);
                textEditContainer.setVisibility(View.VISIBLE);
                editPanel.setVisibility(View.INVISIBLE);
            }
        });
        operationStack = new PanelSwitcher(this);
        selectedPhotos = params.getPhotos();
        // Loading has to start after selectedPhotos is set, because the background task reads that
        // field.
        loadPhotos();
        // Plays a one-second scroll of the photo strip. For left-to-right layouts it starts at the
        // view width and runs to 0; for right-to-left layouts it runs from 0 to the width plus the
        // screen width. For example, a width of 1080 runs from 1080 down to 0.
        photoScroll.post(new Runnable() {
            @Override
            public void run() {
                boolean isRtl = RtlUtils.isRtl();
                photoScroll.scrollTo(isRtl ? 0 : photoScroll.getWidth(), 0);
                ValueAnimator animator = ValueAnimator.ofInt(isRtl ? 0 : photoScroll.getWidth(), isRtl ? photoScroll.getWidth() + ScreenUtils.getScreenWidth(FreestyleActivity.this) : 0);
                animator.setDuration(1000);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        photoScroll.scrollTo((Integer) animation.getAnimatedValue(), 0);
                    }
                });
                animator.start();
            }
        });
        photoPaths = new ArrayList<>();
        AlbumManager.getInstance().addListener(this);
        // The sticker and resource events reach the @Subscribe methods below.
        EventBus.getDefault().register(this);
    }

    /**
     * The list is filled on a background thread and only reaches the freestyle view through
     * PostLoadTask and ApplyLoadedPhotos, which also hide the loading indicator shown here.
     */
    private void loadPhotos() {
        ArrayList<FreestylePhoto> freestylePhotos = new ArrayList<>();
        showLoading(true);
        BackgroundExecutor.getExecutor().execute(new LoadPhotosTask(this, freestylePhotos));
    }

    public RatioEntity getCurrentRatio() {
        return currentRatio;
    }

    /**
     * The banner follows the sticker layer. Using INVISIBLE instead of GONE keeps the banner's
     * height, so computeCanvasMaxHeight still subtracts it.
     */
    public void updateBannerVisibility() {
        bannerContainer.setVisibility(stickerLayer.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sizes the canvas container and lets the freestyle view shift its photos for the new size.
     * For an ordinary resize, a canvas taller than the space view is scaled down: a height of 1600
     * in a 1200 space gives a scale of 0.75. A theme share keeps whatever scale was set before.
     */
    public void setCanvasSize(int containerWidth, int containerHeight, boolean isThemeShare) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) canvasLayout.getLayoutParams();
        layoutParams.width = containerWidth;
        layoutParams.height = containerHeight;
        canvasLayout.setLayoutParams(layoutParams);
        freeStyleView.shiftAllPhotos(containerWidth, containerHeight);
        if (!isThemeShare) {
            if (containerHeight > spaceView.getHeight()) {
                float scale = (float) spaceView.getHeight() / containerHeight;
                canvasLayout.setScaleX(scale);
                canvasLayout.setScaleY(scale);
            } else {
                canvasLayout.setScaleX(1f);
                canvasLayout.setScaleY(1f);
            }
        }
    }

    @Override
    public void onAlbumsChanged() {
        // Photos whose album entries disappeared are dropped from the canvas, and an open picker
        // panel refreshes its list.
        freeStyleView.removeEmptyPhotos();
        if (filterOperation != null) {
            filterOperation.onAlbumsChanged();
        }
    }

    /**
     * The panel is created on first use, and its second argument to showInContainer is true only
     * on that first show. Turning text mode off only hides the panel when it is the active panel.
     */
    public void setTextMode(boolean textMode) {
        if (textMode) {
            if (textOperation == null) {
                textOperation = new ResourcePanel(this);
                textOperation.showInContainer(false, true);
            } else {
                textOperation.showInContainer(false, false);
            }
            activePanel = textOperation;
        } else if (textOperation != null && activePanel instanceof ResourcePanel) {
            textOperation.hide(true);
        }
    }


    /**
     * Operation panels are hidden first, so the sticker panel never shows together with them. When
     * the panel is reused, its sub panels are dismissed so it opens at its top level.
     */
    public void setStickerMode(boolean stickerMode) {
        if (stickerMode) {
            hideOperation();
            if (fontOperation == null) {
                fontOperation = new StickerPanel(this, stickerView);
                fontOperation.showPanel(true, true);
            } else {
                fontOperation.showPanel(true, false);
                fontOperation.dismissSubPanels();
            }
            activePanel = fontOperation;
        } else if (fontOperation != null && activePanel instanceof StickerPanel) {
            fontOperation.hide(true);
        }
    }

    /** The sticker panel's confirm: the sticker is kept as it is and the panel closes. */
    public void onPanelConfirm() {
        stickerView.setHandlingSticker(null);
        setStickerMode(false);
    }

    @Override
    protected boolean keepScreenOn() {
        return true;
    }

    @Override
    public void onColorPickerClosed() {
        findViewById(R.id.sticker_view).setVisibility(View.VISIBLE);
        findViewById(R.id.blank_view).setVisibility(View.VISIBLE);
        colorPicker.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Both animators end here. The edit panel's top margin moves between 0 and minus the
        // panel's height.
        editPanelParams.topMargin = (int) animation.getAnimatedValue();
        editPanel.setLayoutParams(editPanelParams);
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: the colour picker (without stopping there), then the active
        // text or sticker panel, then a check of the operation panels. The exit dialog is only
        // offered when nothing else is open.
        if (colorPicker.isShown()) {
            onColorPickerClosed();
        }
        if (activePanel != null && activePanel.hideIfVisible()) {
            return;
        }

        // While any operation panel is showing, back stops here and no exit dialog appears.
        if (operationStack.isAnyPanelShowing()) {
            return;
        }

        showExitDialog(true, new ActionCallback() {
            @Override
            public void onAction() {
                // The result must be set before super.onBackPressed finishes the activity, so the
                // caller receives the canvas photos.
                returnSelectedPhotos();
                FreestyleActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
            return;
        }
        if (id == R.id.share) {
            // An open text or sticker panel is hidden before the canvas is captured for export.
            if (activePanel != null && activePanel.isVisible()) {
                activePanel.hide(false);
            }
            share();
            return;
        }
        if (id == R.id.done_button) {
            // Restore the text of the current sticker before closing the keyboard
            StickerItem sticker = stickerView.getCurrentSticker();
            if (sticker instanceof TextSticker) {
                String text = ((TextSticker) sticker).getText();
                if (!TextUtils.isEmpty(text)) {
                    textInput.setText(text);
                    textInput.setSelection(text.length());
                }
            } else {
                textInput.setText("");
            }
            com.lb.library.KeyboardUtils.hideKeyboard(textInput, this);
            return;
        }
        if (id == R.id.clear_text_button) {
            textInput.setText("");
            return;
        }
        if (id == R.id.choose_photo) {
            showFilterOperation(0);
            return;
        }
        if (id == R.id.freestyle_square) {
            showCropOperation(0);
            return;
        }
        if (id == R.id.freestyle_story) {
            showCropOperation(1);
            return;
        }
        if (id == R.id.freestyle_360) {
            showCropOperation(2);
            return;
        }
        if (id == R.id.freestyle_frame) {
            if (frameOperation == null) {
                frameOperation = new FreestyleTabsPanel(this, freeStyleView);
            }
            operationStack.switchPanel(frameOperation);
            return;
        }
        if (id == R.id.freestyle_rotate_flip) {
            showRotateOperation(0);
            return;
        }
        if (id == R.id.freestyle_flip) {
            showRotateOperation(1);
            return;
        }
        if (id == R.id.corrupt_photo) {
            showFlipOperation();
            return;
        }
        if (id == R.id.edit_panel_text) {
            setTextMode(true);
            return;
        }
        if (id == R.id.erase_photo) {
            if (eraserOperation == null) {
                eraserOperation = new FreestyleDrawPanel(this, blankView);
            }
            operationStack.switchPanel(eraserOperation);
            return;
        }
        if (id == R.id.edit_panel_sticker) {
            // At 25 or more stickers the limit dialog shows instead of the text input. The same
            // limit is checked in onSelectedSticker and for request 82.
            if (stickerView.getStickerCount() >= 25) {
                DialogUtil.showStickerLimitDialog(this);
                return;
            }
            showTextInput();
            return;
        }
        if (id == R.id.edit_panel_frame) {
            if (stickerOperation == null) {
                stickerOperation = new FrameTabPanel(this);
            }
            operationStack.switchPanel(stickerOperation);
        }
    }

    public void hideOperation() {
        operationStack.hidePanel();
    }

    public void hideStickerLayer() {
        stickerLayer.setVisibility(View.INVISIBLE);
        updateBannerVisibility();
    }

    // 设置编辑面板显示或者隐藏
    public void setPanelHidden(boolean isHidden) {
        // With true, the margin is reset to 0 and the panel becomes invisible at once. With false,
        // the margin is animated from 0 to minus the panel height, unless it is already there.
        if (isHidden) {
            if (editPanelParams.topMargin != 0) {
                editPanelParams.topMargin = 0;
                editPanel.setLayoutParams(editPanelParams);
            }
            editPanel.setVisibility(View.INVISIBLE);
            updateBannerVisibility();
        } else {
            updateBannerVisibility();
            if (editPanelParams.topMargin != -editPanel.getHeight()) {
                hideAnimator.setIntValues(0, -editPanel.getHeight());
                hideAnimator.start();
            }
        }
    }

    /**
     * The panel is made visible, then slides back to a margin of 0 from minus its height if it was
     * moved.
     */
    public void showEditPanel() {
        editPanel.setVisibility(View.VISIBLE);
        updateBannerVisibility();
        if (editPanelParams.topMargin != 0) {
            showAnimator.setIntValues(-editPanel.getHeight(), 0);
            showAnimator.start();
        }
    }

    /**
     * The checked position must be set before the switch, so the panel opens on the requested
     * entry.
     */
    public void showFilterOperation(int index) {
        if (filterOperation == null) {
            filterOperation = new PhotoPickerPanel(this, freeStyleView);
        }
        filterOperation.setCheckedPosition(index);
        operationStack.switchPanel(filterOperation);
    }

    /**
     * The system picker for more photos. Its answer comes back under request code 52, where the
     * first picked item is added.
     */
    public void openPicker() {
        FreestyleUtils.openSystemAlbum(this);
    }

    /**
     * Fills the input with the current text sticker's text, with the cursor at its end. If there
     * is no text sticker, the input is cleared. Showing the keyboard triggers onKeyboardShown,
     * which opens the edit overlay.
     */
    public void showTextInput() {
        StickerItem sticker = stickerView.getCurrentSticker();
        if (sticker instanceof TextSticker) {
            String text = ((TextSticker) sticker).getText();
            if (!TextUtils.isEmpty(text)) {
                textInput.setText(text);
                textInput.setSelection(text.length());
            }
        } else {
            textInput.setText("");
        }
        textInput.requestFocus();
        com.lb.library.KeyboardUtils.showKeyboard(textInput, this);
    }

    /**
     * The tab is selected before the switch, so reopening the panel with another index changes the
     * visible tab.
     */
    public void showRotateOperation(int index) {
        if (rotateOperation == null) {
            rotateOperation = new FreestyleTabPanel(this, freeStyleView);
        }
        rotateOperation.selectTab(index);
        operationStack.switchPanel(rotateOperation);
    }

    public void showFlipOperation() {
        if (flipOperation == null) {
            flipOperation = new GlitchPanel(this, freeStyleView);
        }
        operationStack.switchPanel(flipOperation);
    }

    /**
     * Sets the panel's current page before switching; for example, the story button passes 1.
     */
    public void showCropOperation(int index) {
        if (cropOperation == null) {
            cropOperation = new FreestyleTabPanel2(this, freeStyleView);
        }
        cropOperation.setCurrentPanel(index);
        operationStack.switchPanel(cropOperation);
    }

    /**
     * The handled sticker is cleared and the view redrawn, so the shown layer has no sticker
     * selected.
     */
    public void showStickerLayer() {
        stickerLayer.setVisibility(View.VISIBLE);
        updateBannerVisibility();
        stickerView.setHandlingSticker(null);
        stickerView.invalidate();
    }

    private void share() {
        // Export is refused when the available storage that is reported is 50000000 or less.
        if (DialogUtil.getAvailableStorage() <= 50000000L) {
            ToastUtils.show(this, R.string.storage_not_enough);
            return;
        }
        showLoading(true);
        // Photo and sticker selection are cleared, so the capture is taken with nothing selected.
        freeStyleView.setCurrentPhoto(null);
        stickerView.setHandlingSticker(null);
        String type = PhotoFinder.getOutputType(getSelectedPhotos());
        int exportWidth = AppConfig.getInstance().getOutputWidth();
        // The bitmap is the output width wide and keeps the canvas aspect. For example, an output
        // width of 1080 over a 720-wide canvas gives a ratio of 1.5, so a 960-high canvas becomes
        // a 1080 by 1440 bitmap.
        float ratio = (float) exportWidth / (float) canvasLayout.getWidth();
        Bitmap image = Bitmap.createBitmap(exportWidth, (int) (ratio * canvasLayout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // For every output type except the third entry of OUTPUT_TYPES, the bitmap is filled
        // white. For that one type it stays transparent, as newly created ARGB_8888 bitmaps are.
        if (!type.equals(PhotoFinder.OUTPUT_TYPES[2])) {
            canvas.drawColor(Color.WHITE);
        }
        canvas.scale(ratio, ratio);
        // Drawing the views happens on the UI thread; only the encode and write are moved to the
        // background executor.
        canvasLayout.draw(canvas);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.save(FreestyleActivity.this, image, params.getSavePath(), type, new SaveCallback() {
                    @Override
                    public void onSaved(final boolean success, final String path) {
                        // The save callback is not on the UI thread, so hiding the loading
                        // indicator and opening the next screen are posted back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false);
                                if (success && path != null) {
                                    List<String> list = new ArrayList<>();
                                    list.add(path);
                                    if (params.getSaveListener() != null) {
                                        params.getSaveListener().onPhotosSaved(list);
                                    }
                                    IGoShareDelegate shareDelegate = params.getShareDelegate();
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareActivity.start(FreestyleActivity.this, new ShareParams().setPaths(list).setTitle(params.getTitle())
                                                    .setGoHomeDelegate(params.getGoHomeDelegate()));
                                        }
                                    };
                                    // A share delegate receives the runnable and decides when to
                                    // open the share screen. Without a delegate it opens at once.
                                    if (shareDelegate != null) {
                                        shareDelegate.goShare(FreestyleActivity.this, runnable);
                                    } else {
                                        runnable.run();
                                    }
                                } else {
                                    ToastUtils.show(FreestyleActivity.this, R.string.save_failed);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_freestyle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 65 and 66 are handled the same way. The edited image at CROP_PATH replaces the
        // current photo's image, and nothing happens if no photo is selected.
        if (requestCode == 65 && RESULT_OK == resultCode) {
            if (freeStyleView.getCurrentPhoto() == null) {
                return;
            }
            String path = data.getStringExtra("CROP_PATH");
            ImageLoader.applyEditedPhoto(this, freeStyleView.getCurrentPhoto().getPhoto(), path, freeStyleView, true);
            return;
        }
        if (requestCode == 66 && RESULT_OK == resultCode) {
            if (freeStyleView.getCurrentPhoto() == null) {
                return;
            }
            String path = data.getStringExtra("CROP_PATH");
            ImageLoader.applyEditedPhoto(this, freeStyleView.getCurrentPhoto().getPhoto(), path, freeStyleView, true);
            return;
        }
        // Requests 34 and 39 refresh the frame panel's groups for any result code, then open the
        // returned group if the data names one.
        if (requestCode == 34 || requestCode == 39) {
            if (frameOperation != null) {
                frameOperation.refreshGroups();
                if (data != null) {
                    String path = data.getStringExtra("key_use_group");
                    if (path != null) {
                        frameOperation.showGroup(path);
                    }
                }
            }
            return;
        }
        if (requestCode == 33 && RESULT_OK == resultCode) {
            if (textOperation != null) {
                textOperation.init();
                String group = data.getStringExtra("key_use_group");
                if (group != null) {
                    textOperation.selectGroup(group);
                }
            }
            return;
        }
        // Request 35 passes a null font when no data came back.
        if (requestCode == 35) {
            if (fontOperation != null) {
                FontEntity entity = data != null ? data.getParcelableExtra("key_use_font") : null;
                fontOperation.applyFont(entity);
            }
            return;
        }
        if (requestCode == 36 && RESULT_OK == resultCode) {
            if (stickerOperation != null && data != null) {
                FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
                stickerOperation.applyFrame(frame);
            }
            return;
        }
        // A photo picked under request 81 is sent on to the cutout screen, whose result returns
        // under request 82.
        if (requestCode == 81 && RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    FreestyleUtils.startCutout(this, photo.getData(), 1, 82);
                }
            }
            return;
        }
        // The custom sticker event is posted even when the limit is reached; the cutout is only
        // added below 25 stickers.
        if (requestCode == 82 && RESULT_OK == resultCode) {
            EventBus.getDefault().post(CustomStickerEvent.create());
            if (stickerView.getStickerCount() < 25) {
                String path = data.getStringExtra("CROP_PATH");
                ImageLoader.addCutoutSticker(this, path, stickerView);
            }
            return;
        }
        if (requestCode == 51 && RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo == null) {
                    return;
                }
                // A new background path goes to the front of photoPaths; a path that is already
                // there is not added again.
                if (!photoPaths.contains(photo.getData())) {
                    photoPaths.add(0, photo.getData());
                }
                frameOperation.applyBackgroundImage(photo.getData());
            }
            return;
        }
        // The picked item's path is handed to the picker panel. It is ignored if that panel was
        // never opened.
        if (requestCode == FreestyleUtils.REQUEST_SYSTEM_ALBUM) {
            if (resultCode == RESULT_OK && data != null && filterOperation != null) {
                // Only the first picked item is used.
                Uri uri = data.getClipData() != null ? data.getClipData().getItemAt(0).getUri() : data.getData();
                String path = PhotoFinder.getPathFromUri(this, uri);
                filterOperation.selectPhotoByPath(path);
            }
        }
        // A camera result needs a recorded camera path and an opened picker panel. The panel's
        // album list is refreshed before the new photo is selected.
        if (requestCode == FreestyleUtils.REQUEST_CAMERA && resultCode == RESULT_OK
                && FreestyleUtils.getCameraPath() != null && filterOperation != null) {
            FreestyleUtils.takeCameraPhoto(this, new FreestyleUtils.CameraPhotoListener() {
                @Override
                public void onCameraPhoto(Photo photo) {
                    filterOperation.onAlbumsChanged();
                    // the album's new photo comes back as the album listener's photo
                    onPhotoSelected(photo);
                }
            });
        }
    }

    @Subscribe
    public void onResourceUpdate(ResourceLoadedEvent event) {
        // Newly loaded resources only reach a text panel that already exists. A panel created
        // later loads them itself through init.
        if (textOperation != null) {
            textOperation.init();
        }
    }

    @Subscribe
    public void onSelectedSticker(StickerSelectEvent event) {
        // The same 25-sticker limit as the sticker button, checked before anything is added.
        if (stickerView.getStickerCount() >= 25) {
            DialogUtil.showStickerLimitDialog(this);
            return;
        }
        // Type 0 is passed as the flag. Type 1 stickers are also recorded in the sticker cache,
        // and RecentStickerEvent is posted.
        ImageLoader.addSticker(this, stickerView, event.getPath(), event.getType() == 0);
        if (event.getType() == 1) {
            StickerHistory.add(event.getPath());
            EventBus.getDefault().post(new RecentStickerEvent());
        }
    }

    /**
     * Undoes the registrations made in initView and clears the shared draw history. The dialog
     * cache is cleared on the background executor so onDestroy does not wait for it.
     */
    @Override
    protected void onDestroy() {
        AlbumManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        DownloadManager.release();
        SoftKeyboardHelper.unregister(this);
        DrawHistory.getInstance().clear();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DialogUtil.clearCache();
            }
        });
        super.onDestroy();
    }

    @Override
    public void onPhotoSelected(Photo photo) {
        if (filterOperation != null) {
            filterOperation.onPhotoClicked(photo);
        }
    }

    /**
     * Only ACTION_DOWN is handled. The touch is consumed when an operation panel is open or the
     * active panel was just hidden; closing the colour picker alone does not consume it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (colorPicker.isShown()) {
                onColorPickerClosed();
            }
            if (operationStack.isAnyPanelShowing()) {
                return true;
            }
            if (activePanel != null && activePanel.hideIfVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A colour of 0 is ignored. Otherwise the colour goes to the crop panel's setRatioPanelIndex
     * or the frame panel's selectBorder, depending on which is showing.
     */
    @Override
    public void onValueChanged(int color) {
        if (color != 0) {
            if (operationStack.isPanelShowing(cropOperation)) {
                cropOperation.setRatioPanelIndex(color);
            } else if (operationStack.isPanelShowing(frameOperation)) {
                frameOperation.selectBorder(color);
            }
        }
    }

    /**
     * A ratio with a width of 0 or less fills the screen width and the maximum height. Otherwise
     * the canvas fits the ratio. For example, on a 1080 by 1440 space: 1:1 is wider than 0.75,
     * giving 1080 by 1080; 9:16 is 0.5625, giving a height of 1440 and a width of 810.
     */
    public void applyRatio(RatioEntity entity) {
        // currentRatio is stored before the sizes are computed, so a repeat call with an equal
        // ratio returns here.
        if (currentRatio != null && currentRatio.equals(entity)) {
            return;
        }
        int containerWidth, containerHeight;
        currentRatio = entity;
        if (entity.getWidth() <= 0) {
            containerWidth = ScreenUtils.getScreenWidth(this);
            containerHeight = computeCanvasMaxHeight();
        } else {
            float ratio = (float) entity.getWidth() / entity.getHeight();
            if (ratio > (float) ScreenUtils.getScreenWidth(this) / computeCanvasMaxHeight()) {
                containerWidth = ScreenUtils.getScreenWidth(this);
                containerHeight = (int) (ScreenUtils.getScreenWidth(this) / ratio + 0.5f);
            } else {
                containerHeight = computeCanvasMaxHeight();
                containerWidth = (int) (computeCanvasMaxHeight() * ratio + 0.5f);
            }
        }
        setCanvasSize(containerWidth, containerHeight, false);
    }

    /**
     * The height left between the fixed bars. Before layout every height is 0, so callers wait for
     * a posted run.
     */
    public int computeCanvasMaxHeight() {
        return rootView.getHeight() - editPanel.getHeight() - bannerContainer.getHeight() - photoScroll.getHeight();
    }

    /**
     * The result carries the photos currently on the canvas in canvas order, which may differ from
     * the ones passed in.
     */
    private void returnSelectedPhotos() {
        ArrayList<Photo> photos = getSelectedPhotos();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key_selected_photo", photos);
        setResult(RESULT_OK, intent);
    }

    /**
     * The params travel as a parcelable extra, and the switch is made with no transition
     * animation.
     */
    public static void start(Activity activity, int requestCode, FreestyleParams params) {
        Intent intent = new Intent(activity, FreestyleActivity.class);
        intent.putExtra(FreestyleParams.EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * New text is centred at size 24 and uses the first font in FontStore, so that store must hold
     * at least one font.
     */
    public TextSticker createTextSticker(String t) {
        TextSticker textSticker = new TextSticker(this, 0);
        textSticker.setText(t).setTextSize(24.0f).setAlignment(Layout.Alignment.ALIGN_CENTER);
        List<FontEntity> fonts = FontStore.getInstance().getFonts();
        textSticker.setFont(fonts.get(0));
        textSticker.refresh();
        return textSticker;
    }

    /**
     * Picked background paths come first, then canvas photo paths, with each path kept only once
     * in first-seen order.
     */
    public ArrayList<String> collectPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (String s : photoPaths) {
            if (!paths.contains(s)) {
                paths.add(s);
            }
        }
        for (FreestylePhoto photo : freeStyleView.getFreestylePhotos()) {
            if (!paths.contains(photo.getImagePath())) {
                paths.add(photo.getImagePath());
            }
        }
        return paths;
    }

    /**
     * Returns the photos in the freestyle view's order, with one entry for each canvas photo.
     */
    public ArrayList<Photo> getSelectedPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (FreestylePhoto photo : freeStyleView.getFreestylePhotos()) {
            photos.add(photo.getPhoto());
        }
        return photos;
    }
}
