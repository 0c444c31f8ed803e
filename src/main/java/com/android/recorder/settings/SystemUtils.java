/*
 * Assorted Android helpers used across the recorder: package lookup, status and navigation bar
 * handling, storage and audio checks, URI and path conversion, time and color formatting, tab
 * theming and app exit. Most methods are independent and keep no state. The exceptions are
 * setWindowInsetsListener, which installs a decor-view listener that keeps reporting nav-bar
 * visibility, and exitApp, which registers an activity-count listener that later ends the process.
 * Tab colors flow from setThemeTabColors through setTabColorPair to applyTabColors.
 */
package com.android.recorder.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.ColorInt;
import androidx.core.content.FileProvider;

import com.android.recorder.MyApplication;
import com.android.recorder.activity.BaseActivity;
import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.service.RecordService;
import com.google.android.material.tabs.TabLayout;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;
import com.lb.library.StateSets;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tool.video.screen.recorder.R;

public class SystemUtils {

    /**
     * 判断指定应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {


        // Null or empty names are rejected before the installed-package list is fetched.
        if (null == packageName || packageName.isEmpty()) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);    //获取所有已安装程序的包信息
        if (null == pinfo || pinfo.isEmpty()) {
            return false;
        }

        // Linear scan over every installed package; a match on packageName returns true
        // immediately.
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo pInfo = pinfo.get(i);
            if (packageName.equals(pInfo.packageName)) {
                return true;
            }
        }

        return false;
    }





    public static void collapseStatusBar(Context context) {
        // Not attempted on Android 12 (S) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse = statusBarService.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarService);
        } catch (Exception ex) {

        }
    }


    /**
     * Callback for setWindowInsetsListener; visible is the nav-bar guess made from the bottom
     * inset.
     */
    public static interface NavBarVisibilityListener {
        void onNavBarVisibilityChanged(boolean visible);
    }


    /**
     * 获取ActionBar高度
     * Get action bar height
     *
     * @param context Context
     * @return float
     */
    public static float getActionBarHeight(Context context) {
        int[] attrs = new int[]{android.R.attr.actionBarSize};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        // Falls back to 0 when the theme does not define actionBarSize; recycle is required after
        // reading a TypedArray.
        float actionbarSize = typedArray.getDimension(0, 0);
        typedArray.recycle();
        return actionbarSize;
    }


