/*
 * Helpers around recorded files: media-scanner registration followed by the post-recording UI,
 * cache and extension paths, free-space lookup and collision-free file names. scanMediaFile hands
 * the path to the system scanner, and its callback feeds onMediaScanCompleted. That method records
 * the file with MediaStoreHelper, then posts to the main handler either the shake-to-stop float
 * window or the result screen. The static duplicateIndex is shared by every call to
 * getUniqueFileNameWithCounter.
 */
package com.android.recorder.settings;

import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import app.storage.StorageManager2;
import com.android.recorder.activity.RecorderResultActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;

import java.io.File;

public class FileUtils {
  /**
   * Suffix counter for getUniqueFileNameWithCounter; it grows during one chain of collisions and
   * goes back to 0 once a free name is found.
   */
  private static int duplicateIndex;




  public static void scanMediaFile(final Context context,
      final String videoPath, final boolean duplicate, final boolean isResult) {
    if (LogUtil.debugEnabled) {
      LogUtil.debug("RecorderLog", "MediaScannerConnection.scanFile videoPath = " + videoPath);
    }
    // The scan completes asynchronously; duplicate and isResult are only carried through to
    // onMediaScanCompleted.
    MediaScannerConnection.scanFile(context, new String[]{videoPath},
        null, new MediaScannerConnection.MediaScannerConnectionClient() {
          @Override
          public void onMediaScannerConnected() {
          }

          @Override
          public void onScanCompleted(String path, Uri uri) {
            onMediaScanCompleted(context, path, uri, duplicate, isResult);
          }
        });
  }

  public static String getCachePath(String child) {
    Application app = AppContext.getInstance().getApplication();
    File root = new File(
        Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/" + app
            .getPackageName() + "/cache/");
    // Returns the app folder under external storage when it exists or can be created; the child
    // folder itself is not created, only its path with a trailing slash.
    if (root.exists() || root.mkdirs()) {
      return root.getAbsolutePath() + "/" + child + "/";
    }
    // Fallback: getExternalCacheDir when it is non-null, otherwise the uncreated root path is
    // still used.
    try {
      File cacheDir = app.getExternalCacheDir();
      if (cacheDir != null) {
        root = cacheDir;
      }
    } catch (Exception e) {
      LogUtil.error("GiftUtils", e);
    }
    return root.getAbsolutePath() + "/" + child + "/";
  }


  public static String getFileExtension(String filePath) {
    if (filePath != null && filePath.length() > 0) {
      int lastIndexOf = filePath.lastIndexOf('.');
      // Needs a dot that is not the last character: a/b.mp4 gives mp4, while file. or a name with
      // no dot comes back unchanged, as do null and empty input.
      if (lastIndexOf > -1 && lastIndexOf < filePath.length() - 1) {
        return filePath.substring(lastIndexOf + 1);
      }
    }
    return filePath;
  }


  /**
   * 获取内存剩余大小 单位 B
   */
  public static long getAvailableMemory() {
    // Value returned when the StatFs lookup throws.
    long availableSize = 1000L;
    try {
      String file;
      // Measures whichever root StorageManager2 reports as current; free bytes are block size
      // times available blocks.
      if (StorageManager2.getInstance().isInternal()) {
        file = StorageManager2.getInstance().getInternalRoot();
      } else {
        file = StorageManager2.getInstance().getExternalRoot();
      }
      StatFs stat = new StatFs(file);
      long blockSize = stat.getBlockSizeLong();
      long availableBlocks = stat.getAvailableBlocksLong();
      availableSize = blockSize * availableBlocks;
      if (LogUtil.debugEnabled) {
        LogUtil.debug("RecorderLog", "内存剩余大小 = " + availableSize / 1024.0f / 1024.0f / 1024.0f + " GB");
      }
    } catch (Exception e) {
      LogUtil.error("RecorderLog", "内存剩余大小获取报错");
      LogUtil.error("RecorderLog", e);
    }
    return availableSize;
  }


  /**
   * 获取一个不重复的文件名称字符串
   */
  public static String getUniqueFileName(String nameNoSuffix, String suffix, File dir) {
    File device = new File(dir
        + File.separator
        + nameNoSuffix + suffix);
    // Appends _1 per collision, so candidates run name, name_1, name_1_1; the suffix is only used
    // for the existence check and is not part of the result.
    if (device.exists()) {
      return getUniqueFileName(nameNoSuffix + "_1", suffix, dir);
    } else {
      return nameNoSuffix;
    }
  }


  /**
   * 获取一个不重复的文件名称字符串,加数字后缀
   */
  public static String getUniqueFileNameWithCounter(String nameNoSuffix, String name, String suffix, File dir) {
    String resultName = name; //现在用的名字
    File device = new File(dir
        + File.separator
        + nameNoSuffix + resultName + suffix);
    if (device.exists()) {
      // Each collision appends the next counter value to the already suffixed name: if x exists
      // the next try is x_1, and if that exists too, x_1_2.
      duplicateIndex++;
      return getUniqueFileNameWithCounter(nameNoSuffix, resultName + '_' + duplicateIndex, suffix,
          dir);
    } else {
      duplicateIndex = 0;
      return resultName;
    }
  }


  public static void onMediaScanCompleted(final Context context, final String path, final Uri uri,
      final boolean duplicate, final boolean isResult) {
    if (LogUtil.debugEnabled) {
      LogUtil.debug("RecorderLog", "MediaScannerConnection.scanFile uri = " + uri);
    }

    // The file is registered with MediaStoreHelper before any UI is posted.
    MediaStoreHelper.getInstance().addVideoFile(context, path);

    // 结束录制且开启了摇晃停止提示时，显示悬浮窗提示
    if (isResult && AppSettings.getInstance().isShakeToStopWindowEnable() && RecordManager
        .getInstance().isRecordSupported()) {

      // Taken only when recording just finished, the shake-to-stop window is enabled and recording
      // is supported; the setting is switched off right after showing, so the window appears once.
      MainHandler.getInstance().post(new Runnable() {
        @Override
        public void run() {
          FloatWindowController.getInstance().showShakeToStop(path, duplicate);
          AppSettings.getInstance().setShakeToStopWindowEnable(false);
        }
      });
    } else {
      // 显示录屏结果界面(准备延时0.5秒)
      if (AppSettings.getInstance().isPopUpAfterRecord()) {
        // Otherwise the result screen opens only if pop-up after recording is enabled, using the
        // context passed to scanMediaFile.
        MainHandler.getInstance().postDelayed(new Runnable() {
          @Override
          public void run() {
            LogUtil.debug("RecorderLog", "显示视频录制结果");
            RecorderResultActivity.start(context, 0, path, duplicate);
          }
        }, 500L);
      }
    }
  }
}
