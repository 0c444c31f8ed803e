/*
 * Sizes and configures the video player screen. applyVideoSize asks getVideoSize for a target
 * size, which picks one of the ScreenUtils fitting rules by scale type, and writes it into the
 * container's ConstraintLayout params. applyFullScreen and setOrientation drive the system bars
 * through SystemUiUtils and the rotation through the activity.
 */
package com.android.recorder.settings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.recorder.activity.VideoPlayActivity;
import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.LogUtil;

public class VideoPlayUtils {


    public static float[] getVideoSize(final Activity activity,final RecorderFile recorder, int scaleType) {
        float[] size = null;
        int width = recorder.getWidth();
        int height = recorder.getHeight();
        LogUtil.debug("RecorderLog", "mScaleType = " + scaleType + " width = " + width + " height = " + height);
        // A zero width or height gives null, so callers leave the layout untouched; this also
        // keeps ScreenUtils from dividing by zero.
        if (width != 0 && height != 0) {
            float ratio = (float) width / (float) height;
            // 1 stretches to the full screen, 2 keeps native size unless too big, 3 to 5 use fixed
            // 2:1, 16:9 and 4:3 boxes, 6 uses the orientation width and 7 the full height;
            // anything else, 0 included, fits the video's own ratio.
            switch (scaleType) {
                case 1:
                    size = ScreenUtils.getScreenSizeFloat(activity);
                    break;
                case 2:
                    size = ScreenUtils.getFittedImageSize(activity, width, height);
                    break;
                case 3:
                    size = ScreenUtils.getSize2x1(activity, ratio);
                    break;
                case 4:
                    size = ScreenUtils.getSize16x9(activity, ratio);
                    break;
                case 5:
                    size = ScreenUtils.getSize4x3(activity, ratio);
                    break;
                case 6:
                    size = ScreenUtils.getOrientationSize(activity, ratio);
                    break;
                case 7:
                    size = ScreenUtils.getSizeByHeight(activity, ratio);
                    break;
                default:
                    size = ScreenUtils.getSizeByRatio(activity, ratio);
                    break;
            }
            return size;
        } else {
            return null;
        }
    }


    public static void applyFullScreen(Activity activity,boolean fullscreen){
        // All three flags are set or cleared together, so one call enters or leaves immersive full
        // screen; the sticky flag is skipped below KitKat.
        SystemUiUtils.setFullscreen(activity, fullscreen);
        SystemUiUtils.setHideNavigation(activity, fullscreen);
        SystemUiUtils.setImmersiveSticky(activity, fullscreen);
    }


    public static void setOrientation(VideoPlayActivity videoPlayActivity,boolean isRequestLandscape) {
        // Locks the activity to landscape or portrait until another orientation is requested.
        videoPlayActivity.setRequestedOrientation(isRequestLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * 微调视频比例大小
     */
    public static void applyVideoSize(final VideoPlayActivity videoPlayActivity, final RecorderFile mVideoData, View container, int mScaleType) {
        // A null container is ignored, as is a video with no known size.
        if (container == null) {
            return;
        }

        float[] size = VideoPlayUtils.getVideoSize(videoPlayActivity, mVideoData, mScaleType);
        if (size != null) {
            if (LogUtil.debugEnabled) {
                LogUtil.debug("RecorderLog", "size[0] = " + size[0] + " size[1] = " + size[1]);
            }
            // The container must sit in a ConstraintLayout or this cast fails; sizes are
            // truncated, so 607.5 becomes 607.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) container.getLayoutParams();
            layoutParams.width = (int) (size[0]);
            layoutParams.height = (int) (size[1]);
            container.setLayoutParams(layoutParams);
        }
    }

}
