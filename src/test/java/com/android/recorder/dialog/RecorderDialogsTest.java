/*
 * Exercises three of the recorder's dialogs against real AppSettings preferences. RenameDialog's
 * rename button must track whether the typed name is acceptable. RecordModeDialog must store and
 * report a newly chosen mode, and CountdownPopup must store the tapped row. Each test gets a fresh
 * activity and settings bound to it in setUp, and tearDown closes every dialog still open so none
 * carries into the next test.
 */
package com.android.recorder.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.AppSettings;
import com.lb.library.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

/** The recorder's small dialogs: what each writes and when it refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderDialogsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        AppContext.getInstance().init(activity.getApplication());
        // AppSettings is a singleton that outlives a single test; clearing its preferences field
        // before initPreferences makes each test read and write the preferences of its own
        // application.
        Field field = AppSettings.class.getDeclaredField("preferences");
        field.setAccessible(true);
        field.set(AppSettings.getInstance(), null);
        AppSettings.getInstance().initPreferences(activity.getApplication());
    }

    @After
    public void tearDown() {
        // dismissAll is static, so dialogs that a failing test left open are closed as well.
        BaseDialog.dismissAll();
    }

    @Test
    public void renameIsOfferedOnlyForANewNameThatIsFree() throws Exception {
        // Both files are real and empty: a.mp4 is the one offered for renaming, and taken.mp4
        // makes "taken" a name already used in the same folder.
        File dir = activity.getExternalFilesDir(null);
        File video = new File(dir, "a.mp4");
        video.createNewFile();
        new File(dir, "taken.mp4").createNewFile();
        RecorderFile file = new RecorderFile();
        file.setPath(video.getPath());
        file.setTitle("a");
        file.setMimeType("video/mp4");
        RenameDialog rename = new RenameDialog(activity);
        rename.setRecorderFile(file);
        rename.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.rename_et);
        // Right after show, the field holds the file's current title, "a", so the button starts
        // out unclickable.
        assertFalse("the unchanged name", dialog.findViewById(R.id.rename_rename).isClickable());

        input.setText("");
        assertFalse("an empty name", dialog.findViewById(R.id.rename_rename).isClickable());
        input.setText("taken");
        assertFalse("a name another file has", dialog.findViewById(R.id.rename_rename).isClickable());
        input.setText("b");
        assertTrue(dialog.findViewById(R.id.rename_rename).isClickable());

        dialog.findViewById(R.id.rename_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel must leave the file on disk under its old name.
        assertTrue(video.exists());
    }

    @Test
    public void recordModeStoresTheOtherModeAndReportsIt() {
        // Mode 0 is stored first, so item_1 is the current mode and item_2 is the other one, which
        // is stored as 1.
        AppSettings.getInstance().setRecordingMode(0);
        List<Integer> results = new ArrayList<>();
        RecordModeDialog mode = new RecordModeDialog(activity);
        mode.setCallback(results::add);
        mode.show();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.item_1).performClick();
        assertTrue("the current mode changes nothing", results.isEmpty());
        dialog.findViewById(R.id.item_2).performClick();
        // idleFor rather than idle lets work that the tap posted with a delay run before the
        // stored mode and the dialog state are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(1, AppSettings.getInstance().getRecordingMode());
        assertEquals(1, (int) results.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void countdownStoresTheChosenRowAndCancelKeepsIt() {
        AppSettings.getInstance().setCountDown(0);
        CountdownPopup popup = new CountdownPopup(activity, 0);
        popup.show();
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Starting from 0, tapping ll_4 must store countdown 2 and close the popup.
        window.getContentView().findViewById(R.id.ll_4).performClick();
        assertEquals(2, AppSettings.getInstance().getCountDown());
        assertFalse(window.isShowing());

        popup.show();
        // The popup is shown again and cancel writes nothing, so the stored value is still 2.
        window.getContentView().findViewById(R.id.cancel).performClick();
        assertEquals(2, AppSettings.getInstance().getCountDown());
    }
}
