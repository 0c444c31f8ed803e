package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.manager.params.ShareParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Executor;

import app.res.ResourceIds;

import static com.android.recorder.fragment.ToolsTabSupport.idle;
import static com.android.recorder.fragment.ToolsTabSupport.openPicker;
import static com.android.recorder.fragment.ToolsTabSupport.pickFirst;

import com.android.recorder.fragment.ToolsTabSupport;

/** The photo tools' jobs as a user does them, from the main screen's tools tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoToolJobsTest {
    private final Executor original = BackgroundExecutor.getExecutor();

    @Before
    public void setUp() {
        BackgroundExecutor.setExecutor(Runnable::run);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    @Test
    public void anEditedPhotoSavedOpensTheShareScreenOnIt() throws Exception {
        PhotoSelectActivity picker = openPicker(ToolsTabSupport.PHOTO_EDIT);
        pickFirst(picker);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        idle();
        editor.findViewById(ResourceIds.editor_tool_crop).performClick();
        idle();
        editor.findViewById(ResourceIds.btn_rotate).performClick();
        idle();
        editor.findViewById(ResourceIds.btn_confirm).performClick();
        idle();
        editor.findViewById(ResourceIds.editor_save).performClick();
        idle();

        assertTrue(editor.isFinishing());
        Intent intent = shadowOf(editor).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        String saved = intent.<ShareParams>getParcelableExtra(ShareParams.EXTRA_PARAMS).getPaths().get(0);
        // The photo as edited: 80x60 turned a quarter.
        assertEquals(60, BitmapFactory.decodeFile(saved).getWidth());
        share.findViewById(ResourceIds.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertNotNull(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
