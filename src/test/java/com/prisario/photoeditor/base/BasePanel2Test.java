/*
 * Checks the lifecycle of BasePanel2 through a small recording subclass that logs each hook it
 * overrides into a shared list, so the test can assert the order of calls. Attach is expected to
 * put the content view into the container and fire onShow and then onRefresh. The data load is
 * expected to be queued on the background executor, and its result reaches onDataLoaded only once
 * the main looper runs. Detach is expected to take the view out again. The global background
 * executor is swapped for a plain queue in the test and restored afterwards.
 */
package com.prisario.photoeditor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.lb.library.thread.BackgroundExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePanel2Test {
    /**
     * Captured when the test instance is built, before the test replaces it, so tearDown can put
     * the shared static executor back and later tests are not left with a queue that nobody
     * drains.
     */
    private final Executor original = BackgroundExecutor.getExecutor();

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    /** A panel loading a list the way the resource panels do. */
    private static class ListPanel extends BasePanel2 {
        final List<String> calls = new ArrayList<>();
        Object shown;

        ListPanel(AppCompatActivity activity) {
            super(activity);
            // The test checks that attach puts exactly this view into the container, so a bare
            // View is enough here.
            contentView = new View(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onShow() {
            calls.add("show");
        }

        @Override
        public void onRefresh() {
            calls.add("refresh");
        }

        @Override
        protected Object loadData(Object arg) {
            calls.add("load");
            return "groups";
        }

        @Override
        protected void onDataLoaded(Object arg, Object result) {
            calls.add("loaded");
            shown = result;
        }
    }

    @Test
    public void attachShowsTheContentAndLoadsItsDataOnTheMainThread() {
        final List<Runnable> background = new ArrayList<>();
        // Submitted tasks are only collected and never run by themselves, so the test decides when
        // the background load happens.
        BackgroundExecutor.setExecutor(background::add);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        ListPanel panel = new ListPanel(activity);

        panel.attach(container);
        assertSame(container, panel.getContentView().getParent());
        assertTrue(panel.isAttached());
        assertEquals("[show, refresh]", panel.calls.toString());

        // Runs the queued load by hand. shown stays null until the main looper is idled, which
        // proves the result is posted back to the main thread rather than delivered on the loading
        // thread.
        background.remove(0).run();
        assertNull(panel.shown);
        ShadowLooper.idleMainLooper();
        assertEquals("groups", panel.shown);
        assertEquals("[show, refresh, load, loaded]", panel.calls.toString());

        // The panel is expected not to consume the back press by default.
        assertFalse(panel.onBackPressed());
        panel.detach();
        assertEquals(0, container.getChildCount());
        assertFalse(panel.isAttached());
    }
}
