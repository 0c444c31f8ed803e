/*
 * Drives CustomFloatBallActivity5 end to end. A tap on the custom slot opens the image picker, the
 * picked picture goes to CropImageActivityEx, and a confirmed crop becomes the ball image in
 * AppSettings. The size and opacity bars and the menu slots are exercised too, and pausing the
 * screen puts the floating ball window back. setUp swaps BackgroundExecutor for an inline one, so
 * background work finishes before the next assertion. FloatWindowController, RecordManager and
 * AppSettings outlive each test, so tearDown restores their state and the previous executor.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.dialog.FloatMenuPopup;
import com.android.recorder.settings.ActivityLauncher2;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.VolumeProgress;
import com.android.recorder.window.FloatWindowController;
import com.android.recorder.window.button.MenuButtonWindow;
import com.lb.library.DimenUtils;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.view.crop.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
public class CustomFloatBallActivityTest {
    private Application app;
    private Executor previousExecutor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Kept so tearDown can put the app's executor back.
        previousExecutor = BackgroundExecutor.getExecutor();
        // Runnable::run runs each task at once on the calling thread.
        BackgroundExecutor.setExecutor(Runnable::run);
        // AppSettings keeps the first test's preferences for the whole run: start from the
        // default ball.
        AppSettings.getInstance().setCustomFloatBallStyleDefault(true);
        AppSettings.getInstance().setCustomFloatBallImagePath("");
    }

    @After
    public void tearDown() {
        // The controller and the recorder outlive the test: take the windows down again.
        FloatWindowController.getInstance().removeMainButton(false);
        FloatWindowController.getInstance().removeAllToolButtons();
        RecordManager.getInstance().setRecordSupported(false);
        FloatWindowController.getInstance().getPrimaryToolNames().clear();
        // chooseEach reorders these shared lists, so they are refilled with the FloatMenuPopup
        // defaults.
        FloatWindowController.getInstance().getPrimaryToolNames().addAll(FloatMenuPopup.NO_BRUSH_ITEMS);
        FloatWindowController.getInstance().getSecondaryToolNames().clear();
        FloatWindowController.getInstance().getSecondaryToolNames().addAll(FloatMenuPopup.BRUSH_TOOLS_SETTINGS_ITEMS);
        AppSettings.getInstance().setNonRecordingMenuSelect(null);
        AppSettings.getInstance().setRecordingMenuSelect(null);
        AppSettings.getInstance().setCustomFloatBallStyleDefault(true);
        AppSettings.getInstance().setCustomFloatBallImagePath("");
        AppSettings.getInstance().setCustomFloatBallSize(0);
        // The state 1 set by the first test is returned to 0.
        RecordManager.getInstance().setState(0);
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    @Test
    public void pickedImageIsCroppedAndTheBallShowsItWithTheChosenSizeAndOpacity() throws Exception {
        // Overlay permission is granted so the ball window can be added to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        RecordManager.getInstance().setRecordSupported(true);
        ActivityLauncher2.startFloatBallSettings(app, true);
        Intent start = shadowOf(app).getNextStartedActivity();
        ActivityController<CustomFloatBallActivity5> controller =
                Robolectric.buildActivity(CustomFloatBallActivity5.class, start).setup();
        CustomFloatBallActivity5 activity = controller.get();

        Intent crop = pickImage(activity);
        // Where the crop screen writes its result; later compared with the path stored in
        // AppSettings.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        CropImageActivityEx cropper = Robolectric.buildActivity(CropImageActivityEx.class, crop).setup().get();
        // The ball is round, so the crop window is square.
        assertEquals(new Rect(50, 0, 150, 100),
                ((CropImageView) cropper.findViewById(R.id.crop_image_view)).getCropRect());
        cropper.findViewById(R.id.crop_image_confirm).performClick();
        // Idling lets the main-thread work queued by the confirm run, so the result code and the
        // output file are set before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertTrue(cropper.isFinishing());
        assertTrue(new File(output.getPath()).length() > 0);
        // Hands the crop result to the settings screen, which then stores the image path and
        // leaves the default style.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertFalse(AppSettings.getInstance().isCustomFloatBallStyleDefault());
        assertEquals(output.getPath(), AppSettings.getInstance().getCustomFloatBallImagePath());

        // Size and opacity bars, dragged to the middle: 50 each.
        drag(activity.findViewById(R.id.size_progress), 50);
        drag(activity.findViewById(R.id.alpha_progress), 50);
        assertEquals(50, AppSettings.getInstance().getCustomFloatBallSize());
        assertEquals(50, AppSettings.getInstance().getCustomFloatBallAlpha());
        // At size 50 the label reads 150% and the preview is 72 dp wide; the ball below uses the
        // same 72 dp.
        assertEquals("150%", ((TextView) activity.findViewById(R.id.size_progress_text)).getText().toString());
        assertEquals(DimenUtils.dp2px(activity, 72f), activity.findViewById(R.id.custom_image).getLayoutParams().width);

        // Leaving the screen puts the ball back, drawn from the new settings.
        controller.pause();
        MenuButtonWindow ball = null;
        // Scans the views the window manager holds and keeps the last MenuButtonWindow. If none is
        // found, ball stays null and the next line fails.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view instanceof MenuButtonWindow) {
                ball = (MenuButtonWindow) view;
            }
        }
        assertEquals(View.VISIBLE, ball.findViewById(R.id.normal_layout_image).getVisibility());
        assertEquals(DimenUtils.dp2px(app, 72f), ball.findViewById(R.id.normal_layout).getLayoutParams().width);
        // In state 1 the ball's animation alpha for opacity 50 is 0.575.
        RecordManager.getInstance().setState(1);
        assertEquals(0.575f, ball.getAnimationAlpha(), 0.001f);
    }

    /**
     * Taps the custom slot, which opens the picker while no custom image exists, and hands back a
     * 200x100 picture; returns the crop screen's intent that follows.
     */
    private Intent pickImage(Activity activity) throws Exception {
        activity.findViewById(R.id.custom_check_layout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        // An all-black 200 x 100 PNG in the cache dir is returned as the picked image.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The next started activity must be the crop screen, not another picker.
        assertEquals(CropImageActivityEx.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    @Test
    public void cancelledCropKeepsTheDefaultBall() throws Exception {
        // Built without the launcher Intent this time.
        CustomFloatBallActivity5 activity = Robolectric.setupActivity(CustomFloatBallActivity5.class);
        Intent crop = pickImage(activity);
        CropImageActivityEx cropper = Robolectric.buildActivity(CropImageActivityEx.class, crop).setup().get();
        cropper.findViewById(R.id.crop_image_cancel).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        // The cancelled result reaches the settings screen, which must keep the default style and
        // the empty image path.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertTrue(AppSettings.getInstance().isCustomFloatBallStyleDefault());
        assertEquals("", AppSettings.getInstance().getCustomFloatBallImagePath());
        // With no image saved, the custom slot stays disabled.
        assertFalse(activity.findViewById(R.id.custom_check_layout).isEnabled());
    }

    @Test
    public void everyFunctionCanBePutInAMenuSlotOfEitherState() {
        CustomFloatBallActivity5 activity = Robolectric.setupActivity(CustomFloatBallActivity5.class);
        // The second slot of the idle menu edits the list from getPrimaryToolNames, and the third
        // slot of the recording menu edits the list from getSecondaryToolNames.
        chooseEach(activity, R.id.non_record_menu_bg_2, R.id.non_record_menu_2,
                FloatWindowController.getInstance().getPrimaryToolNames());
        // After every pick, the stored selection equals the controller's list.
        assertEquals(FloatWindowController.getInstance().getPrimaryToolNames(),
                AppSettings.getInstance().getNonRecordingMenuSelect());
        chooseEach(activity, R.id.recording_menu_bg_3, R.id.recording_menu_3,
                FloatWindowController.getInstance().getSecondaryToolNames());
        assertEquals(FloatWindowController.getInstance().getSecondaryToolNames(),
                AppSettings.getInstance().getRecordingMenuSelect());
    }

    /**
     * Opens the slot's menu once for every function not in the list yet and picks it there.
     */
    private void chooseEach(Activity activity, int slot, int icon, List<String> menu) {
        // Functions already in the list are skipped; each remaining one is picked once and must
        // then lead the list.
        for (String function : FloatMenuPopup.ALL_ITEMS) {
            if (menu.contains(function)) {
                continue;
            }
            activity.findViewById(slot).performClick();
            View popup = shadowOf(app).getLatestPopupWindow().getContentView();
            int[] items = {R.id.recording_menu_layout_1, R.id.recording_menu_layout_2,
                    R.id.recording_menu_layout_3, R.id.recording_menu_layout_4};
            int[] texts = {R.id.recording_menu_text_1, R.id.recording_menu_text_2,
                    R.id.recording_menu_text_3, R.id.recording_menu_text_4};
            for (int i = 0; i < items.length; i++) {
                // Rows are found by comparing their text with the function's label; the same
                // recording_menu row ids serve the popup in both states. If no row matches,
                // nothing is clicked and the assert below fails.
                if (activity.getString(FloatMenuPopup.getLabelRes(function)).contentEquals(
                        ((TextView) popup.findViewById(texts[i])).getText())) {
                    popup.findViewById(items[i]).performClick();
                    break;
                }
            }
            // Idles so the click's queued work updates the list and the slot icon before they are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(function, menu.get(0));
            // The slot icon must be drawn from the function's icon resource, as the drawable's
            // shadow records it.
            assertEquals(FloatMenuPopup.getIconRes(function),
                    shadowOf(((ImageView) activity.findViewById(icon)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Taps at a share of the track, leaving 30 dp at each end: x = side + (width - 2·side) ·
     * progress / 100 + 0.5. For example, at 50 a 400 px bar with 60 px ends gives 60 + 140 + 0.5 =
     * 200.5.
     */
    private static void drag(VolumeProgress bar, int progress) {
        int side = DimenUtils.dp2px(bar.getContext(), 30f);
        float x = side + (bar.getWidth() - 2 * side) * progress / 100f + 0.5f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
