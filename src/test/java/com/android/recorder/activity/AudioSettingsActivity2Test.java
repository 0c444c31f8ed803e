/*
 * Opens AudioSettingsActivity2 from the Intent that ActivityLauncher2 starts, clicks every audio
 * source cell and drags both volume bars. Each change must land in AppSettings, and a second
 * instance of the screen must read the stored values back. Since AppSettings outlives the test,
 * tearDown returns the source and both volumes to their defaults.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.settings.ActivityLauncher2;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.view.VolumeProgress;
import com.lb.library.DimenUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingsActivity2Test {

    @After
    public void tearDown() {
        // AppSettings keeps its preferences for the whole run.
        AppSettings.getInstance().setAudioSource(0);
        AppSettings.getInstance().setMicrophoneVolume(100);
        AppSettings.getInstance().setInternalAudioVolume(100);
    }

    @Test
    public void eachSourceAndBothVolumesAreStoredForTheRecorder() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityLauncher2.startAudioSettings(app, true);
        // Robolectric records the started Intent instead of launching it, so the activity is built
        // from that Intent.
        Intent start = shadowOf(app).getNextStartedActivity();
        AudioSettingsActivity2 activity = Robolectric.buildActivity(AudioSettingsActivity2.class, start).setup().get();
        RecyclerView sources = activity.findViewById(R.id.recycler_view);

        int[] labels = {R.string.mute, R.string.microphone, R.string.internal_audio, R.string.internal_and_microphone};
        // Cell i holds source i: 0 mute, 1 microphone, 2 internal audio, 3 both, as the labels
        // array pairs them. In the order 1, 2, 3, 0, each click after the first differs from the
        // one before.
        for (int source : new int[]{1, 2, 3, 0}) {
            sources.getChildAt(source).performClick();
            assertEquals(source, AppSettings.getInstance().getAudioSource());
            assertEquals(labels[source], RecordSettings.getAudioSourceLabel());
        }

        // Selects both inputs, then idles the looper so queued UI work runs before either bar is
        // dragged.
        sources.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drag(activity.findViewById(R.id.microphone_volume_progress), 40);
        drag(activity.findViewById(R.id.internal_audio_volume_progress), 75);
        // Drags to 40 and 75 store 80 and 150: the stored volume is twice the bar position.
        assertEquals(80, AppSettings.getInstance().getMicrophoneVolume());
        assertEquals(150, AppSettings.getInstance().getInternalAudioVolume());
        assertEquals("80%", ((TextView) activity.findViewById(R.id.microphone_volume_value)).getText().toString());

        // A new screen reads the stored choice back.
        AudioSettingsActivity2 again = Robolectric.buildActivity(AudioSettingsActivity2.class).setup().get();
        assertEquals(3, ((AudioSettingsActivity2.GridSourceAdapter)
                ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter()).getSelectedIndex());
        assertEquals("150%", ((TextView) again.findViewById(R.id.internal_audio_volume_value)).getText().toString());
    }

    /**
     * Taps the bar at a share of its track. 30 dp are left at each end, so x = side + (width -
     * 2·side) · progress / 100, plus 0.5 px to land past the boundary. For example, a 400 px bar
     * with 60 px ends and progress 40 gives 60 + 280 · 0.4 + 0.5 = 172.5.
     */
    private static void drag(VolumeProgress bar, int progress) {
        int side = DimenUtils.dp2px(bar.getContext(), 30f);
        float x = side + (bar.getWidth() - 2 * side) * progress / 100f + 0.5f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
