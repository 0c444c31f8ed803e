package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.save.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.view.editor.frame.FrameView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.editor.frame.AutoFixFragment;
import app.editor.frame.CropFragment;
import app.editor.frame.FilterFragment;
import app.editor.frame.TabbedFilterFragment;
import app.editor.frame.DoodleFragment;
import app.editor.frame.StickerFragment;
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

    private EditorParams params;
    private ImageView editorView;
    private View undoButton;
    private Bitmap sourceBitmap;
    private final List<Bitmap> history = new ArrayList<>();
    private FrameBean.Frame currentFrame;
    private Bitmap framed;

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
        params = getIntent().getParcelableExtra(EditorParams.EXTRA_PARAMS);
        if (params == null) {
            params = new EditorParams();
        }
        editorView = view.findViewById(ResourceIds.editor_image_view);
        undoButton = view.findViewById(ResourceIds.editor_undo);
        undoButton.setOnClickListener(this);
        undoButton.setEnabled(false);
        view.findViewById(ResourceIds.editor_back).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_save).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_crop).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_auto_fix).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_filter).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_adjust).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_doodle).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_sticker).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_poster).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_frame).setOnClickListener(this);
        view.findViewById(ResourceIds.editor_tool_mirror).setOnClickListener(this);
        loadSource();
    }

    private void loadSource() {
        showLoading(true);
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
                    }
                });
            }
        });
    }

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
        return history.isEmpty() ? sourceBitmap : history.get(history.size() - 1);
    }

    /**
     * Makes bitmap the one being edited; undo goes back to the one before.
     */
    public void setCurrentBitmap(Bitmap bitmap) {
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
     * The frame put on the current bitmap by the frame tool; null once the bitmap is another.
     */
    public FrameBean.Frame getCurrentFrame() {
        return framed != null && getCurrentBitmap() == framed ? currentFrame : null;
    }

    /**
     * Puts frame over the current bitmap as a new edit. A frame chosen again replaces the one on
     * the current bitmap instead of going over it; null takes that frame off.
     */
    public void setCurrentFrame(FrameBean.Frame frame) {
        if (getCurrentFrame() != null) {
            history.remove(history.size() - 1);
        }
        currentFrame = frame;
        framed = null;
        if (frame == null) {
            refresh();
            return;
        }
        framed = FrameView.drawFrame(this, getCurrentBitmap(), frame);
        setCurrentBitmap(framed);
    }

    public void undo() {
        if (!history.isEmpty()) {
            history.remove(history.size() - 1);
            refresh();
        }
    }

    private void refresh() {
        editorView.setImageBitmap(getCurrentBitmap());
        undoButton.setEnabled(!history.isEmpty());
    }

    /**
     * Puts a tool over the editor; the tool closes itself or is closed by back.
     */
    public void showFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(ResourceIds.editor_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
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
        } else if (id == ResourceIds.editor_tool_poster) {
            showFragment(new PosterFragment());
        } else if (id == ResourceIds.editor_tool_frame) {
            showFragment(new FrameFragment());
        } else if (id == ResourceIds.editor_tool_mirror) {
            showFragment(new MirrorFragment());
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container);
        if (top instanceof BaseFragment) {
            if (!((BaseFragment) top).onBackPressed()) {
                ((BaseFragment) top).closeFragment();
            }
            return;
        }
        if (history.isEmpty()) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(StringIds.editor_exit_tip)
                .setPositiveButton(StringIds.editor_save, (dialog, which) -> save())
                .setNegativeButton(StringIds.editor_discard, (dialog, which) -> finish())
                .show();
    }

    /**
     * Writes the current bitmap to the params' save path (MediaManager's output folder when none)
     * and hands the file to the params' save listener (else MediaManager's), then closes with the
     * file's path as "CROP_PATH" for a caller that opened it for a result.
     */
    public void save() {
        final Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null) {
            return;
        }
        showLoading(true);
        final String dir = params.getSavePath();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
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

    private void onSaveFinished(boolean success, String path) {
        if (!success) {
            ToastUtils.show(this, StringIds.editor_save_failed);
            return;
        }
        ToastUtils.show(this, StringIds.editor_saved);
        IPhotoSaveListener listener = params.getSaveListener();
        if (listener == null && MediaManager.getInstance() != null) {
            listener = MediaManager.getInstance().getSaveListener();
        }
        if (listener != null) {
            listener.onPhotosSaved(Collections.singletonList(path));
        }
        setResult(RESULT_OK, new Intent().putExtra("CROP_PATH", path));
        finish();
    }
}
