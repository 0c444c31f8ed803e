package com.prisario.photoeditor.view.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.view.cutout.pen.BrushPen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class CutoutViewTest {
    private final Executor original = BackgroundExecutor.getExecutor();
    private CutoutView cutoutView;
    private Bitmap photo;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        BackgroundExecutor.setExecutor(Runnable::run);
        // Room for the undo snapshots: 100000 free blocks of 4 KB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        CutoutHistory.getInstance().clear();
        cutoutView = new CutoutView(app, null);
        cutoutView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        cutoutView.layout(0, 0, 100, 100);
        // As CutoutFragment sets it up: at progress 50 the pen is 20 px wide, with hard edges.
        cutoutView.getConfigure().setMaxScale(4f).setMinScale(0.3f)
                .setMinPenSize(10).setMaxPenSize(30).setPenSizeProgress(50)
                .setMinHardness(0).setMaxHardness(0).setHardnessProgress(50);
        photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        cutoutView.setOriginalBitmap(photo);
        cutoutView.setPen(new BrushPen(app));
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        cutoutView.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void brushStrokeCutsThePhotoAndUndoBringsItBack() {
        touch(MotionEvent.ACTION_DOWN, 5, 50);
        touch(MotionEvent.ACTION_MOVE, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 95, 50);
        touch(MotionEvent.ACTION_UP, 95, 50);

        Bitmap cut = cutoutView.getResultBitmap();
        assertEquals(0, Color.alpha(cut.getPixel(50, 50)));
        assertEquals(Color.RED, cut.getPixel(50, 10));
        assertEquals(Color.RED, photo.getPixel(50, 50));

        assertNull(CutoutHistory.getInstance().undo());
        cutoutView.setCacheFilePath(null);
        assertSame(photo, cutoutView.getResultBitmap());

        cutoutView.setCacheFilePath(CutoutHistory.getInstance().redo());
        assertEquals(0, Color.alpha(cutoutView.getResultBitmap().getPixel(50, 50)));
    }

    @Test
    public void aTapWithoutMovingCutsNothing() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);

        assertSame(photo, cutoutView.getResultBitmap());
    }
}
