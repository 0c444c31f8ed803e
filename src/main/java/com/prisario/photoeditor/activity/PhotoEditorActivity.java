/*
 * Runs a single-photo editing screen: the photo named by its EditorParams is decoded off the UI
 * thread, scaled down so its longest side stays at or under MAX_SIZE, and kept as the source
 * bitmap. Every applied edit is pushed onto a stack of bitmaps, and the last entry is shown under
 * the chosen frame. Tool fragments and the text sticker panel read the current bitmap and push
 * results through setCurrentBitmap; undo pops the stack. Saving composes the frame and bitmap,
 * writes the file on a background thread, and on the UI thread reports it to a save listener, a
 * share screen or the caller's result.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.Layout;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.utils.SoftKeyboardHelper;
import com.prisario.photoeditor.view.sticker.StickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.view.sticker.item.StickerItem;
import app.photo.editor.data.font.FontStore;
import photoeditor.ui.panel.StickerPanel;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.manager.save.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.CacheDirs;
import com.prisario.photoeditor.view.editor.frame.FrameView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.editor.frame.AutoFixFragment;
import app.editor.frame.CanvasFragment;
import app.editor.frame.CutoutFragment;
import app.editor.frame.CropFragment;
import app.editor.frame.FilterFragment;
import app.editor.frame.TabbedFilterFragment;
import app.editor.frame.DoodleFragment;
import app.editor.frame.StickerFragment;
import app.editor.frame.StickerFragment2;
import app.editor.frame.PosterFragment;
import app.editor.frame.FrameFragment;
import app.editor.frame.MirrorFragment;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

/**
 * The single-photo editor. It opens the photo of its EditorParams (uri or path), shows the bitmap
 * being edited, and keeps every applied result in a history that undo walks back to the source.
 * Tools run as fragments over the screen (showFragment); save writes the current bitmap to the
 * params' save path and hands the file to the save listener.
 */
public class PhotoEditorActivity extends BaseActivity implements View.OnClickListener {
    /** Longest side a photo is decoded to. */
    static final int MAX_SIZE = 2048;
    /** The photo picked for the photo-sticker tool comes back under this code. */
    private static final int REQUEST_PHOTO_STICKER = 61;

    /**
     * Never null once initView has run: a missing extra is replaced by an empty EditorParams.
     */
    private EditorParams params;
    private ImageView editorView;
    private View undoButton;
    private View toolMenu;
    /**
     * Stays null until loadSource's decode finishes, so getCurrentBitmap returns null before then;
     * onClick relies on that to hold the tools back.
     */
    private Bitmap sourceBitmap;
    /**
     * Edit stack of whole bitmaps: empty means nothing has been applied, the last entry is the one
     * being edited, and every entry stays held until undo removes it.
     */
    private final List<Bitmap> history = new ArrayList<>();
    /**
     * Kept apart from history, so undo never removes a frame; refresh and save draw it over
     * whichever bitmap is current.
     */
    private FrameBean.Frame currentFrame;
    /**
     * Holds text stickers in view coordinates over the photo until onPanelConfirm draws them into
     * a new bitmap.
     */
    private StickerView textStickerView;
    private View textInputLayout;
    private EditText textInput;
    /**
     * Created on the first sticker added or selected and null before that, which onActivityResult
     * checks before applying a font.
     */
    private StickerPanel stickerPanel;

