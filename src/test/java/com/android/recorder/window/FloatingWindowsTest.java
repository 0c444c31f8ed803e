/*
 * Exercises each floating window on its own: region selection, the duration picker, audio
 * settings, shake-to-stop, the result window, the screenshot button and its animation, the camera
 * bubble, and dragging the ball onto its close target. Every test resets the singletons through
 * WindowTestSupport.freshApp(true) and gives storage ample free space. The helpers give a view an
 * exact size, send it single-pointer touches, and pop the next started activity while checking its
 * class. Views are laid out by hand before any touch, so coordinates such as the region edges and
 * the volume bar's width have real values.
 */
package com.android.recorder.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.storage.StorageManager2;

import com.android.recorder.activity.RecorderResultActivity;
import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.RegionView;
import com.android.recorder.view.VolumeProgress;
import com.android.recorder.view.camera.CameraTextureView;
import com.android.recorder.window.button.MenuButtonWindow;
import com.android.recorder.window.button.ScreenshotButtonWindow;
import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingWindowsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Fresh controller, recorder and settings with overlay drawing allowed; storage is
        // reloaded over a filesystem with 900,000 of 1,000,000 blocks free.
        app = WindowTestSupport.freshApp(true);
        StorageManager2.getInstance().reload();
        ShadowStatFs.registerStats(StorageManager2.getInstance().getInternalRoot(), 1_000_000, 900_000, 900_000);
    }

    /**
     * Measures with EXACTLY specs and lays the view out at the origin, so its size is fixed
     * without waiting for a frame; freshApp pauses the Choreographer.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        // obtain takes down time 0, the current uptime, the action, x and y, and meta state 0. The
        // event is recycled only after dispatch has returned.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Pops one intent from the application's started-activity queue, so each call consumes an
     * entry; it fails if the queue is empty or the class differs.
     */
    private Intent nextActivity(Class<?> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void regionSelectSetsTheCrop() {
        // resetSensor brings up the region window, which the test takes as the last window added.
        FloatWindowController.getInstance().resetSensor();
        View root = WindowTestSupport.windows().get(WindowTestSupport.windows().size() - 1);
        // 1080x1920 is the size the default region square is computed from.
        layout(root, 1080, 1920);
        RegionView region = root.findViewById(R.id.region_view);
        // The default region is the centred square from y 420 to 1500; its top edge goes down 200.
        touch(region, MotionEvent.ACTION_DOWN, 540, 420);
        touch(region, MotionEvent.ACTION_MOVE, 540, 620);
        touch(region, MotionEvent.ACTION_UP, 540, 620);
        root.findViewById(R.id.confirm).performClick();

        // 620 / 1920 ≈ 0.323 is the dragged top edge as a fraction of the height, and it is what
        // getPointX must hold after confirm; the 0.001 tolerance absorbs float rounding.
        assertEquals(620f / 1920, RecordManager.getInstance().getPointX(), 0.001f);
        assertEquals(region.getBottomCropped(), RecordManager.getInstance().getPointY(), 0f);
        // Passes if either no window is left at all or at least the region root has been detached.
        assertTrue(WindowTestSupport.windows().isEmpty() || root.getParent() == null);
        assertEquals(0, nextActivity(ScreenRecordActivity.class).getIntExtra("key_request_type", -1));
    }

    @Test
    public void timedRecordingStoresTheDurationAndStarts() {
        // Shown directly rather than through the tools panel.
        new DurationPickerWindow(app).show();
        DurationPickerWindow picker = WindowTestSupport.window(DurationPickerWindow.class);
        TextView start = picker.findViewById(R.id.start);
        assertFalse("00:00:00 cannot start", start.isEnabled());
        ((WheelPicker) picker.findViewById(R.id.hour_time)).setValue(1);
        ((WheelPicker) picker.findViewById(R.id.minute_time)).setValue(2);
        ((WheelPicker) picker.findViewById(R.id.second_time)).setValue(5);
        // The wheels now hold 1 h 2 min 5 s, so Start is no longer at the disabled zero duration.
        start.performClick();

        // 1*3600 + 2*60 + 5 = 3725 seconds is the value the setting must store.
        assertEquals(3725L, AppSettings.getInstance().getRecordTimed());
        assertNull(WindowTestSupport.window(DurationPickerWindow.class));
        nextActivity(ScreenRecordActivity.class);
        // Opening it again shows the saved duration.
        new DurationPickerWindow(app).show();
        TextView duration = WindowTestSupport.window(DurationPickerWindow.class).findViewById(R.id.duration);
        // endsWith lets the duration text carry a label before the time.
        assertTrue(duration.getText().toString().endsWith("01:02:05"));
    }

    @Test
    public void theAudioWindowChangesTheSourceAndTheVolume() {
        FloatWindowController.getInstance().showAudioSettings();
        AudioSettingsWindow window = WindowTestSupport.window(AudioSettingsWindow.class);
        layout(window, 1080, 1920);
        window.findViewById(R.id.microphone_layout).performClick();
        // The microphone entry sets audio source 1 and the mute entry sets 0, as read back from
        // AppSettings.
        assertEquals(1, AppSettings.getInstance().getAudioSource());
        window.findViewById(R.id.mute_layout).performClick();
        assertEquals(0, AppSettings.getInstance().getAudioSource());

        // The microphone is chosen again before the volume section opens, and the window is laid
        // out again so the newly shown volume bar has a width to touch.
        window.findViewById(R.id.microphone_layout).performClick();
        window.findViewById(R.id.layout_title_volume).performClick();
        layout(window, 1080, 1920);
        VolumeProgress volume = window.findViewById(R.id.microphone_volume_progress);
        // No MOVE is sent, so pressing at the middle and releasing at the last pixel must by
        // themselves bring the stored volume to 200; the reset entry then sets it to 100.
        touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() / 2f, 10);
        touch(volume, MotionEvent.ACTION_UP, volume.getWidth() - 1, 10);
        assertEquals(200, AppSettings.getInstance().getMicrophoneVolume());
        window.findViewById(R.id.volume_reset).performClick();
        assertEquals(100, AppSettings.getInstance().getMicrophoneVolume());
    }

    @Test
    public void theShakeWindowTurnsShakeToStopOff() {
        // Shake-to-stop is switched on first so that turning it off is a change the test can see.
        AppSettings.getInstance().setShakeStop(true);
        // This path is what the result activity must receive in its path extra.
        FloatWindowController.getInstance().showShakeToStop("/sdcard/a.mp4", false);
        WindowTestSupport.window(ShakeToStopWindow.class).findViewById(R.id.turn_it_off).performClick();
        assertFalse(AppSettings.getInstance().isShakeStop());
        assertNull(WindowTestSupport.window(ShakeToStopWindow.class));
        assertEquals("/sdcard/a.mp4", nextActivity(RecorderResultActivity.class).getStringExtra("path"));
    }

    @Test
    public void theResultWindowShowsTheFileAndOffersItsActions() {
        RecorderFile file = new RecorderFile();
        file.setPath("/sdcard/Screenshot/a.png");
        FloatWindowController.getInstance().showResult(file);
        RecorderResultWindow window = WindowTestSupport.window(RecorderResultWindow.class);
        // For this .png path, the title must be the screenshot_saved string.
        assertEquals(app.getString(R.string.screenshot_saved), ((TextView) window.findViewById(R.id.title)).getText().toString());
        // Share and delete each hand off to RecorderResultActivity with an operation extra and
        // close the window, so the window is shown again before each action.
        window.findViewById(R.id.layout_share).performClick();
        assertEquals("Share", nextActivity(RecorderResultActivity.class).getStringExtra("operation"));
        assertNull(WindowTestSupport.window(RecorderResultWindow.class));

        FloatWindowController.getInstance().showResult(file);
        WindowTestSupport.window(RecorderResultWindow.class).findViewById(R.id.layout_delete).performClick();
        assertEquals("Delete", nextActivity(RecorderResultActivity.class).getStringExtra("operation"));

        FloatWindowController.getInstance().showResult(file);
        // Left alone, the window must remove itself within 3500 ms of idling.
        WindowTestSupport.idle(3500);
        assertNull("it goes away by itself", WindowTestSupport.window(RecorderResultWindow.class));
    }

    @Test
    public void theScreenshotButtonTakesAScreenshotAndItsResultShowsInAWindow() {
        // Brings up the screenshot button window; clicking it requests ScreenRecordActivity with
        // request type 1.
        FloatWindowController.getInstance().setBottomButtonShown(true);
        WindowTestSupport.window(ScreenshotButtonWindow.class).performClick();
        assertEquals(1, nextActivity(ScreenRecordActivity.class).getIntExtra("key_request_type", -1));

        RecorderFile file = new RecorderFile();
        file.setPath("/sdcard/Screenshot/a.png");
        FloatWindowController.getInstance().showScreenShotAnimation(file);
        assertNotNull(WindowTestSupport.window(ScreenShotAnimationWindow.class));
        // After 600 ms the animation window must be gone and the result window shown. No activity
        // may start, because nextActivity already took the screenshot request.
        WindowTestSupport.idle(600);
        assertNull(WindowTestSupport.window(ScreenShotAnimationWindow.class));
        assertNotNull("the result shows in its window", WindowTestSupport.window(RecorderResultWindow.class));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theCameraBubbleOpensSwitchesChangesShapeAndCloses() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers two cameras, id 0 facing back and id 1 facing front, so a switch has another
        // camera to open.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        FloatWindowController.getInstance().setCameraPreviewEnabled(true);
        FloatCameraPreWindow bubble = WindowTestSupport.window(FloatCameraPreWindow.class);
        CameraTextureView cameraView = bubble.findViewById(R.id.camera_view);
        // The surface listener is called directly with a 300x300 texture; this is what makes the
        // view open a camera through its proxy.
        cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 300, 300);
        Camera opened = cameraView.getCameraProxy().getCamera();
        assertNotNull("the camera is open", opened);
        int cameraId = AppSettings.getInstance().getCameraId();

        bubble.findViewById(R.id.camera_switch).performClick();
        // With ids 0 and 1, cameraId ^ 1 gives the other id: 0 becomes 1 and 1 becomes 0.
        assertEquals(cameraId ^ 1, AppSettings.getInstance().getCameraId());
        assertNotNull(cameraView.getCameraProxy().getCamera());
        // A different Camera object shows the first one was replaced, not kept.
        assertNotEquals("the other camera is opened", opened, cameraView.getCameraProxy().getCamera());

        boolean round = bubble.getRoundCameraEnable();
        bubble.findViewById(R.id.camera_shape).performClick();
        assertNotEquals(round, bubble.getRoundCameraEnable());

        // Close must remove the bubble and turn camera display off in the settings.
        bubble.findViewById(R.id.camera_close).performClick();
        assertNull(WindowTestSupport.window(FloatCameraPreWindow.class));
        assertFalse(AppSettings.getInstance().isCameraShow());
    }

    @Test
    public void draggingTheBallOntoTheCloseTargetRemovesIt() {
        FloatWindowController.getInstance().showButtons();
        MenuButtonWindow ball = WindowTestSupport.window(MenuButtonWindow.class);
        int ballX = ball.getParams().x;
        int ballY = ball.getParams().y;
        // Touches use the same coordinates as the layout params, starting 10 px in from the ball's
        // saved position.
        float startX = ball.getParams().x + 10;
        float startY = ball.getParams().y + 10;
        touch(ball, MotionEvent.ACTION_DOWN, startX, startY);
        // The close target comes up from below the screen a step with each move of the drag.
        for (int i = 0; i < 10; i++) {
            touch(ball, MotionEvent.ACTION_MOVE, startX + 150, startY + 150);
        }
        // The close target is found as a ScreenShotButtonView window once the moves have brought
        // it up.
        ScreenShotButtonView target = WindowTestSupport.window(ScreenShotButtonView.class);
        // The finger is shifted by the target's offset from the ball. If the ball is at x 0 and
        // the target at x 490, the finger goes from 10 to 500, moving the ball 490 onto the
        // target.
        float targetX = startX + target.getParams().x - ballX;
        float targetY = startY + target.getParams().y - ballY;
        touch(ball, MotionEvent.ACTION_MOVE, targetX, targetY);
        // Releasing over the target must remove the ball and switch the float ball setting off.
        touch(ball, MotionEvent.ACTION_UP, targetX, targetY);

        assertNull(WindowTestSupport.window(MenuButtonWindow.class));
        assertFalse(AppSettings.getInstance().isRecordFloatBallEnabled());
    }
}
