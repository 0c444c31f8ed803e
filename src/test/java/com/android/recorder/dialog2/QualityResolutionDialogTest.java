/*
 * Checks the two option pickers of dialog2. QualityDialog lists the labels it was given, starts
 * with the first one checked, and hands the tapped RadioButton to its listener. ResolutionDialog,
 * given sizes from largest to smallest, disables sizes above the selected index, checks the
 * selected one, and routes its cancel button through the same listener. In both tests the listener
 * records the view and dismisses the dialog itself, so the closed-dialog assertions depend on that
 * listener.
 */
package com.android.recorder.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QualityResolutionDialogTest {

    /**
     * This is an instance field, and JUnit creates a new instance for each test method, so each
     * test starts with an empty list.
     */
    private final List<View> clicks = new ArrayList<>();

    @Test
    public void qualityDialogReportsThePickedQualityAndCloses() {
        Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
        QualityDialog picker = new QualityDialog(activity, Arrays.asList("High", "Medium", "Low"));
        picker.setListener(view -> {
            clicks.add(view);
            picker.dismiss();
        });
        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.quality_group);
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        // Child order follows list order, so child 2 is "Low", the third label.
        assertEquals("Low", ((RadioButton) group.getChildAt(2)).getText().toString());

        group.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(group.getChildAt(2), clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resolutionDialogOffersOnlyTheSelectedSizeAndSmallerOnes() {
        Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
        List<String> labels = Arrays.asList("2160p", "1440p", "1080p", "720p", "640p", "540p", "480p", "360p", "240p");
        List<Integer> sizes = Arrays.asList(2160, 1440, 1080, 720, 640, 540, 480, 360, 240);
        ResolutionDialog picker = new ResolutionDialog(activity, sizes, labels);
        picker.setListener(view -> {
            clicks.add(view);
            picker.dismiss();
        });
        // Index 2 is 1080, so index 1 (1440) is larger and must be disabled, while 1080 itself
        // stays enabled and checked.
        picker.setSelectedIndex(2);
        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.ratio_group);
        assertFalse(group.getChildAt(1).isEnabled());
        assertTrue(group.getChildAt(2).isEnabled());
        assertTrue(((RadioButton) group.getChildAt(2)).isChecked());

        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The cancel click reaches the listener too, and is identified by the view's id.
        assertEquals(R.id.btn_cancel, clicks.get(0).getId());
        assertFalse(dialog.isShowing());
    }
}