    /**
     * 获取外部存储的可用空间
     * -2: 检测中, -1: 未挂载, -3: 获取失败
     */
    public static long getExternalAvailableSpace() {
        // Return codes: -2 while the media is being checked, -1 when it is not mounted, -3 when
        // StatFs throws; otherwise free bytes.
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(storageState)) {
            return -2L;
        }
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            return -1L;
        }

        long availableSpare = -3L;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Before API 18 the long getters are not called, so the result stays -3 there as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableSpare = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            }
        } catch (Exception ignored) {
        }

        return availableSpare;
    }


    /**
     * 根据view获取context，所属activity已销毁时返回null
     */
    public static Context getActivityContext(View view) {
        Context context = view.getContext();
        // Only a destroyed BaseActivity yields null; other contexts, including activities that are
        // not BaseActivity, are returned as they are.
        return (context instanceof BaseActivity && ((BaseActivity) context).isDestroyed()) ? null : context;
    }


    public static int getMp3IconRes(int type) {
        // Types 0 to 5 pick one of six icons; any other value, negatives included, gets the
        // generic audio icon.
        switch (type) {
            case 0:
                return R.drawable.ic_mp3_1;
            case 1:
                return R.drawable.ic_mp3_2;
            case 2:
                return R.drawable.ic_mp3_3;
            case 3:
                return R.drawable.ic_mp3_4;
            case 4:
                return R.drawable.ic_mp3_5;
            case 5:
                return R.drawable.ic_mp3_6;
            default:
                return R.drawable.ic_audio_file;
        }
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework's navigation_bar_height dimension by name and returns it in
        // pixels.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }


    public static String getFilePathFromUri(Context context, Uri data) {
        String filePath = null;
        Cursor cursor = null;
        try {
            // file: URIs return their path directly; other URIs are queried and the DATA column of
            // the first row is read. Any exception leaves the result null, and the cursor is
            // closed in finally.
            if (ContentResolver.SCHEME_FILE.equals(data.getScheme())) {
                filePath = data.getPath();
            } else {
                cursor = context.getContentResolver().query(data, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > 0) {
                        filePath = cursor.getString(index);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }


    public static String formatDuration(long seconds) {
        String duration;
        int minute = 0;
        int second = 0;
        // Formats as mm:ss with minutes uncapped: 125 gives 02:05, 45 gives 00:45, and 3725 gives
        // 62:05.
        if (seconds >= 60L) {
            minute = (int) (seconds / 60L);
            second = (int) (seconds % 60);
        } else {
            second = (int) seconds;
        }
        if (minute < 10) {
            duration = "0" + minute;
        } else {
            duration = String.valueOf(minute);
        }
        if (second < 10) {
            duration = duration + ":0" + second;
        } else {
            duration = duration + ":" + second;
        }
        return duration;
    }


    public static void setWindowInsetsListener(final Activity activity, final NavBarVisibilityListener listener) {
        if (activity == null) {
            return;
        }
        // The nav height is read once, when the listener is installed, and reused for every insets
        // pass.
        final int navHeight = getNavigationBarHeight(activity);
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int bottom = 0;
                boolean hasNav = false;
                if (insets != null) {
                    bottom = insets.getSystemWindowInsetBottom();
                    // A bottom inset within 20% of the nav height counts as a visible nav bar:
                    // with navHeight 126 the tolerance is 25.2, so 126 gives true and 0 gives
                    // false.
                    hasNav = Math.abs(bottom - navHeight) < navHeight * 0.2f;
                }
                // Insets taller than the nav bar are not reported at all: with navHeight 126, a
                // bottom of 500 calls no listener. Insets are passed on unchanged.
                if (listener != null && bottom <= navHeight) {
                    listener.onNavBarVisibilityChanged(hasNav);
                }
                return insets;
            }
        });
    }


    /**
     * 是否为白色或浅灰色
     */
    public static boolean isValidColor(int color) {
        // Matches opaque white (-1 is 0xFFFFFFFF) plus three exact light-grey values; any other
        // shade, however close, returns false.
        int white = -1;
        int dark = 0xFFfafafa;
        return color == white || color == dark || color == 0xffe8e8e8 || color == 0xffd9d9d9;
    }

    public static void exitApp(Context context) {
        // The listener is registered before the service is stopped and the cache cleared, and it
        // calls System.exit only once both the created and started activity counts are zero; until
        // then the process keeps running.
        AppContext.getInstance().addActivityCountListener(new AppContext.ActivityCountListener() {

            @Override
            public void onActivityCountChanged(AppContext.ActivityCount data) {

                if (data.getCreatedCount() == 0 && data.getStartedCount() == 0) {
                    System.exit(0);
                }
            }
        });

        RecordService.stopRecordService();

        MyApplication.clearLibraryCache();
    }


    /**
     * 判断字符串是否包含特殊字符
     */
    public static boolean hasSpecialChars(String string) {
        // The class holds ASCII and full-width punctuation, and find returns true on the first
        // single match anywhere; letters, digits, spaces, ASCII parentheses, hyphens and
        // underscores are not in it.
        Pattern regex = Pattern.compile("[`~!@#$%^&*+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
        Matcher matcher = regex.matcher(string);
        return matcher.find();
    }

    public static void playAudio(Activity activity, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The audio URI comes from MediaStoreHelper by path; NEW_TASK and, from API 24, the read
        // and write grants let the receiving player open it.
        Uri uri = MediaStoreHelper.getInstance().findAudioUri(activity, path);
        LogUtil.debug("RecorderLog", "音频播放 uri = " + uri);
        intent.setDataAndType(uri, "audio/mp3");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }


    public static void setThemeTabColors(TabLayout layout) {
        int themeColor = layout.getContext().getResources().getColor(R.color.theme_color);
        int textColor = layout.getContext().getResources().getColor(R.color.main_bottom_text_color);
        setTabColorPair(layout, themeColor, textColor);
    }

    public static void setTabColorPair(TabLayout layout, @ColorInt int selectedTabColor, @ColorInt int unselectedTabColor) {
        // Order matters: ColorStateList takes the first matching state, so SELECTED must come
        // before the DEFAULT catch-all.
        int[][] state = new int[][]{StateSets.SELECTED, StateSets.DEFAULT};
        int[] colors = new int[]{selectedTabColor, unselectedTabColor};
        applyTabColors(layout, selectedTabColor, new ColorStateList(state, colors));
    }


    public static void applyTabColors(TabLayout layout, @ColorInt int selectedTabColor, ColorStateList colorList) {
        // A null layout is ignored; the same list tints both tab icons and tab text.
        if (layout != null) {
            layout.setSelectedTabIndicatorColor(selectedTabColor);
            layout.setTabIconTint(colorList);
            layout.setTabTextColors(colorList);
        }
    }


    /**
     * 获得文件uri地址
     */
    public static Uri getFileUri(Context context, String path) {
        Uri uri = null;
        // From API 24 a content URI is built through FileProvider with the authority from
        // file_provider_authorities; older levels parse the raw path, giving a URI without a
        // scheme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(path);
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
        } else {
            uri = Uri.parse(path);
        }
        return uri;
    }


    /**
     * 判断是否能够录制声音
     */
    public static boolean canRecordAudio() {
        boolean result = true;


        // Opens the microphone at 44100 Hz mono with a 44100-byte buffer as a live probe.
        int sampleRate = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioEncode = AudioFormat.ENCODING_DEFAULT;
        int buffersize = 44100;
        AudioRecord audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioEncode, buffersize);
        try {
            // A recorder that is not stopped right after creation counts as failure, but the start
            // attempt below still runs.
            if (audioRecorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                result = false;
            }
            audioRecorder.startRecording();
            // If recording did not actually start the result is false; any exception returns false
            // directly, and the finally block releases the recorder on every path.
            if (audioRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecorder.stop();
                result = false;
            }
            audioRecorder.stop();
        } catch (Exception e) {
            return false;
        } finally {
            audioRecorder.release();
        }


        return result;
    }


}
