package com.prisario.photoeditor.view.draw;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.view.draw.pen.DefaultDrawPen;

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
public class DrawViewTest {
    private final Executor original = BackgroundExecutor.getExecutor();
    private DrawView drawView;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        BackgroundExecutor.setExecutor(Runnable::run);
        // Room for the undo snapshots: 100000 free blocks of 4 KB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        drawView = new DrawView(app, null);
        drawView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        drawView.layout(0, 0, 100, 100);
        // As the doodle panels set it up, with a 10 px pen at progress 50.
        drawView.setDrawConfigure(new DrawConfig().setMaxScale(4f).setMinScale(0.3f).setColor(Color.RED)
                .setPenOpacity(100).setMinPenWidth(5).setMaxPenWidth(15).setPenSize(50));
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        drawView.setOriginalBitmap(photo);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    private void stroke(float y) {
        float[][] points = {{5, y}, {50, y}, {95, y}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < points.length; i++) {
            touch(actions[i], points[i][0], points[i][1]);
        }
        touch(MotionEvent.ACTION_UP, 95, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        drawView.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void strokeIsDrawnInTheConfiguredColourAndUndone() {
        stroke(50);

        Bitmap drawn = drawView.exportBitmap();
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        assertEquals(Color.WHITE, drawn.getPixel(50, 20));

        drawView.setCacheFilePath(DrawHistory.getInstance().undo());
        assertEquals(Color.WHITE, drawView.exportBitmap().getPixel(50, 50));
    }

    @Test
    public void eraserClearsStrokesButNotThePhoto() {
        stroke(50);
        drawView.setPen(new DefaultDrawPen(RuntimeEnvironment.getApplication()));
        stroke(50);

        assertEquals(Color.WHITE, drawView.exportBitmap().getPixel(50, 50));
    }
}
