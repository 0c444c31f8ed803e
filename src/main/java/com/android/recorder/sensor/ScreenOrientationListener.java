/*
 * Snaps raw sensor degrees to 0, 90, 180 or 270 and logs the result, ignoring readings that fall
 * between those positions.
 */
package com.android.recorder.sensor;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

/**
 * <pre>
 *     desc  : 检测屏幕方向传感器，输出当前屏幕方向
 * </pre>
 */
public class ScreenOrientationListener extends OrientationEventListener {

    public ScreenOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int newOrientation;
        // Readings from 10 to 350 count only when strictly within 10 degrees of 90, 180 or 270: 85
        // gives 90, while 45 is ignored, and so are exactly 10 and 350. Readings below 10 or above
        // 350, such as 355, count as 0.
        if (orientation <= 350 && orientation >= 10) {
            if (orientation > 80 && orientation < 100) {
                newOrientation = 90;
            } else if (orientation > 170 && orientation < 190) {
                newOrientation = 180;
            } else if (orientation > 260 && orientation < 280) {
                newOrientation = 270;
            } else {
                //不在任何方向的范围内，忽略
                return;
            }
        } else {
            //接近0度
            newOrientation = 0;
        }
        Log.d("sksks", "orientation: " + (newOrientation));
    }
}
