/*
 * Shows a full-screen overlay in which the user adjusts a region on a RegionView and then cancels
 * or confirms. Confirming copies the view's four cropped values into RecordManager and opens the
 * recording screen; both buttons call FloatWindowController.removeSensor. The caller supplies the
 * WindowManager to addView and removeView, and each one checks whether the root view already has a
 * parent.
 */
package com.android.recorder.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.view.RegionView;
import com.lb.library.AppContext;

import tool.video.screen.recorder.R;

public class RegionSelectWindow implements View.OnClickListener {
    private final View rootView;
    private final WindowManager.LayoutParams layoutParams;
    private final RegionView regionView;
    private final View describeView;
    private final View bottomSpace;

    @SuppressLint("InflateParams")
    public RegionSelectWindow() {
        this.layoutParams = createLayoutParams();
        // Inflated with the application context and no parent, so the layout's root parameters are
        // dropped and the window parameters decide the size.
        this.rootView = LayoutInflater.from(getAppContext()).inflate(R.layout.window_region, null);
        // Requests immersive mode with hidden navigation and lays content out behind the system
        // bars, so the region can cover the whole display.
        this.rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.rootView.findViewById(R.id.cancel).setOnClickListener(this);
        this.rootView.findViewById(R.id.confirm).setOnClickListener(this);
        this.regionView = this.rootView.findViewById(R.id.region_view);
        this.regionView.setOnRegionSizeChangeListener(new RegionView.OnRegionSizeChangeListener() {
            @Override
            public void onRegionSizeChanged() {
                // The field is read when the callback runs, after the constructor has assigned it.
                // INVISIBLE rather than GONE keeps the hint's space, so other views do not shift
                // once the region is first resized.
                describeView.setVisibility(View.INVISIBLE);
            }
        });
        this.describeView = this.rootView.findViewById(R.id.describe);
        this.bottomSpace = rootView.findViewById(R.id.bottom_space);
        updateBottomSpace();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Not-touch-modal with watch-outside-touch passes touches outside the window to windows
        // behind it and reports them as outside events. Layout-in-screen, no-limits and
        // inset-decor let the window extend over the system bar areas.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Application-overlay type from Android O, the phone type before it.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // From Android P the window may also draw into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams;
    }

    /**
     * Removes only while the root view is attached, so an extra call does nothing.
     */
    public void removeView(WindowManager windowManager) {
        if (this.rootView != null && this.rootView.getParent() != null) {
            windowManager.removeViewImmediate(this.rootView);
        }
    }

    public Context getAppContext() {
        return AppContext.getInstance().getContext();
    }

    /**
     * Reads the current configuration on each call, so calling it after a rotation shows the
     * bottom spacer only in portrait and removes it from layout otherwise.
     */
    public void updateBottomSpace() {
        Configuration configuration = rootView.getContext().getResources().getConfiguration();
        int orientation = configuration.orientation;
        bottomSpace.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
    }

    public void addView(WindowManager windowManager) {
        if (this.rootView != null && this.rootView.getParent() == null) {
            windowManager.addView(this.rootView, this.layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            FloatWindowController.getInstance().removeSensor();
        } else if (id == R.id.confirm) {
            FloatWindowController.getInstance().removeSensor();
            // The region's four cropped values are set on RecordManager before the recording
            // screen is started with type 0.
            RecordManager.getInstance().setPointX(this.regionView.getTopCropped());
            RecordManager.getInstance().setPointY(this.regionView.getBottomCropped());
            RecordManager.getInstance().setScaleX(this.regionView.getLeftCropped());
            RecordManager.getInstance().setScaleY(this.regionView.getRightCropped());
            ScreenRecordActivity.startByType(getAppContext(), 0);
        }
    }
}
