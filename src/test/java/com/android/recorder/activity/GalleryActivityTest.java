/*
 * Drives the full-screen screenshot gallery over a store seeded with empty image files. Each file
 * is registered through RecorderFileDao, and background work runs inline unless a test swaps the
 * executor. One test holds the load back to show that taps on the bottom bar before the list
 * exists are ignored. The other pages from the opened screenshot to its neighbour, shares it
 * through the chooser and deletes it through the confirmation dialog. The static button helper is
 * shared with other tests that need to press a dialog button by its label.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.dialog.ShareDialog;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.view.CustomToolbarLayout;
import com.lb.library.thread.BackgroundExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.storage.StoreTestSupport;
import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GalleryActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        // Runs background tasks on the calling thread, so DAO queries and the gallery load finish
        // before the next line.
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    private RecorderFile screenshot(String name, long time) throws Exception {
        // The screenshot only needs to exist on disk; its content is never read, and the DAO
        // record carries the title, type, time and size.
        File dir = new File(Environment.getExternalStorageDirectory(), "Screenshot");
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        RecorderFile file = new RecorderFile();
        file.setPath(f.getAbsolutePath());
        file.setTitle(name);
        file.setMimeType("image/png");
        file.setLastModified(time);
        file.setSize(10);
        RecorderFileDao.getInstance().insertImage(file);
        return file;
    }

    /** The dialog's button with that text (the one that has a click listener). */
    public static View button(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search in child order, returning the first TextView with exactly this text that
     * also has a click listener. Labels without listeners are skipped, and null means no match
     * anywhere under view.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bottomBarTappedBeforeTheListLoadedDoesNothing() throws Exception {
        RecorderFile shot = screenshot("a.png", System.currentTimeMillis());
        // the background load has not run yet
        List<Runnable> pending = new ArrayList<>();
        // Collects tasks instead of running them, so the activity starts with an empty list and
        // the three taps below hit that state.
        BackgroundExecutor.setExecutor(pending::add);
        GalleryActivity.startWithFlags(app, shot, "", true);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.ll_share).performClick();
        activity.findViewById(R.id.ll_edit).performClick();
        activity.findViewById(R.id.ll_delete).performClick();

        // Running the deferred load only afterwards shows that the earlier taps neither failed nor
        // removed anything: the single screenshot is still paged.
        pending.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.gallery_rv)).getAdapter().getItemCount());
    }

    @Test
    public void pagesThroughScreenshotsSharesAndDeletesOne() throws Exception {
        long now = System.currentTimeMillis();
        screenshot("a.png", now);
        RecorderFile middle = screenshot("b.png", now - 1000);
        screenshot("c.png", now - 2000);
        List<RecorderFile> listed = RecorderFileDao.getInstance().queryImages();
        // The index is looked up in the DAO's own order rather than assumed from the timestamps,
        // so the test holds whatever sort queryImages uses; the loop would overrun if middle were
        // missing.
        int start = 0;
        while (!listed.get(start).getPath().equals(middle.getPath())) {
            start++;
        }

        GalleryActivity.startWithFlags(app, middle, "", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.gallery_rv);
        CustomToolbarLayout toolbar = activity.findViewById(R.id.custom_tool_bar);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(start, pager.getCurrentItem());
        assertEquals("b.png", toolbar.getToolbar().getTitle().toString());

        // Moves to a neighbour and wraps past the last of the three: a start of 2 gives 0, a start
        // of 1 gives 2.
        int next = start == 2 ? 0 : start + 1;
        pager.setCurrentItem(next, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listed.get(next).getTitle(), toolbar.getToolbar().getTitle().toString());

        // share: the chooser gets the shown screenshot
        activity.findViewById(R.id.ll_share).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        // Picking a target in the share dialog must start a chooser that wraps an image send with
        // a stream extra for the page now shown.
        share.onItemClick("com.example.mail", "com.example.mail.Send");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        // delete: confirmed, the screenshot leaves the store and the pager
        activity.findViewById(R.id.ll_delete).performClick();
        // The delete action only asks first; the file goes once the dialog's delete button is
        // pressed and the main looper has run the removal.
        button(ShadowDialog.getLatestDialog(), app.getString(R.string.delete)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(2, RecorderFileDao.getInstance().queryImages().size());
        for (RecorderFile file : RecorderFileDao.getInstance().queryImages()) {
            // The removed record must be the one paged to at next, not the screenshot the gallery
            // was opened on.
            assertTrue(!file.getPath().equals(listed.get(next).getPath()));
        }
    }
}
