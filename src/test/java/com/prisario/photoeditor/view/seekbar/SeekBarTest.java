/*
 * Checks a SeekBar laid out at a fixed 232 x 40 px: a touch drag maps x positions onto progress
 * 0..100, setProgress from code clamps out-of-range values, and a disabled bar ignores touches. A
 * recording listener turns every callback into a string, so each test compares a whole call
 * sequence at once.
 */
package com.prisario.photoeditor.view.seekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeekBarTest {
    private SeekBar seekBar;
    /**
     * Callback log in arrival order: progress changes are written as "<progress> user" or
     * "<progress> code" after the fromUser flag, and tracking as "start" and "stop".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        seekBar = new SeekBar(app);
        parent.addView(seekBar);
        // Exact specs fix the width at 232 px, the size that the track arithmetic in the tests is
        // worked out for.
        seekBar.measure(View.MeasureSpec.makeMeasureSpec(232, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        seekBar.layout(0, 0, 232, 40);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                calls.add(progress + (fromUser ? " user" : " code"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                calls.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                calls.add("stop");
            }
        });
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at y = 20, the vertical middle of the 40 px bar. It goes straight
        // to onTouchEvent, and recycle returns it to the pool once it has been handled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 20, 0);
        seekBar.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragSetsProgressAlongTheTrackAndReportsTheUser() {
        // The thumb radius (8 px at density 1) is kept free at both ends: the track is 8..224.
        touch(MotionEvent.ACTION_DOWN, 62);
        // The down at 62 gives (62 - 8) / 216 = 25 %. This move lands at 400, past the track end
        // at 224, and clamps to 100.
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);

        assertEquals(100, seekBar.getProgress());
        // Tracking starts before the first progress report and stops only on the up; both drag
        // reports carry fromUser true.
        assertEquals("[start, 25 user, 100 user, stop]", calls.toString());
    }

    @Test
    public void codeChangesAreClampedAndADisabledBarIgnoresTouches() {
        // 150 clamps to 100 and -3 clamps to 0, and both changes are reported with fromUser false.
        seekBar.setProgress(150);
        seekBar.setProgress(-3);
        assertEquals("[100 code, 0 code]", calls.toString());

        seekBar.setEnabled(false);
        // On an enabled bar x = 116 is the track middle, (116 - 8) / 216 = 50 %, so a progress
        // still at 0 shows that the touch was dropped.
        touch(MotionEvent.ACTION_DOWN, 116);
        assertEquals(0, seekBar.getProgress());
        assertFalse(seekBar.isEnabled());
    }
}
