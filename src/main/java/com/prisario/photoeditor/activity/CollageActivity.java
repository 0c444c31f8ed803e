/*
 * Runs a collage editor. It reads a CollageParams from the launching intent, wraps its photos for
 * the collage view, applies a template once layout is queued, and 500 ms later opens one starting
 * tool chosen from the mode, group path, font and frame. Tool panels are built lazily on first
 * use, kept in fields and all handed to one CollageSheetAnimator, while the text and resource
 * sheets are tracked through currentPanel. Child-activity results come back through
 * onActivityResult by request code, and EventBus events and album changes feed the same views.
 * Saving draws the parent view into a bitmap at the configured output width, writes it on a
 * background executor, then returns to the UI thread to notify the listener and open sharing.
 */
package com.prisario.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.prisario.photoeditor.manager.album.AlbumChangeListener;
import com.prisario.photoeditor.manager.album.AlbumManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.manager.save.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.utils.DialogUtil;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.SoftKeyboardHelper;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.collage.CollageFrameView;
import com.prisario.photoeditor.view.collage.CollageGuideLineView;
import com.prisario.photoeditor.view.collage.CollageLayout;
import com.prisario.photoeditor.view.collage.CollageOperateListener;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageSpaceView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.draw.DrawHistory;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerHistory;
import com.prisario.photoeditor.view.sticker.StickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.view.sticker.item.StickerItem;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import com.prisario.photoeditor.model.download.DownloadManager;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.config.event.CustomStickerEvent;
import app.config.event.ResourceLoadedEvent;
import app.config.event.RecentStickerEvent;
import app.config.event.StickerSelectEvent;
import app.photo.editor.data.font.FontStore;
import app.dialog.download.ActionCallback;
import app.collage.panel2.CollageCursorPanel;
import app.collage.panel2.CollageDrawPanel;
import app.collage.panel2.CollageMainPanel;
import app.collage.panel2.CollageMenuPanel;
import app.collage.panel2.CollageOverlayPanel;
import app.collage.panel2.CollagePanel;
import app.collage.panel2.CollagePhotoPanel;
import app.collage.panel2.CollageSheetAnimator;
import app.collage.panel2.CollageTabPanel;
import app.collage.panel2.FramePanel;
import app.collage.panel2.GlitchPanel;
import app.collage.panel2.StickerEditPanel;
import photoeditor.ui.panel.ResourcePanel;
import photoeditor.ui.panel.SlidePanel;
import photoeditor.ui.panel.StickerPanel;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as listener for root-view touches, button clicks, color-picker callbacks and
 * bottom-bar animation frames, so each of those paths runs through methods of this class.
 */