    /**
     * Started for a result: the plain save path and the cutout screen both return the written
     * file's path under "CROP_PATH" with RESULT_OK.
     */
    public static void start(Activity activity, int requestCode, EditorParams params) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra(EditorParams.EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_photo_editor;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // With the empty fallback, later getType and getUri calls never hit null; with neither a
        // uri nor a path, decode returns null and the screen closes with the load-failed toast.
        params = getIntent().getParcelableExtra(EditorParams.EXTRA_PARAMS);
        if (params == null) {
            params = new EditorParams();
        }
        editorView = view.findViewById(ResourceIds.editor_image_view);
        undoButton = view.findViewById(ResourceIds.editor_undo);
        undoButton.setOnClickListener(this);
        // Undo starts disabled because history starts empty; refresh keeps the button in step with
        // the stack from then on.
        undoButton.setEnabled(false);
        toolMenu = view.findViewById(ResourceIds.editor_tool_menu);
        view.findViewById(ResourceIds.editor_back).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_save).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_crop).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_auto_fix).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_filter).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_adjust).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_doodle).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_sticker).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_photo_sticker).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_text).setOnClickListener(this);
        initTextTool(view);
        view.findViewById(ResourceIds.editor_tool_poster).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_frame).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_mirror).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_canvas).setOnClickListener(this);
        if (params.getType() == 1) {
            // Type 1 is the cutout screen: the cutout tool opens over the photo, and the screen
            // closes with it (with the last cut saved as its result), unless its background panel
            // put a picture into the editor.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                    // The check for an empty history lets the screen stay open once a picture has
                    // been pushed, and isRemoving limits the close to the cutout fragment being
                    // taken out.
                    if (f instanceof CutoutFragment && f.isRemoving() && history.isEmpty()) {
                        finish();
                    }
                }
            }, false);
        }
        // Runs last because its UI-thread callback calls refresh, which needs editorView and
        // undoButton to be found already.
        loadSource();
    }

    /**
     * The text tool: what is typed becomes a text sticker over the photo when the soft keyboard
     * closes (or the current text sticker's new text), styled in StickerPanel; the panel's confirm
     * draws the text into the current bitmap.
     */
    private void initTextTool(View view) {
        textStickerView = view.findViewById(ResourceIds.text_sticker_view);
        textInputLayout = view.findViewById(ResourceIds.text_input_layout);
        textInput = view.findViewById(ResourceIds.text_input_edit);
        view.findViewById(ResourceIds.text_input_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds.text_input_confirm).setOnClickListener(this);
        // Adding or selecting a sticker brings up the style panel; a double tap reopens the
        // keyboard on that sticker's text.
        textStickerView.setOnStickerOperationListener(new StickerOperationListener() {
            @Override
            public void onStickerAdded(StickerItem item) {
                showStickerPanel();
            }

            @Override
            public void onStickerSelected(StickerItem item) {
                showStickerPanel();
            }

            @Override
            public void onStickerDoubleTapped(StickerItem item) {
                showTextInput();
            }
        });
        // The soft keyboard drives the text input bar. While it is up, the current text sticker is
        // hidden so its text is not shown twice, and the bar is padded by the keyboard height to
        // sit above it. When it goes down, the typed text is committed.
        SoftKeyboardHelper.register(this, new SoftKeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                textStickerView.setHideCurrentTextSticker(true);
                textInputLayout.setPadding(0, 0, 0, keyboardHeight);
                textInputLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                textStickerView.setHideCurrentTextSticker(false);
                textInputLayout.setVisibility(View.GONE);
                // Empty input commits nothing. The cancel button clears the input before hiding
                // the keyboard, so cancelling always lands here and leaves every sticker as it
                // was.
                if (TextUtils.isEmpty(textInput.getText())) {
                    return;
                }
                String text = textInput.getText().toString();
                // When a text sticker is current, its text is replaced in place; refresh relays it
                // and invalidate redraws the view.
                TextSticker sticker = textStickerView.getCurrentTextSticker();
                if (sticker != null) {
                    sticker.setText(text).refresh();
                    textStickerView.invalidate();
                    return;
                }
                // A new sticker gets size 24, centred alignment and the first font of FontStore,
                // so FontStore must hold at least one font at this point.
                sticker = new TextSticker(PhotoEditorActivity.this, 0);
                sticker.setText(text).setTextSize(24.0F).setAlignment(Layout.Alignment.ALIGN_CENTER);
                sticker.setFont(FontStore.getInstance().getFonts().get(0));
                sticker.refresh();
                textStickerView.addSticker(sticker);
            }
        });
    }

    /** Opens the keyboard on the current text sticker's text, or on empty input for a new one. */
    public void showTextInput() {
        TextSticker sticker = textStickerView.getCurrentTextSticker();
        // The cursor is placed after the last character so typing continues the existing text.
        textInput.setText(sticker == null ? "" : sticker.getText());
        textInput.setSelection(textInput.length());
        textInput.requestFocus();
        KeyboardUtils.showKeyboard(textInput, this);
    }

    /**
     * The first call creates the panel and shows it with its second flag true; later calls reuse
     * the same panel, show it with that flag false and refresh it for the sticker now selected.
     */
    private void showStickerPanel() {
        if (stickerPanel == null) {
            stickerPanel = new StickerPanel(this, textStickerView);
            stickerPanel.showPanel(true, true);
        } else {
            stickerPanel.showPanel(true, false);
            stickerPanel.refresh();
        }
    }

    /**
     * StickerPanel's confirm: the text stickers are drawn into the current bitmap, where the photo
     * shows under them, as a new edit.
     */
    public void onPanelConfirm() {
        stickerPanel.hide(true);
        textStickerView.setHandlingSticker(null);
        // Drawing goes onto a mutable ARGB_8888 copy, so the history entry under it stays
        // untouched and undo can return to it.
        Bitmap bitmap = getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Matrix viewToBitmap = new Matrix();
        // Stickers sit in view coordinates, and the image matrix maps bitmap pixels to the view.
        // Its inverse maps them back. For example, if the image is shown at scale 0.5 with an
        // offset of (0,100), a sticker at view point (50,150) is drawn at bitmap pixel (100,100).
        editorView.getImageMatrix().invert(viewToBitmap);
        canvas.concat(viewToBitmap);
        for (StickerItem sticker : textStickerView.getStickers()) {
            sticker.draw(canvas);
        }
        // The stickers are removed once drawn so they are not drawn a second time over the bitmap
        // that now holds them; undo brings back the bitmap without text, not the stickers.
        textStickerView.getStickers().clear();
        setCurrentBitmap(bitmap);
    }

    /** While a slide panel (text, stickers) is up the tool menu gives way to it. */
    public void hideBottomPanel() {
        toolMenu.setVisibility(View.INVISIBLE);
    }

    /** A slide panel went down: the tool menu comes back. */
    public void showBottomPanel() {
        toolMenu.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initTextTool.
        SoftKeyboardHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * Shows loading, decodes on the background executor, then on the UI thread either closes with
     * the load-failed toast or sets the source and refreshes. The cutout tool for type 1 is opened
     * only after the source is set.
     */
    private void loadSource() {
        showLoading(true);
        // The uri and path are read here on the UI thread and captured for the background decode.
        final Uri uri = params.getUri();
        final String path = params.getPhotoPath();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        if (bitmap == null) {
                            ToastUtils.show(PhotoEditorActivity.this, StringIds.editor_load_failed);
                            finish();
                            return;
                        }
                        sourceBitmap = bitmap;
                        refresh();
                        if (params.getType() == 1) {
                            showFragment(new CutoutFragment());
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes in two passes. The first reads only the size; the second decodes with the smallest
     * power-of-two sample that brings the longest side to MAX_SIZE or less. For example, 5000x3000
     * gives 5000/1 and then 2500/2, both above 2048, then 5000/4 = 1250, so the sample is 4 and
     * the result is about 1250x750. If the first pass reads no size, the sample stays 1 and the
     * second pass decides the result.
     */
    private Bitmap decode(Uri uri, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longest / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        return decode(uri, path, options);
    }

    /**
     * A uri is preferred over a path, and a null result comes back when both are missing or
     * opening or decoding throws. Each pass opens a fresh stream, because a decode consumes the
     * stream, and try-with-resources closes it.
     */
    private Bitmap decode(Uri uri, String path, BitmapFactory.Options options) {
        if (uri == null && path == null) {
            return null;
        }
        try (InputStream in = uri == null ? new FileInputStream(path) : getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap being edited: the last applied result, else the source photo.
     */
    public Bitmap getCurrentBitmap() {
        // Null until loadSource has set the source.
        return history.isEmpty() ? sourceBitmap : history.get(history.size() - 1);
    }

    /**
     * Makes bitmap the one being edited; undo goes back to the one before.
     */
    public void setCurrentBitmap(Bitmap bitmap) {
        // The bitmap is stored as given and drawn as given, so a caller must not change it
        // afterwards without pushing a new one.
        history.add(bitmap);
        refresh();
    }

    /**
     * The photo as it was opened, before any edit.
     */
    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * Where the photo was opened from: the params' uri, else a file uri of its path.
     */
    public Uri getSourceImage() {
        // A uri wins over a path; with neither, this returns null.
        if (params.getUri() != null || params.getPhotoPath() == null) {
            return params.getUri();
        }
        return Uri.fromFile(new java.io.File(params.getPhotoPath()));
    }

    /**
     * The frame chosen in the frame tool: it lies over the current bitmap on screen and in the
     * saved photo, whatever the other tools do to the bitmap under it; null for none.
     */
    public FrameBean.Frame getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Not a history entry, so undo leaves the frame in place, and onBackPressed counts a set frame
     * as an unsaved change.
     */
    public void setCurrentFrame(FrameBean.Frame frame) {
        currentFrame = frame;
        refresh();
    }

    /**
     * The source bitmap is never in the stack, so undo always stops at the photo as opened; on an
     * empty stack nothing happens.
     */
    public void undo() {
        if (!history.isEmpty()) {
            history.remove(history.size() - 1);
            refresh();
        }
    }

    private void refresh() {
        // Shows the result of drawFrame rather than the history entry itself, so the frame is
        // composed again on every change.
        editorView.setImageBitmap(FrameView.drawFrame(this, getCurrentBitmap(), currentFrame));
        undoButton.setEnabled(!history.isEmpty());
    }

    /**
     * Puts a tool over the editor; the tool closes itself or is closed by back.
     */
    public void showFragment(BaseFragment fragment) {
        // Adding rather than replacing lets tools stack in the container. Allowing state loss
        // keeps the commit from throwing when it runs after the state was saved, as loadSource's
        // callback can.
        getSupportFragmentManager().beginTransaction()
                .add(ResourceIds.editor_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Back, undo and save work before the photo loads; every id after the null check,
        // including the text input's cancel and confirm, does nothing until then.
        int id = v.getId();
        if (id == ResourceIds.editor_back) {
            onBackPressed();
        } else if (id == ResourceIds.editor_undo) {
            undo();
        } else if (id == ResourceIds.editor_save) {
            save();
        } else if (getCurrentBitmap() == null) {
            // Tools wait until the photo is loaded.
            return;
        } else if (id == ResourceIds.editor_tool_crop) {
            showFragment(new CropFragment());
        } else if (id == ResourceIds.editor_tool_auto_fix) {
            showFragment(new AutoFixFragment());
        } else if (id == ResourceIds.editor_tool_filter) {
            showFragment(TabbedFilterFragment.newInstance(0));
        } else if (id == ResourceIds.editor_tool_adjust) {
            showFragment(new FilterFragment());
        } else if (id == ResourceIds.editor_tool_doodle) {
            showFragment(new DoodleFragment());
        } else if (id == ResourceIds.editor_tool_sticker) {
            showFragment(StickerFragment.newInstance(null));
        } else if (id == ResourceIds.editor_tool_text) {
            showTextInput();
        } else if (id == ResourceIds.text_input_cancel) {
            // Clearing the text first makes onKeyboardHidden return without touching any sticker.
            textInput.setText("");
            KeyboardUtils.hideKeyboard(textInput, this);
        } else if (id == ResourceIds.text_input_confirm) {
            // Only hides the keyboard; onKeyboardHidden does the actual commit.
            KeyboardUtils.hideKeyboard(textInput, this);
        } else if (id == ResourceIds.editor_tool_photo_sticker) {
            // The picker is limited to a single photo, which comes back to onActivityResult under
            // this request code.
            PhotoSelectActivity.start(this, REQUEST_PHOTO_STICKER, new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE).setListener(new PhotoSelectListener()));
        } else if (id == ResourceIds.editor_tool_poster) {
            showFragment(new PosterFragment());
        } else if (id == ResourceIds.editor_tool_frame) {
            showFragment(new FrameFragment());
        } else if (id == ResourceIds.editor_tool_mirror) {
            showFragment(new MirrorFragment());
        } else if (id == ResourceIds.editor_tool_canvas) {
            showFragment(new CanvasFragment());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data opens nothing.
        if (requestCode == REQUEST_PHOTO_STICKER && resultCode == RESULT_OK && data != null) {
            Photo photo = data.getParcelableExtra(PhotoSelectActivity.KEY_SELECTED_PHOTO);
            if (photo != null) {
                showFragment(StickerFragment2.newInstance(photo));
            }
        } else if (requestCode == 35) {
            // The font chosen in the shop, which the text tool's font page opens.
            if (stickerPanel != null) {
                // A missing result is passed on as a null font.
                FontEntity font = data == null ? null : data.getParcelableExtra("key_use_font");
                stickerPanel.applyFont(font);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment last added to the tool container, or null when no tool is open.
        Fragment top = getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container);
        if (top instanceof BaseFragment) {
            // A tool may consume back itself; otherwise it is closed, and in both cases the editor
            // stays open.
            if (!((BaseFragment) top).onBackPressed()) {
                ((BaseFragment) top).closeFragment();
            }
            return;
        }
        // With no applied edit and no frame there is nothing to lose, so the screen closes without
        // asking.
        if (history.isEmpty() && currentFrame == null) {
            super.onBackPressed();
            return;
        }
        // Save runs save(), which closes the screen once it succeeds; discard closes at once;
        // dismissing the dialog keeps editing.
        new AlertDialog.Builder(this)
                .setMessage(StringIds.editor_exit_tip)
                .setPositiveButton(StringIds.editor_save, (dialog, which) -> save())
                .setNegativeButton(StringIds.editor_discard, (dialog, which) -> finish())
                .show();
    }

    /**
     * Writes the current bitmap under its frame to the params' save path (MediaManager's output
     * folder when none) and hands the file to the params' save listener (else MediaManager's), then
     * opens the share screen through the params' share delegate when there is one, else closes with
     * the file's path as "CROP_PATH" for a caller that opened it for a result. The cutout screen
     * (type 1) writes a PNG to the custom stickers' folder and closes with it as "CROP_PATH".
     */
    public void save() {
        // The frame is drawn in, so the file matches what is on screen; before the photo loads
        // there is no bitmap and nothing happens.
        final Bitmap bitmap = FrameView.drawFrame(this, getCurrentBitmap(), currentFrame);
        if (bitmap == null) {
            return;
        }
        showLoading(true);
        if (params.getType() == 1) {
            // The cutout screen with a background put in: a custom sticker, written and given back
            // as "CROP_PATH" as the brush's cut is (CutoutFragment.saveCutout).
            final String path = new File(CacheDirs.getDirPath("CustomSticker"), String.valueOf(System.currentTimeMillis())).getPath();
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Writing runs off the UI thread; the result is handled back on the UI thread,
                    // where the screen may be finished.
                    final boolean success = BitmapFiles.save(bitmap, path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                            if (!success) {
                                ToastUtils.show(PhotoEditorActivity.this, StringIds.editor_save_failed);
                                return;
                            }
                            setResult(RESULT_OK, new Intent().putExtra("CROP_PATH", path));
                            finish();
                        }
                    });
                }
            });
            return;
        }
        final String dir = params.getSavePath();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The first of PhotoFinder.OUTPUT_TYPES is the format passed to the saver, and the
                // callback hops to the UI thread before touching views or finishing.
                ImageSaver.save(getApplicationContext(), bitmap, dir, PhotoFinder.OUTPUT_TYPES[0], new SaveCallback() {
                    @Override
                    public void onSaved(final boolean success, final String path) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false);
                                onSaveFinished(success, path);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Order on success: toast, then the save listener, then either the share screen or the result
     * for the caller.
     */
    private void onSaveFinished(boolean success, String path) {
        if (!success) {
            ToastUtils.show(this, StringIds.editor_save_failed);
            return;
        }
        ToastUtils.show(this, StringIds.editor_saved);
        IPhotoSaveListener listener = params.getSaveListener();
        // A listener in the params wins over MediaManager's; with neither, nobody is told of the
        // file.
        if (listener == null && MediaManager.getInstance() != null) {
            listener = MediaManager.getInstance().getSaveListener();
        }
        if (listener != null) {
            listener.onPhotosSaved(Collections.singletonList(path));
        }
        IGoShareDelegate shareDelegate = params.getShareDelegate();
        if (shareDelegate != null) {
            // Opened on a picked photo: the share screen shows the saved photo, as the other
            // editors open it through their share delegate.
            final List<String> paths = Collections.singletonList(path);
            // The delegate gets a Runnable that opens ShareActivity on the saved path, with the
            // params' title and go-home delegate, and decides when to run it.
            shareDelegate.goShare(this, new Runnable() {
                @Override
                public void run() {
                    ShareActivity.start(PhotoEditorActivity.this, new ShareParams().setPaths(paths).setTitle(params.getTitle())
                            .setGoHomeDelegate(params.getGoHomeDelegate()));
                }
            });
            // No result is set on this path, so a caller waiting for one gets RESULT_CANCELED.
            finish();
            return;
        }
        // Without a share delegate, the caller gets the saved file's path.
        setResult(RESULT_OK, new Intent().putExtra("CROP_PATH", path));
        finish();
    }
}
