/*
 * Exercises the screen shown after a recording ends, using a real empty file registered as a
 * 5-second video. The open helper builds the activity and advances the main looper by 300 ms, so
 * the delayed popup or dialog is showing before the test inspects it. One test plays the recording
 * from the popup. The other starts with a delete operation and confirms it through the shared
 * GalleryActivityTest.button helper. AppSettings is initialised and background work runs inline
 * for every test.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.AppSettings;
import com.lb.library.thread.BackgroundExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.storage.StoreTestSupport;
import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderResultActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        // AppSettings holds preferences for the whole run, so it is pointed at the fresh
        // application before any activity reads it.
        AppSettings.getInstance().initPreferences(app);
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    private RecorderFile recording(String name) throws Exception {
        // Placed in the app's external files directory so the DAO record points at a file that
        // exists; the content is never read.
        File f = new File(app.getExternalFilesDir(null), name);
        f.createNewFile();
        RecorderFile file = new RecorderFile();
        file.setPath(f.getAbsolutePath());
        file.setTitle(name);
        file.setMimeType("video/mp4");
        file.setLastModified(System.currentTimeMillis());
        file.setDuration(5000);
        RecorderFileDao.getInstance().insertVideo(file);
        return file;
    }

    private RecorderResultActivity open(Intent intent) {
        RecorderResultActivity activity = Robolectric.buildActivity(RecorderResultActivity.class, intent).setup().get();
        // Idling for a fixed 300 ms, rather than only idle, also runs messages posted with a
        // delay, which is how the popup becomes visible here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    @Test
    public void popupAfterARecordingPlaysIt() throws Exception {
        RecorderFile file = recording("rec.mp4");
        RecorderResultActivity.start(app, 0, file.getPath(), false);
        RecorderResultActivity activity = open(shadowOf(app).getNextStartedActivity());

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals(app.getString(R.string.save_video), ((TextView) content.findViewById(R.id.save_title)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.play).getVisibility());

        // Play must open the video player with the recording first in KeyFiles and the home select
        // type, and must finish this screen.
        content.findViewById(R.id.play).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        ArrayList<RecorderFile> files = player.getParcelableArrayListExtra("KeyFiles");
        assertEquals(file.getPath(), files.get(0).getPath());
        assertEquals("home", player.getStringExtra("select_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteOperationRemovesTheRecordingAfterConfirming() throws Exception {
        RecorderFile file = recording("gone.mp4");
        // The Delete operation skips the popup and asks for confirmation straight away; the record
        // disappears only after the delete button is pressed and the looper idles.
        RecorderResultActivity.startWithOperation(app, 0, file.getPath(), false, "Delete");
        RecorderResultActivity activity = open(shadowOf(app).getNextStartedActivity());

        GalleryActivityTest.button(ShadowDialog.getLatestDialog(), app.getString(R.string.delete)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(RecorderFileDao.getInstance().findVideoByPath(file.getPath()));
        assertTrue(activity.isFinishing());
    }
}
