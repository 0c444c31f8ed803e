/*
 * Robolectric tests for the single-photo editor, started through MediaManager.startEditor from a
 * throwaway caller activity. They cover loading from a path or a Uri, cropping by exact size or by
 * ratio with rotation and flipping, the transform step handing its result back to crop, cancelling
 * auto fix, the undo stack, saving, and how back behaves. As in the multi-fit tests, setUp makes
 * BackgroundExecutor run inline and writes a 400x200 blank PNG, and tearDown restores the
 * executor. RecordingSaveListener is defined here and shared with MultiFitActivityTest.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.editor.transform.GuideImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import app.dialog.download.CropSizeDialog;
import app.editor.frame.AutoFixFragment;
import app.editor.frame.CropFragment;
import app.editor.frame.TransformFragment;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoEditorActivityTest {
    private Application app;
    private Executor previousExecutor;
    /**
     * The 400x200 PNG written in setUp, which every test opens; the sizes asserted below derive
     * from it.
     */
    private File photo;

    /** A save listener that keeps what it is told. */
    public static class RecordingSaveListener implements IPhotoSaveListener {
        /**
         * Reset to null in the setUp of both test classes, so a null value means the listener was
         * never called in the current test.
         */
        static List<String> saved;

        @Override
        public void onPhotosSaved(List<String> paths) {
            saved = paths;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Parcelable types need a public static CREATOR to be unparcelled. This one always returns
         * a fresh, empty listener.
         */
        public static final Creator<RecordingSaveListener> CREATOR = new Creator<RecordingSaveListener>() {
            @Override
            public RecordingSaveListener createFromParcel(Parcel source) {
                return new RecordingSaveListener();
            }

            @Override
            public RecordingSaveListener[] newArray(int size) {
                return new RecordingSaveListener[size];
            }
        };
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        previousExecutor = BackgroundExecutor.getExecutor();
        BackgroundExecutor.setExecutor(Runnable::run);
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        RecordingSaveListener.saved = null;
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    /**
     * Checks that startEditor targets PhotoEditorActivity, then builds the editor from that
     * recorded intent and idles, so the photo has loaded before the editor is returned.
     */
    private PhotoEditorActivity open(EditorParams params) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaManager.startEditor(caller, 17, params);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), intent.getComponent().getClassName());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens the crop tool and returns the fragment now shown in the tool container. The cast fails
     * loudly if another tool appears there.
     */
    private CropFragment openCrop(PhotoEditorActivity activity) {
        activity.findViewById(ResourceIds.editor_tool_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (CropFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container);
    }

    /**
     * Idling after every click lets fragment transactions and posted work complete before the next
     * step or assertion.
     */
    private void click(PhotoEditorActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startEditorOpensThePhotoOfItsPath() {
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        assertEquals(400, activity.getCurrentBitmap().getWidth());
        // Until an edit is applied, the current bitmap is the very same object as the source, and
        // undo stays disabled.
        assertSame(activity.getSourceBitmap(), activity.getCurrentBitmap());
        assertFalse(activity.findViewById(ResourceIds.editor_undo).isEnabled());
    }

    @Test
    public void editingAScreenshotOpensThePhotoOfItsUri() {
        PhotoEditorActivity activity = open(new EditorParams().setUri(Uri.fromFile(photo)));
        // A file Uri loads the same 400x200 photo; the height of 200 confirms it.
        assertEquals(200, activity.getCurrentBitmap().getHeight());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheEditor() {
        // No file exists at this path, so loading fails and the editor finishes.
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(new File(app.getCacheDir(), "none.png").getAbsolutePath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropByExactSizeThenRotateAndFlipAppliesOnConfirm() {
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        openCrop(activity);
        click(activity, ResourceIds.btn_crop_size);
        CropSizeDialog dialog = (CropSizeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.inputWidth)).setText("300");
        ((EditText) dialog.findViewById(ResourceIds.inputHeight)).setText("100");
        dialog.findViewById(ResourceIds.confirmButton).performClick();
        // 300x100 fits inside the 400x200 photo, so confirming closes the dialog.
        assertFalse(dialog.isShowing());

        click(activity, ResourceIds.btn_flip_horizontal);
        // The flip resets the window to the whole (flipped) photo: red is now on the right.
        click(activity, ResourceIds.btn_crop_size);
        dialog = (CropSizeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.inputWidth)).setText("300");
        ((EditText) dialog.findViewById(ResourceIds.inputHeight)).setText("100");
        dialog.findViewById(ResourceIds.confirmButton).performClick();
        click(activity, ResourceIds.btn_confirm);

        Bitmap result = activity.getCurrentBitmap();
        assertEquals(300, result.getWidth());
        assertEquals(100, result.getHeight());
        // The centred 300x100 window, cut from the photo turned over left to right.
        ShadowBitmap window = shadowOf(result);
        // Centring the window gives (400 - 300) / 2 = 50 and (200 - 100) / 2 = 50.
        assertEquals(50, window.getCreatedFromX());
        assertEquals(50, window.getCreatedFromY());
        float[] values = new float[9];
        // The window was cut from a bitmap built with an x scale of -1 and a y scale of 1, which
        // is the horizontal flip applied on confirm.
        shadowOf(window.getCreatedFromBitmap()).getCreatedFromMatrix().getValues(values);
        assertEquals(-1f, values[Matrix.MSCALE_X], 0f);
        assertEquals(1f, values[Matrix.MSCALE_Y], 0f);
        // Applying the crop pushes an undo step and removes the tool from the container.
        assertTrue(activity.findViewById(ResourceIds.editor_undo).isEnabled());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
    }

    @Test
    public void anOutOfRangeSizeKeepsTheDialogOpen() {
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        openCrop(activity);
        click(activity, ResourceIds.btn_crop_size);
        CropSizeDialog dialog = (CropSizeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.inputWidth)).setText("401");
        dialog.findViewById(ResourceIds.confirmButton).performClick();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void afterARotationTheSizeDialogTakesTheTurnedSize() {
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        openCrop(activity);
        click(activity, ResourceIds.btn_rotate);
        click(activity, ResourceIds.btn_crop_size);
        CropSizeDialog dialog = (CropSizeDialog) ShadowDialog.getLatestDialog();
        // The 400x200 photo turned a quarter is 200 wide and 400 high.
        ((EditText) dialog.findViewById(ResourceIds.inputWidth)).setText("200");
        ((EditText) dialog.findViewById(ResourceIds.inputHeight)).setText("400");
        dialog.findViewById(ResourceIds.confirmButton).performClick();
        // A height of 400 only fits after the turn, so the dialog closing shows that its limits
        // follow the rotated size.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cropByRatioAndRotate() {
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        openCrop(activity);
        // The ratio list without the 0-width entry: free, 3:4, 4:3, 5:4, then IG 1:1.
        RecyclerView ratios = activity.findViewById(ResourceIds.ratio_recycler_view);
        // RecyclerView only has view holders for laid-out items, so the list is scrolled and idled
        // first; otherwise findViewHolderForAdapterPosition could return null.
        ratios.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        ratios.findViewHolderForAdapterPosition(4).itemView.performClick();
        click(activity, ResourceIds.btn_rotate);
        click(activity, ResourceIds.btn_confirm);
        // The largest 1:1 window in 400x200 is 200x200, and turning a square keeps it 200x200.
        assertEquals(200, activity.getCurrentBitmap().getWidth());
        assertEquals(200, activity.getCurrentBitmap().getHeight());

        openCrop(activity);
        click(activity, ResourceIds.btn_rotate);
        click(activity, ResourceIds.btn_confirm);
        // Cropping the 200x200 result again with a rotation keeps a width of 200.
        assertEquals(200, activity.getCurrentBitmap().getWidth());
    }

    @Test
    public void transformHandsTheTurnedImageBackToCrop() {
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        CropFragment crop = openCrop(activity);
        // The next button swaps crop for the transform tool in the same container.
        click(activity, ResourceIds.btn_crop_next);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container);
        assertTrue(top instanceof TransformFragment);
        CursorSeekBar seekBar = activity.findViewById(ResourceIds.degreeSeekBar);
        seekBar.setProgress(10, true);
        // Rotated and zoomed to fill: the frame's top-left corner still shows the photo, not a gap.
        GuideImageView guide = activity.findViewById(ResourceIds.guideImageView);
        Matrix viewToPhoto = new Matrix();
        // Inverting the image matrix maps the view's top-left corner into photo coordinates, and a
        // point strictly inside 0..400 by 0..200 means the corner shows photo pixels.
        assertTrue(guide.getImageMatrix().invert(viewToPhoto));
        float[] corner = {0, 0};
        viewToPhoto.mapPoints(corner);
        assertTrue(corner[0] > 0 && corner[0] < 400);
        assertTrue(corner[1] > 0 && corner[1] < 200);
        click(activity, ResourceIds.btnSave);

        // Saving in the transform tool returns to crop, and the crop fragment opened earlier now
        // holds the turned bitmap.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container) instanceof CropFragment);
        Bitmap turned = crop.getCroppedBitmap();
        assertNotNull(turned);
        click(activity, ResourceIds.btn_confirm);
        Bitmap result = activity.getCurrentBitmap();
        // Confirming after the 10-degree turn keeps the photo's 400-pixel width.
        assertEquals(400, result.getWidth());
    }

    @Test
    public void autoFixOpensOverTheEditorAndCancelLeavesThePhoto() {
        // The AUTOFIX effect itself runs on GL, which does not render here.
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        click(activity, ResourceIds.editor_tool_auto_fix);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container) instanceof AutoFixFragment);
        click(activity, ResourceIds.btn_cancel);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
        // Cancel closes auto fix and leaves the source object as the current bitmap.
        assertSame(activity.getSourceBitmap(), activity.getCurrentBitmap());
    }

    @Test
    public void undoGoesBackToTheSource() {
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        activity.setCurrentBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Each setCurrentBitmap pushes an undo step, so the two calls leave 20x20 on top with
        // 10x10 beneath it.
        activity.setCurrentBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        click(activity, ResourceIds.editor_undo);
        assertEquals(10, activity.getCurrentBitmap().getWidth());
        click(activity, ResourceIds.editor_undo);
        assertSame(activity.getSourceBitmap(), activity.getCurrentBitmap());
        // Once the stack is back at the source, undo is disabled again.
        assertFalse(activity.findViewById(ResourceIds.editor_undo).isEnabled());
    }

    @Test
    public void saveWritesToTheSavePathAndTellsTheSaveListener() throws IOException {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File dir = new File(app.getCacheDir(), "saved");
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath())
                .setSavePath(dir.getAbsolutePath()).setSaveListener(new RecordingSaveListener()));
        click(activity, ResourceIds.editor_save);

        // Saving reports one path, which lies in the configured folder and decodes at the original
        // width of 400, and then the editor finishes.
        assertEquals(1, RecordingSaveListener.saved.size());
        File saved = new File(RecordingSaveListener.saved.get(0));
        assertEquals(dir, saved.getParentFile());
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(400, BitmapFactory.decodeStream(in).getWidth());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksToSaveOnlyAfterAnEdit() {
        PhotoEditorActivity activity = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        openCrop(activity);
        click(activity, ResourceIds.editor_back);
        // Back first closes the open tool.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
        assertFalse(activity.isFinishing());

        // After an edit, back asks first with a dialog, and the negative button finishes the
        // editor.
        activity.setCurrentBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        click(activity, ResourceIds.editor_back);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        PhotoEditorActivity unchanged = open(new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        // A fresh editor with no edit finishes on back without waiting for a dialog.
        click(unchanged, ResourceIds.editor_back);
        assertTrue(unchanged.isFinishing());
    }
}