public class CollageActivity extends BaseEditorActivity implements AlbumChangeListener, View.OnTouchListener,
        View.OnClickListener, ColorPickerView.OnColorPickerChangeListener, ValueAnimator.AnimatorUpdateListener {
    private AppCompatEditText textInput;
    /**
     * Holds whichever tool panel was last passed to setContent; isShownFor tells which one that
     * is, and isOpen decides whether onBackPressed may offer the exit dialog and whether onTouch
     * consumes a touch.
     */
    private CollageSheetAnimator historyManager;
    private CollageCursorPanel borderTool;
    private CollageMenuPanel shapeTool;
    private CollageTabPanel tabPanel;
    private CollagePanel groupTool;
    private GlitchPanel templateTool;
    private FramePanel frameTool;
    private CollageDrawPanel blankTool;
    private CollagePhotoPanel photoTool;
    private CollageMainPanel spaceTool;

    private StickerView stickerView;
    private ImageView clearTextButton;
    /**
     * Shown only while the soft keyboard is up; its touch listener returns true, so touches behind
     * the text input never reach the canvas.
     */
    private View touchShield;

    private LinearLayout toolContainer;
    private View toolbarView;
    private View panelView;
    private CollageView collageView;
    private CollageParentView parentView;
    public CollageFrameView frameView;

    private DrawBlankView blankView;
    private HorizontalScrollView scrollView;
    /**
     * The bottom container's own layout params, captured once; both animators, showBottomBar and
     * setBottomBarHidden all change its topMargin.
     */
    private LinearLayout.LayoutParams containerParams;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private CollageParams params;
    private FontEntity font;
    /**
     * Together with a non-empty groupPath, value 0 or 1 selects which group tool opens after
     * layout.
     */
    private int mode;
    private FrameBean.Frame frame;
    private String groupPath;
    private RatioEntity ratio;
    private ResourcePanel groupPanel;
    /**
     * The last of stickerPanel or groupPanel that was shown; each hide call only acts when this
     * field has the matching type.
     */
    private SlidePanel currentPanel;
    private StickerPanel stickerPanel;
    private StickerEditPanel bitmapStickerPanel;
    private View topBar;
    private CollageSpaceView spaceView;
    private ColorPickerView colorPickerView;
    private CollageGuideLineView guideLineView;
    /**
     * Paths of photos picked under request code 51, newest first and added only when not already
     * present; getUsedPaths merges them with the collage paths.
     */
    private ArrayList<String> usedPaths;
    /**
     * Overlay menu built on the first menu-button click; onBackPressed closes it before anything
     * else.
     */
    private CollageOverlayPanel menu;

    /**
     * The params travel as an intent extra and initView reads them back;
     * overridePendingTransition(0, 0) turns off the transition animation.
     */
    public static void start(Activity activity, int requestCode, CollageParams params) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putExtra(CollageParams.EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The result lists the photos currently in the collage, in collage order, and is set right
     * before the activity finishes from the exit dialog.
     */
    private void returnSelectedPhotos() {
        ArrayList<Photo> selectedPhotos = getSelectedPhotos();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key_selected_photo", selectedPhotos);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_collage;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * When the intent carries no params the activity finishes and every view field stays null, so
     * nothing below may assume initialization on that path.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        params = this.getIntent().getParcelableExtra(CollageParams.EXTRA_PARAMS);
        if (params == null) {
            finish();
        } else {
            this.font = params.getFont();
            this.mode = params.getMode();
            this.groupPath = params.getGroupPath();
            this.frame = params.getFrame();
            // A touch on the root view goes to onTouch, which closes the color picker, clears the
            // collage selection and may consume the touch for an open panel.
            rootView.setOnTouchListener(this);
            topBar = findViewById(ResourceIds.main_layout);
            toolContainer = findViewById(ResourceIds.bottom_bar);
            findViewById(ResourceIds.back_button).setOnClickListener(this);
            findViewById(ResourceIds.menu_button).setOnClickListener(this);
            findViewById(ResourceIds.save_button).setOnClickListener(this);
            // The same params object is mutated in place by every margin change, then reassigned
            // to the container to trigger layout.
            containerParams = (LinearLayout.LayoutParams) toolContainer.getLayoutParams();
            // Each animator's 0 to 0 range is replaced with setIntValues in showBottomBar or
            // setBottomBarHidden before it starts, and every frame lands in onAnimationUpdate.
            showAnimator = ObjectAnimator.ofInt(0, 0);
            hideAnimator = ObjectAnimator.ofInt(0, 0);
            showAnimator.addUpdateListener(this);
            hideAnimator.addUpdateListener(this);
            toolbarView = findViewById(ResourceIds.tool_bar);
            panelView = findViewById(ResourceIds.panel_container);
            scrollView = findViewById(ResourceIds.tab_scroll_view);

            spaceView = findViewById(ResourceIds.collage_space_view);
            parentView = findViewById(ResourceIds.collage_parent_view);
            frameView = findViewById(ResourceIds.collage_frame_view);
            blankView = findViewById(ResourceIds.draw_blank_view);
            // Attaches the collage parent as the space view's content; setPhotoAreaSize later
            // compares the parent's height with the space view's height.
            spaceView.setContentView(parentView);
            collageView = findViewById(ResourceIds.collage_view);
            collageView.setOperateListener(new CollageOperateListener() {
                @Override
                public void onLayoutUpdated() {
                    // spaceTool is null until showAdjustTool first runs, so layout updates before
                    // then refresh nothing.
                    if (spaceTool != null) {
                        spaceTool.refreshPanels();
                    }
                }

                // A cleared selection keeps the tab or template panel shown, closes the sheet when
                // the shape tool is shown, and leaves any other panel as it is.
                @Override
                public void onSelectionCleared() {
                    if (historyManager.isShownFor(tabPanel)) {
                        historyManager.setContent(tabPanel);
                    } else if (historyManager.isShownFor(templateTool)) {
                        historyManager.setContent(templateTool);
                    } else if (historyManager.isShownFor(shapeTool)) {
                        clearEditor();
                    }
                }

                @Override
                public void onPhotoAdded() {
                    // Adding a photo replaces the template with the default for the new count,
                    // e.g. a fourth photo gives the default four-photo template, and any template
                    // chosen earlier is dropped.
                    collageView.setTemplate(TemplateHelper.get().getDefaultTemplate(collageView.getCollagePhotos().size()));
                }

                @Override
                public void onLayoutSelected(CollageLayout layout) {
                    // A non-negative index is a real cell: a shown border, tab or template panel
                    // stays, otherwise the shape tool (created on first need) takes the sheet. A
                    // negative index opens the background tool on its first type.
                    if (layout.getIndex() >= 0) {
                        if (shapeTool == null) {
                            shapeTool = new CollageMenuPanel(CollageActivity.this, collageView);
                        }
                        if (historyManager.isShownFor(borderTool)) {
                            historyManager.setContent(borderTool);
                        } else if (historyManager.isShownFor(tabPanel)) {
                            historyManager.setContent(tabPanel);
                        } else if (historyManager.isShownFor(templateTool)) {
                            historyManager.setContent(templateTool);
                        } else {
                            historyManager.setContent(shapeTool);
                        }
                    } else {
                        showBackgroundTool(0);
                    }
                }

                @Override
                public void onPhotoRemoved() {
                    // Mirrors onPhotoAdded, so the template always matches the photo count after a
                    // removal.
                    collageView.setTemplate(TemplateHelper.get().getDefaultTemplate(collageView.getCollagePhotos().size()));
                }
            });

            guideLineView = findViewById(ResourceIds.guide_line_view);
            guideLineView.setCollageView(collageView);
            colorPickerView = findViewById(ResourceIds.color_picker_view);
            colorPickerView.setOnColorPickerChangeListener(this);

            stickerView = findViewById(ResourceIds.sticker_view);
            stickerView.setOnStickerOperationListener(new StickerOperationListener() {

                @Override
                public void onStickerAdded(StickerItem currentSticker) {
                    // Text stickers open the text panel and bitmap stickers the bitmap edit panel;
                    // a sticker of any other type opens neither.
                    if (currentSticker instanceof TextSticker) {
                        setStickerPanel(true);
                    }
                    if (currentSticker instanceof BitmapSticker) {
                        setBitmapStickerPanel(true);
                    }
                }

                @Override
                public void onStickerDeleted(StickerItem currentSticker) {
                    // The text panel is hidden for every deleted sticker, but
                    // setStickerPanel(false) only acts while currentPanel is the text panel.
                    setStickerPanel(false);
                    if (currentSticker instanceof BitmapSticker) {
                        setBitmapStickerPanel(false);
                    }
                }

                @Override
                public void onStickerDoubleTapped(StickerItem currentSticker) {
                    if (currentSticker instanceof TextSticker) {
                        setStickerPanel(true);
                        showTextInput();
                    }
                }

                @Override
                public void onStickerSelected(StickerItem sticker) {
                    // Selection sets both panels to match the sticker type, so picking a bitmap
                    // sticker hides the text panel and shows the edit panel.
                    if (sticker instanceof TextSticker) {
                        setStickerPanel(true);
                    } else {
                        setStickerPanel(false);
                    }

                    if (sticker instanceof BitmapSticker) {
                        setBitmapStickerPanel(true);
                    } else {
                        setBitmapStickerPanel(false);
                    }
                }

                @Override
                public void onTouchOutside(MotionEvent event) {
                    // A touch outside every sticker closes all three sticker-related panels.
                    setGroupPanel(false);
                    setStickerPanel(false);
                    setBitmapStickerPanel(false);
                }
            });
            touchShield = findViewById(ResourceIds.text_input_layout);
            touchShield.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The field holds the confirm view; onTextChanged hides it while the input is empty,
            // so confirming needs at least one character.
            clearTextButton = findViewById(ResourceIds.text_input_confirm);
            findViewById(ResourceIds.text_input_cancel).setOnClickListener(this);
            findViewById(ResourceIds.text_input_confirm).setOnClickListener(this);
            textInput = findViewById(ResourceIds.text_input_edit);
            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        clearTextButton.setVisibility(View.GONE);
                    } else {
                        clearTextButton.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The text input commits its text only through this keyboard listener: confirm and
            // cancel both just hide the keyboard, and the hidden callback applies the text.
            SoftKeyboardHelper.register(this, new SoftKeyboardHelper.KeyboardListener() {
                @Override
                public void onKeyboardHidden(int keyboardHeight) {
                    // With empty input nothing changes. Otherwise a selected text sticker gets the
                    // new text, or a new text sticker is added when no text sticker is selected,
                    // e.g. typing "Hi" while an image sticker is selected adds a fresh text
                    // sticker.
                    stickerView.setHideCurrentTextSticker(false);
                    touchShield.setVisibility(View.GONE);
                    toolContainer.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(textInput.getText())) {
                        StickerItem currentSticker = stickerView.getCurrentSticker();
                        if (currentSticker instanceof TextSticker) {
                            // Unchanged text returns early so the sticker is neither refreshed nor
                            // redrawn.
                            if (textInput.getText().toString().equals(((TextSticker) currentSticker).getText())) {
                                return;
                            }
                            ((TextSticker) currentSticker).setText(textInput.getText().toString()).refresh();
                            stickerView.invalidate();
                            return;
                        }
                        stickerView.addSticker(createTextSticker(textInput.getText().toString()));
                    }

                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    // The current text sticker is hidden while its text is being typed, and the
                    // shield is padded at the bottom by the keyboard height so its content stays
                    // above the keyboard.
                    stickerView.setHideCurrentTextSticker(true);
                    touchShield.setPadding(0, 0, 0, keyboardHeight);
                    touchShield.setVisibility(View.VISIBLE);
                    toolContainer.setVisibility(View.INVISIBLE);
                }
            });
            historyManager = new CollageSheetAnimator(this);
            // The photo area starts as a square of the screen width; immediately=true skips the
            // scale step, so the space view's height is not read here.
            int photoAreaWidth = ScreenUtils.getScreenWidth(this);
            setPhotoAreaSize(photoAreaWidth, photoAreaWidth, true);
            // setRatio compares later choices with this entry and returns without resizing when
            // they are equal.
            ratio = RatioEntity.getRatioEntity(this, 5);
            List<Photo> photos = params.getPhotos();
            List<CollagePhoto> collagePhotos = new ArrayList<>();
            // Photos are wrapped in the params' order, which is the order getSelectedPhotos and
            // returnSelectedPhotos report.
            for (Photo photo : photos) {
                collagePhotos.add(new CollagePhoto(this, photo));
            }

            this.collageView.setCollagePhotos(collagePhotos);
            // A template from the params wins; otherwise the default for the photo count is used.
            Template template = params.getTemplate() == null ? TemplateHelper.get().getDefaultTemplate(photos.size()) : params.getTemplate();
            // Picks the tool that opens once the collage has been laid out.
            Runnable delayedTask;
            // Branches are tried in order, so with mode 2, a group path, a font and a frame all
            // set, the font branch wins and the text input opens.
            if (mode == 0 && !TextUtils.isEmpty(groupPath)) {
                delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        groupTool = new CollagePanel(CollageActivity.this, parentView);
                        groupTool.showGroup(groupPath);
                        historyManager.setContent(groupTool);
                    }
                };
            } else if (mode == 1 && !TextUtils.isEmpty(groupPath)) {
                delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        setGroupPanel(true);
                        groupPanel.selectGroup(groupPath);
                    }
                };
            } else if (font != null) {
                delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        showTextInput();
                    }
                };
            } else if (frame != null) {
                delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        frameView.setFrame(frame);
                        showFrameTool();
                    }
                };
            } else {
                delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        // Tab 1 is the same tab the layout menu item opens.
                        showAdjustTool(1);
                    }
                };
            }

            // The template is queued on the view's message queue, so it is applied after initView
            // returns and ahead of the 500 ms tool task.
            collageView.post(new Runnable() {
                @Override
                public void run() {
                    collageView.setTemplate(template);
                }
            });
            collageView.postDelayed(delayedTask, 500L);
            usedPaths = new ArrayList<>();
            // Paired with removeListener in onDestroy; album changes arrive in onAlbumsChanged and
            // onPhotoReplaced.
            AlbumManager.getInstance().addListener(this);
            // The sticker and resource events reach the @Subscribe methods below.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * New text stickers are 24 size and centered; without a font from the params the first font in
     * FontStore is used, and refresh runs after all properties are set so the sticker is built
     * from final values.
     */
    public TextSticker createTextSticker(String text) {
        TextSticker sticker = new TextSticker(this, 0);
        sticker.setText(text).setTextSize(24.0F).setAlignment(Layout.Alignment.ALIGN_CENTER);
        sticker.setFont(font == null ? FontStore.getInstance().getFonts().get(0) : font);
        sticker.refresh();
        return sticker;
    }

    /**
     * Results are dispatched by request code; most branches also need RESULT_OK, but codes 34, 39
     * and 35 run for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String cropPath;
        // A crop result replaces the real path of the currently selected collage photo and redraws
        // just that photo.
        if (requestCode == 65 && RESULT_OK == resultCode) {
            cropPath = data.getStringExtra("CROP_PATH");
            collageView.getCurrentPhoto().setRealPath(cropPath);
            collageView.refreshCurrentPhoto();
        } else if (requestCode == 66 && RESULT_OK == resultCode) {
            cropPath = data.getStringExtra("CROP_PATH");
            collageView.getCurrentPhoto().setRealPath(cropPath);
            collageView.refreshCurrentPhoto();
        } else if ((requestCode == 34 || requestCode == 39) && groupTool != null) {
            groupTool.refreshGroups();
            if (data != null) {
                String groupName = data.getStringExtra("key_use_group");
                if (groupName != null) {
                    groupTool.showGroup(groupName);
                }
            }
        } else if (requestCode == 33 && RESULT_OK == resultCode) {
            // Re-initializes the resource panel and selects the returned group when one is named.
            if (groupPanel != null) {
                groupPanel.init();
                String groupName = data.getStringExtra("key_use_group");
                if (groupName != null) {
                    groupPanel.selectGroup(groupName);
                }
            }
        } else if (requestCode == 35) {
            if (stickerPanel != null) {
                // With no data a null font is passed on to the text panel.
                FontEntity font = data == null ? null : data.getParcelableExtra("key_use_font");
                stickerPanel.applyFont(font);
            }
        } else if (requestCode == 36 && RESULT_OK == resultCode) {
            if (frameTool != null && data != null) {
                FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
                frameTool.selectFrame(frame);
            }
        } else if (requestCode == 81 && RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    // The picked photo goes to the cutout screen under code 82, whose result comes
                    // back to the branch below.
                    FreestyleUtils.startCutout(this, photo.getData(), 1, 82);
                }
            }
        } else if (requestCode == 82 && RESULT_OK == resultCode) {
            // The custom-sticker event is posted even when the sticker view is full; the cutout is
            // only added while there are fewer than 25 stickers.
            EventBus.getDefault().post(CustomStickerEvent.create());
            if (stickerView.getStickerCount() < 25) {
                ImageLoader.addCutoutSticker(this, data.getStringExtra("CROP_PATH"), stickerView);
            }
        } else if (requestCode == 51 && RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    // A picked path is put at the front of usedPaths once, then applied as a
                    // search in the group tool.
                    if (!usedPaths.contains(photo.getData())) {
                        usedPaths.add(0, photo.getData());
                    }
                    groupTool.applySearch(photo.getData());
                }
            }
        } else if (requestCode == 49 && RESULT_OK == resultCode) {
            if (data != null) {
                final Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    // Glide decodes the pick at a 640 by 640 target size with no disk cache and
                    // adds it as a bitmap sticker when ready; a cleared load does nothing.
                    Glide.with(this).asBitmap().load(photo.getData()).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(640, 640).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            stickerView.addSticker(new BitmapSticker(CollageActivity.this, resource, photo.getData(), 0));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
                }
            }
        } else if (requestCode == 97 && RESULT_OK == resultCode) {
            // The cropped file replaces the path of the selected bitmap sticker, and reloadSticker
            // brings the image back from that path.
            if (data != null && stickerView.getCurrentBitmapSticker() != null) {
                String path = data.getStringExtra("CROP_PATH");
                BitmapSticker bitmapSticker = stickerView.getCurrentBitmapSticker();
                bitmapSticker.setPath(path);
                stickerView.reloadSticker(this, bitmapSticker);
            }
        } else if (requestCode == FreestyleUtils.REQUEST_SYSTEM_ALBUM && resultCode == RESULT_OK && data != null && photoTool != null) {
            // Only the first picked item is used.
            Uri uri = data.getClipData() != null ? data.getClipData().getItemAt(0).getUri() : data.getData();
            String imagePath = PhotoFinder.getPathFromUri(this, uri);
            photoTool.selectPhotoByPath(imagePath);
        } else if (requestCode == FreestyleUtils.REQUEST_CAMERA && resultCode == RESULT_OK && FreestyleUtils.getCameraPath() != null && photoTool != null) {
            // The new picture goes to the photo tool like a picked photo.
            FreestyleUtils.takeCameraPhoto(this, new FreestyleUtils.CameraPhotoListener() {
                @Override
                public void onCameraPhoto(Photo photo) {
                    photoTool.onPhotoSelected(photo);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the overlay menu and stops there.
        if (menu != null && menu.isPanelShown()) {
            menu.hide();
            return;
        }
        // Closing the color picker does not end handling, so the same press can also close a panel
        // or reach the exit dialog.
        if (colorPickerView.isShown()) {
            onColorPickerClosed();
        }
        // A panel whose onBackPressed returns true has consumed the press.
        if ((currentPanel != null && currentPanel.onBackPressed()) || (bitmapStickerPanel != null && bitmapStickerPanel.onBackPressed())) {
            return;
        }
        // With historyManager open this method does nothing further; only with it closed is the
        // exit dialog offered.
        if (!historyManager.isOpen()) {
            showExitDialog(true, new ActionCallback() {
                @Override
                public void onAction() {
                    // The result must be set before super.onBackPressed finishes the activity, or
                    // the caller gets no photo list.
                    returnSelectedPhotos();
                    CollageActivity.super.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int i2 = v.getId();
        if (i2 == ResourceIds.back_button) {
            onBackPressed();
        } else if (i2 == ResourceIds.menu_button) {
            if (this.menu == null) {
                this.menu = new CollageOverlayPanel(this);
            }
            this.menu.show();
        } else if (i2 == ResourceIds.save_button) {
            // The bitmap sticker panel is closed before the canvas is drawn for saving.
            setBitmapStickerPanel(false);
            saveCollage();
        } else if (i2 == ResourceIds.text_input_cancel) {
            // Cancel puts the selected text sticker's text back into the input, so
            // onKeyboardHidden sees unchanged text and returns; with no text sticker the input is
            // emptied, so nothing is added.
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
            KeyboardUtils.hideKeyboard(textInput, this);
        } else if (i2 == ResourceIds.text_input_confirm) {
            // Confirm only hides the keyboard; onKeyboardHidden then applies the typed text.
            KeyboardUtils.hideKeyboard(textInput, this);
        } else {
            // The four adjust items map to tabs 0 to 3 of the same adjust tool.
            if (i2 == ResourceIds.menu_adjust_ratio) {
                showAdjustTool(0);
            } else if (i2 == ResourceIds.menu_adjust_layout) {
                showAdjustTool(1);
            } else if (i2 == ResourceIds.menu_adjust_border) {
                showAdjustTool(2);
            } else if (i2 == ResourceIds.menu_adjust_corner) {
                showAdjustTool(3);
            } else {
                if (i2 == ResourceIds.menu_group) {
                    if (groupTool == null) {
                        groupTool = new CollagePanel(this, parentView);
                    }
                    historyManager.setContent(groupTool);
                } else if (i2 == ResourceIds.menu_transform) {
                    showTransformTool(0);
                } else if (i2 == ResourceIds.menu_filter) {
                    showTransformTool(1);
                } else if (i2 == ResourceIds.menu_template) {
                    showTemplateTool();
                } else if (i2 == ResourceIds.menu_sticker) {
                    setGroupPanel(true);
                } else if (i2 == ResourceIds.menu_draw) {
                    if (blankTool == null) {
                        blankTool = new CollageDrawPanel(this, blankView);
                    }
                    historyManager.setContent(blankTool);
                } else if (i2 == ResourceIds.menu_text) {
                    // 25 stickers is the cap also checked for picked stickers and cutouts.
                    if (stickerView.getStickerCount() >= 25) {
                        DialogUtil.showStickerLimitDialog(this);
                    } else {
                        showTextInput();
                    }
                } else if (i2 == ResourceIds.menu_frame) {
                    showFrameTool();
                } else if (i2 == ResourceIds.menu_background) {
                    showBackgroundTool(0);
                } else if (i2 == ResourceIds.menu_add_photo) {
                    // At most 4 bitmap stickers; the same 4 fills the format argument of the limit
                    // message.
                    if (stickerView.getBitmapStickerCount() >= 4) {
                        ToastUtils.show(this, String.format(getString(StringIds.photo_sticker_limit), 4));
                    } else {
                        PhotoSelectActivity.start(this, 49, new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE).setListener(new PhotoSelectListener()));
                    }
                }
            }
        }
    }

    /**
     * Both animators drive this one callback; the value becomes the container's top margin,
     * running between 0 and minus the container's height.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        containerParams.topMargin = (int) animation.getAnimatedValue();
        toolContainer.setLayoutParams(containerParams);
    }

    /**
     * Sets the parent's layout size, and when not immediate, scales it down to fit the space
     * view's height, e.g. height 1600 in a 1200 high space gives scale 0.75. Width is not checked,
     * and a fitting height sets scale back to 1.
     */
    public void setPhotoAreaSize(int width, int height, boolean immediately) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentView.getLayoutParams();
        params.width = width;
        params.height = height;
        parentView.setLayoutParams(params);
        if (!immediately) {
            float scale = height > spaceView.getHeight() ? (float) spaceView.getHeight() / height : 1.0F;
            parentView.setScaleX(scale);
            parentView.setScaleY(scale);
        }

    }

    /**
     * Space left for photos, e.g. a 2000 high top bar minus 300, 150 and 120 for the bottom
     * container, toolbar and tab strip gives 1430.
     */
    public int getPhotoAreaHeight() {
        return this.topBar.getHeight() - this.toolContainer.getHeight() - this.toolbarView.getHeight() - this.scrollView.getHeight();
    }

    public void clearEditor() {
        historyManager.hide();
    }

    public void closePhotoPanel() {
        clearEditor();
    }

    /** Takes a picture into the save folder; it comes back under FreestyleUtils.REQUEST_CAMERA. */
    public void openCamera() {
        FreestyleUtils.openCamera(this);
    }

    /**
     * Makes the container visible and animates its margin from minus its height back to 0 only
     * when it is not already at 0.
     */
    public void showBottomBar() {
        toolContainer.setVisibility(View.VISIBLE);
        updateToolPanelVisibility();
        if (containerParams.topMargin != 0) {
            showAnimator.setIntValues(-toolContainer.getHeight(), 0);
            showAnimator.start();
        }
    }

    /**
     * Showing the text panel first closes the tool sheet; the first showPanel call passes true for
     * its second argument, later ones pass false and refresh. Hiding only acts while currentPanel
     * is the text panel.
     */
    public void setStickerPanel(boolean show) {
        if (show) {
            clearEditor();
            if (stickerPanel == null) {
                stickerPanel = new StickerPanel(this, stickerView);
                stickerPanel.showPanel(true, true);
            } else {
                stickerPanel.showPanel(true, false);
                stickerPanel.refresh();
            }
            currentPanel = stickerPanel;
        } else if (stickerPanel != null && currentPanel instanceof StickerPanel) {
            stickerPanel.hide(true);
        }

    }

    /**
     * The edit panel is built on the first call even when that call hides it.
     */
    public void setBitmapStickerPanel(boolean show) {
        if (bitmapStickerPanel == null) {
            bitmapStickerPanel = new StickerEditPanel(this, stickerView);
        }
        bitmapStickerPanel.updateVisibility(show);
    }

    /** The text panel's confirm: the text sticker is kept as it is and the panel closes. */
    public void onPanelConfirm() {
        stickerView.setHandlingSticker(null);
        setStickerPanel(false);
    }

    /**
     * The toolbar follows the panel's visibility through updateToolPanelVisibility.
     */
    public void hideBottomPanel() {
        panelView.setVisibility(View.INVISIBLE);
        updateToolPanelVisibility();
    }

    /**
     * Showing the panel also deselects any sticker and redraws the sticker view.
     */
    public void showBottomPanel() {
        panelView.setVisibility(View.VISIBLE);
        updateToolPanelVisibility();
        stickerView.setHandlingSticker(null);
        stickerView.invalidate();
    }

    public void updateToolPanelVisibility() {
        toolbarView.setVisibility(panelView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The type is passed to selectPhotoAt before the photo tool takes the sheet; the tool is built
     * on first use.
     */
    public void showBackgroundTool(int type) {
        if (photoTool == null) {
            photoTool = new CollagePhotoPanel(this, collageView);
        }
        photoTool.selectPhotoAt(type);
        historyManager.setContent(photoTool);
    }

    public void showBorderTool() {
        if (borderTool == null) {
            borderTool = new CollageCursorPanel(this, collageView);
        }
        historyManager.setContent(borderTool);
    }

    /**
     * The input is filled from the selected text sticker when its text is non-empty, and is
     * emptied only when no text sticker is selected. Focus is requested before showing the
     * keyboard, whose shown callback then raises the shield.
     */
    public void showTextInput() {
        StickerItem currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            String textSticker = ((TextSticker) currentSticker).getText();
            if (!TextUtils.isEmpty(textSticker)) {
                textInput.setText(textSticker);
                textInput.setSelection(textSticker.length());
            }
        } else {
            textInput.setText("");
        }

        textInput.requestFocus();
        KeyboardUtils.showKeyboard(textInput, this);
    }

    /**
     * The tab tool is built once and reused; type chooses its page before it takes the sheet.
     */
    public void showTransformTool(int type) {
        if (tabPanel == null) {
            tabPanel = new CollageTabPanel(this, collageView);
        }
        tabPanel.setCurrentPage(type);
        historyManager.setContent(tabPanel);
    }

    public void showFrameTool() {
        if (frameTool == null) {
            frameTool = new FramePanel(this);
        }
        historyManager.setContent(frameTool);
    }

    public void showTemplateTool() {
        if (templateTool == null) {
            templateTool = new GlitchPanel(this, collageView);
        }
        historyManager.setContent(templateTool);
    }

    /**
     * The adjust tool is created with both the collage and its parent, then switched to the tab
     * given by type.
     */
    public void showAdjustTool(int type) {
        if (spaceTool == null) {
            spaceTool = new CollageMainPanel(this, collageView, parentView);
        }
        spaceTool.selectTab(type);
        historyManager.setContent(spaceTool);
    }

    /**
     * Action 0 is ACTION_DOWN; only presses are handled, closing the picker and clearing the
     * collage selection before any consume check.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 0) {
            if (colorPickerView.isShown()) {
                onColorPickerClosed();
            }

            if (collageView.getCurrentLayout() != null) {
                collageView.clearSelection();
            }

            // An open sheet or a panel that handles back consumes the press, so the root view gets
            // no further events from it.
            if (historyManager.isOpen()) {
                return true;
            }
            if (currentPanel != null && currentPanel.onBackPressed()) {
                return true;
            }
            if (bitmapStickerPanel != null && bitmapStickerPanel.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public RatioEntity getRatio() {
        return ratio;
    }

    public int getPhotoCount() {
        return collageView.getCollagePhotos().size();
    }

    /**
     * A new list of the wrapped photos, in collage order.
     */
    public ArrayList<Photo> getSelectedPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (CollagePhoto photo : collageView.getCollagePhotos()) {
            photos.add(photo.getPhoto());
        }
        return photos;
    }

    /**
     * Keeps first occurrences, usedPaths before collage paths, e.g. usedPaths [a, b, a] and
     * collage paths [b, c] give [a, b, c].
     */
    public ArrayList<String> getUsedPaths() {
        ArrayList<String> usedPaths2 = new ArrayList<>();
        for (String s : usedPaths) {
            if (!usedPaths2.contains(s)) {
                usedPaths2.add(s);
            }
        }
        for (CollagePhoto photo : collageView.getCollagePhotos()) {
            if (!usedPaths2.contains(photo.getRealPath())) {
                usedPaths2.add(photo.getRealPath());
            }
        }
        return usedPaths2;
    }

    /**
     * true snaps the margin to 0 with no animation and makes the container invisible. false leaves
     * visibility unchanged and animates the margin from 0 to minus the height unless already
     * there.
     */
    public void setBottomBarHidden(boolean hidden) {
        if (hidden) {
            if (containerParams.topMargin != 0) {
                containerParams.topMargin = 0;
                toolContainer.setLayoutParams(containerParams);
            }
            toolContainer.setVisibility(View.INVISIBLE);
            updateToolPanelVisibility();
            return;
        }
        updateToolPanelVisibility();
        if (containerParams.topMargin != -toolContainer.getHeight()) {
            hideAnimator.setIntValues(0, -toolContainer.getHeight());
            hideAnimator.start();
        }
    }

    /**
     * The sticker and draw layers are hidden while picking, and the picker gets a bitmap of the
     * collage view; onColorPickerClosed restores both layers.
     */
    public void showColorPicker() {
        findViewById(ResourceIds.sticker_view).setVisibility(View.GONE);
        findViewById(ResourceIds.draw_blank_view).setVisibility(View.GONE);
        colorPickerView.setVisibility(View.VISIBLE);
        colorPickerView.setCurrentBitmap(collageView.createBitmap());
        colorPickerView.startPick();
    }

    @Override
    public void onColorPickerClosed() {
        findViewById(ResourceIds.sticker_view).setVisibility(View.VISIBLE);
        findViewById(ResourceIds.draw_blank_view).setVisibility(View.VISIBLE);
        colorPickerView.setVisibility(View.GONE);
    }

    @Override
    public void onValueChanged(int color) {
        // Color 0 is ignored; the adjust tool and group tool each receive the color when shown,
        // and each is checked on its own.
        if (color != 0) {
            if (historyManager.isShownFor(spaceTool)) {
                spaceTool.setPickedBorderColor(color);
            }
            if (historyManager.isShownFor(groupTool)) {
                groupTool.selectBorderColor(color);
            }

        }
    }

    /**
     * Drawing happens on the UI thread; only writing the file runs on the background executor.
     */
    public void saveCollage() {
        // Saving needs more than about 50 MB of free storage.
        if (DialogUtil.getAvailableStorage() <= 50000000L) {
            ToastUtils.show(this, StringIds.storage_not_enough);
        } else {
            showLoading(true);
            // Deselecting the sticker and the collage keeps selection marks out of the drawn
            // image.
            stickerView.setHandlingSticker((StickerItem) null);
            stickerView.invalidate();
            collageView.clearSelection();
            // Output mode stays on until the save callback, which turns it off on success and
            // failure alike.
            collageView.setOutput(true);
            final String outputType = PhotoFinder.getOutputType(getSelectedPhotos());
            int outputWidth = AppConfig.getInstance().getOutputWidth();
            // Scale maps view pixels to output pixels, e.g. output width 2048 with a 1024 by 1536
            // parent gives scale 2 and height 3072; the height is truncated to an int.
            float scale = (float) outputWidth / parentView.getWidth();
            int outputHeight = (int) ((float) parentView.getHeight() * scale);
            final Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Every output type except the third one gets a white background.
            if (!outputType.equals(PhotoFinder.OUTPUT_TYPES[2])) {
                canvas.drawColor(-1);
            }
            // Scaling the canvas lets the view draw at its own size and still fill the whole
            // bitmap.
            canvas.scale(scale, scale);
            parentView.draw(canvas);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ImageSaver.save(CollageActivity.this, bitmap, params.getSavePath(), outputType, new SaveCallback() {
                        @Override
                        public void onSaved(final boolean success, final String filePath) {
                            // Loading and views must be changed on the UI thread, so the result is
                            // handled there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false);
                                    if (success && filePath != null) {
                                        final List<String> paths = new ArrayList<>();
                                        paths.add(filePath);
                                        // The save listener is optional and gets a one-item list
                                        // with the saved file.
                                        if (params.getSaveListener() != null) {
                                            params.getSaveListener().onPhotosSaved(paths);
                                        }
                                        IGoShareDelegate shareDelegate = params.getShareDelegate();
                                        Runnable goShareAction = new Runnable() {
                                            @Override
                                            public void run() {
                                                ShareActivity.start(CollageActivity.this, new ShareParams().setPaths(paths).setTitle(params.getTitle())
                                                        .setGoHomeDelegate(params.getGoHomeDelegate()));
                                            }
                                        };
                                        // A share delegate decides whether and when the share
                                        // screen opens; without one it opens at once.
                                        if (shareDelegate != null) {
                                            shareDelegate.goShare(CollageActivity.this, goShareAction);
                                        } else {
                                            goShareAction.run();
                                        }
                                    } else {
                                        ToastUtils.show(CollageActivity.this, StringIds.save_failed);
                                    }

                                    collageView.setOutput(false);
                                }
                            });

                        }
                    });
                }
            });
        }
    }

    @Override
    public void onAlbumsChanged() {
        // The collage reloads its photos and the photo tool, when it exists, is told of the
        // change.
        collageView.refreshPhotos();
        if (photoTool != null) {
            photoTool.onAlbumsChanged();
        }

    }

    @Override
    public void onPhotoReplaced(Photo photo) {
        // Ignored until the photo tool exists.
        if (photoTool != null) {
            photoTool.replaceSelectedPhoto(photo);
        }
    }

    public void setRatio(RatioEntity ratio) {
        // An equal ratio does nothing. Otherwise the area fits the screen width or the photo area
        // height, e.g. ratio 1:2 on a 1080 wide screen with 1430 of height: 0.5 is not above
        // 1080/1430, so height 1430 and width 715. The new size is applied with scaling.
        if (this.ratio == null || !this.ratio.equals(ratio)) {
            this.ratio = ratio;
            float ratioValue = (float) ratio.getWidth() / (float) ratio.getHeight();
            int width;
            int height;
            if (ratioValue > (float) ScreenUtils.getScreenWidth(this) / (float) getPhotoAreaHeight()) {
                width = ScreenUtils.getScreenWidth(this);
                height = (int) ((float) (ScreenUtils.getScreenWidth(this)) / ratioValue + 0.5F);
            } else {
                height = this.getPhotoAreaHeight();
                width = (int) ((float) this.getPhotoAreaHeight() * ratioValue + 0.5F);
            }

            setPhotoAreaSize(width, height, false);
        }
    }

    public void setGroupPanel(boolean show) {
        // Mirrors setStickerPanel for the resource panel, without closing the tool sheet first.
        if (show) {
            if (groupPanel == null) {
                groupPanel = new ResourcePanel(this);
                groupPanel.showInContainer(false, true);
            } else {
                groupPanel.showInContainer(false, false);
            }
            currentPanel = groupPanel;
        } else if (groupPanel != null && currentPanel instanceof ResourcePanel) {
            groupPanel.hide(true);
        }

    }

    @Subscribe
    public void onSelectedSticker(StickerSelectEvent event) {
        // Picked stickers obey the 25 sticker cap; type 0 is passed to addSticker as true, and
        // type 1 picks go into StickerHistory with a RecentStickerEvent posted.
        if (stickerView.getStickerCount() >= 25) {
            DialogUtil.showStickerLimitDialog(this);
        } else {
            ImageLoader.addSticker(this, stickerView, event.getPath(), event.getType() == 0);
            if (event.getType() == 1) {
                StickerHistory.add(event.getPath());
                EventBus.getDefault().post(new RecentStickerEvent());
            }

        }
    }

    @Subscribe
    public void onResourceUpdate(ResourceLoadedEvent event) {
        // Loaded resources re-initialize the resource panel when it exists.
        if (groupPanel != null) {
            groupPanel.init();
        }
    }

    @Override
    protected void onDestroy() {
        AlbumManager.getInstance().removeListener(this);
        // Registration happens only when params were present, hence the isRegistered check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        DownloadManager.release();
        SoftKeyboardHelper.unregister(this);
        DrawHistory.getInstance().clear();
        // The cache is cleared on the background executor so destroy does not wait for it.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DialogUtil.clearCache();
            }
        });
        super.onDestroy();
    }
}
