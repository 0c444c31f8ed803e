/*
 * Performs user actions on recorded files: opening external video and photo editors, trimming,
 * deleting and renaming. Editor and trim launches go through AdManager.showFeatureAd and continue
 * in its runnable. Delete and rename first change the files on disk, choosing the storage class by
 * Android version and MIME type, then update RecorderFileDao and post a RefreshEvent on the
 * default EventBus so lists reload. Deletion runs on a background executor and reports back on the
 * main thread through CompleteListener, while rename runs entirely on the caller's thread.
 */
package com.android.recorder.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.recorder.activity.TrimActivityEx;
import com.android.recorder.capture.AdManager;
import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.event.RefreshEvent;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.model.listener.PhotoGoHomeDelegate;
import com.android.recorder.model.listener.PhotoSaveListener;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import app.storage.AudioFile;
import app.storage.ImageFile;
import app.storage.ScopedFile;
import app.storage.StorageManager2;
import app.storage.VideoFile;

import java.io.File;
import java.util.List;

import tool.video.screen.recorder.R;

public class RecorderFileActions {



    /**
     * Called after a delete or rename finishes; deleteFiles calls it on the main thread.
     */
    public interface CompleteListener {
        void onComplete();
    }


    public static void openVideoEditor(Activity activity, RecorderFile file) {
        String editorPackageName = "media.moviestudio.video.maker";
        // Uses the external video maker when installed; otherwise opens its store listing, and a
        // failure to open that, such as no app handling the view intent, is ignored.
        if (SystemUtils.isPackageInstalled(activity, editorPackageName)) {
            launchVideoEditor(activity, editorPackageName, file);
        } else {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + editorPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public static void deleteFiles(List<RecorderFile> dataList, CompleteListener completeListener, boolean isVideo) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Entries with an empty path are skipped on disk but still passed to the DAO
                // below.
                for (RecorderFile dr : dataList) {
                    String path = dr.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        // From Android 11 (R) the file class is picked from the MIME type, checked
                        // in the order video, audio, image; a type matching none of them leaves
                        // the file on disk. Older versions delete through ScopedFile whatever the
                        // type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (dr.getMimeType().contains("video")) {
                                VideoFile af = new VideoFile(path);
                                af.delete();
                            } else if (dr.getMimeType().contains("audio")) {
                                AudioFile af = new AudioFile(path);
                                af.delete();
                            } else if (dr.getMimeType().contains("image")){
                                ImageFile af = new ImageFile(path);
                                af.delete();
                            }
                        } else {
                            ScopedFile file = new ScopedFile(path);
                            file.delete();
                        }
                    }
                }

                // isVideo selects the table, so one call should hold only videos or only images.
                if (isVideo) {
                    RecorderFileDao.getInstance().deleteVideos(dataList);
                } else {
                    RecorderFileDao.getInstance().deleteImages(dataList);
                }
                EventBus.getDefault().post(new RefreshEvent());
                // The refresh event goes out from the background thread, while the toast and
                // listener are posted to the main thread because they touch the UI.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(AppContext.getInstance().getApplication(), R.string.delete_successfully);
                        if (completeListener != null) {
                            completeListener.onComplete();
                        }
                    }
                });
            }
        });
    }

    private static void launchVideoEditor(Activity activity, String packageName, RecorderFile file) {
        AdManager.showFeatureAd(activity, false, new Runnable() {
            @Override
            public void run() {
                try {
                    // The explicit component skips intent resolution; request code 3030 is what
                    // the calling activity receives in onActivityResult, and launch exceptions
                    // such as a missing editor activity are dropped.
                    ComponentName comp = new ComponentName(packageName, "com.prisario.videoeditor.activity.EditorActivity");
                    Intent intent = new Intent();
                    LogUtil.debug("RecorderLog", "编辑视频 Path = " + file.getPath());
                    intent.putExtra("videomaker_extra_path", file.getPath());
                    intent.setComponent(comp);
                    activity.startActivityForResult(intent, 3030);
                } catch (Exception ignored) {}
            }
        });
    }

    public static boolean isVideoMakerInstalled(Context context) {
        return SystemUtils.isPackageInstalled(context, "media.moviestudio.video.maker");
    }
    public static void openPhotoEditorWithPermission(Activity activity, RecorderFile file) {
        AdManager.showFeatureAd(activity, true, new Runnable() {
            @Override
            public void run() {
                RecorderFileActions.openPhotoEditor(activity, file);
            }
        });
    }


    public static void openPhotoEditor(Activity activity,RecorderFile file) {
        Uri uri = Uri.fromFile(new File(file.getPath()));
        String KEY_SAVE_DIRECTORY = StoragePaths.getScreenshotDirectory();
        String externalRoot = StorageManager2.getInstance().getExternalRoot();
        // The save folder defaults to the screenshot directory from StoragePaths. With external
        // storage selected, Android 10 (Q) uses <external root>/<folder name>/Screenshot, and
        // Android 9 (P) and below use the app's own Android/data folder under the external root.
        // Android 11 and later keep the default.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (StorageManager2.getInstance().isExternal()) {
                KEY_SAVE_DIRECTORY = externalRoot + "/" + StorageManager2.getInstance().getFolderName() + "/" + "Screenshot";
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (StorageManager2.getInstance().isExternal()) {
                KEY_SAVE_DIRECTORY = externalRoot + "/Android/data/" + "tool.video.screen.recorder" + "/" + StorageManager2.getInstance().getFolderName() + "/" + "Screenshot";
            }
        }

        // The launching flag is set before startEditor, so it is already in place when the editor
        // screen comes up.
        AppContext.getInstance().setLaunchingEditor(true);

        LogUtil.debug("RecorderLog", "图片编辑保存路径 = " + KEY_SAVE_DIRECTORY);
        MediaManager.startEditor(activity, 3, new EditorParams()
                .setUri(uri)
                .setSavePath(KEY_SAVE_DIRECTORY)
                .setSaveListener(new PhotoSaveListener())
                .setGoHomeDelegate(new PhotoGoHomeDelegate()));

    }

    public static void trimVideo(final Activity activity, final RecorderFile file, final String selectType) {
        // Clips with a duration below 100 are refused before any ad is shown.
        if (file.getDuration() < 100L) {
            ToastUtils.show(activity, R.string.vt_cut_video_min_time);
            return;
        }

        AdManager.showFeatureAd(activity, false, new Runnable() {
            @Override
            public void run() {
                trimVideoFile(activity, file, selectType);
            }
        });
    }

    public static void trimVideoFile(Activity activity, RecorderFile file, String selectType) {
        // trimVideoFile is public, so it repeats the existence and length checks for callers that
        // skip trimVideo.
        if (!new File(file.getPath()).exists()){
            ToastUtils.show(activity, R.string.video_file_path_error);
            return;
        }
        if (file.getDuration() < 100L){
            ToastUtils.show(activity, R.string.vt_cut_video_min_time);
            return;
        }

        String parentFile = new File(file.getPath()).getParent();
        String videoTitle = file.getTitle();
        // A title that already carries a cut suffix is reduced to its base. For example,
        // "clip_Cut(2)" becomes "clip", so a trim of a trim is named "clip_Cut(n)" rather than
        // "clip_Cut(2)_Cut(n)". A title starting with "_Cut(" is kept whole.
        if (videoTitle.contains("_Cut(")) {
            int cutIndex = videoTitle.indexOf("_Cut(");
            if (cutIndex != 0) {
                String baseTitle = videoTitle.substring(0, cutIndex);
                videoTitle = baseTitle;
            }
        }

        // First free "<title>_Cut(n).mp4" name in the same folder
        for (int x = 1; ; x++) {
            // With clip_Cut(1).mp4 and clip_Cut(2).mp4 present, the loop stops at x = 3; the
            // output is always .mp4 whatever the source extension.
            String outputPath = parentFile + "/" + videoTitle + "_Cut(" + x + ").mp4";
            if (!new File(outputPath).exists()) {
                LogUtil.debug("RecorderLog", "视频裁剪保存地址 = " + outputPath);
                TrimActivityEx.startFromFile(activity, file, outputPath, selectType);
                return;
            }
        }
    }


    public static void renameFile(Context context, RecorderFile file, String name, CompleteListener listener) {
        String ext = FileUtils.getFileExtension(file.getPath());
        File nameFile = new File(file.getPath()).getParentFile();
        File newFile;
        // The extension check has no dot: with ext "mp4", "clip" becomes "clip.mp4", while
        // "clip.mp4" is used as typed.
        if (name.endsWith(ext)) {
            newFile = new File(nameFile, name);
        } else {
            newFile = new File(nameFile, name + "." + ext);
        }
        // An existing target name stops the rename with a toast, leaving the file and its record
        // untouched.
        if (newFile.exists()) {
            ToastUtils.show(context, R.string.name_has_existed);
            return;
        }

        // On Android 11 (R) and later, video MIME types rename through VideoFile and every other
        // type through AudioFile; a result code of 0 ends the method before the record is changed.
        // Older versions use ScopedFile.renameTo and stop when it returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (file.getMimeType().contains("video")) {
                VideoFile af = new VideoFile(file.getPath());
                int code = af.rename(newFile.getName());
                if (code == 0) {
                    return;
                }
            } else {
                AudioFile af = new AudioFile(file.getPath());
                int code = af.rename(newFile.getName());
                if (code == 0) {
                    return;
                }
            }
        } else {
            ScopedFile sf = new ScopedFile(file.getPath());
            boolean result = sf.renameTo(newFile);
            if (!result) {
                LogUtil.debug("RecorderLog", "重命名失败");
                return;
            }
        }

        // albumPath receives the old path before path is overwritten; the title becomes the name
        // as typed, without any added extension.
        file.setAlbumPath(file.getPath());
        file.setPath(newFile.getPath());
        file.setTitle(name);

        // Video and audio records are written through updateVideo, anything else through
        // updateImage.
        if (file.getMimeType().contains("video") || file.getMimeType().contains("audio")) {
            RecorderFileDao.getInstance().updateVideo(file);
        } else {
            RecorderFileDao.getInstance().updateImage(file);
        }

        EventBus.getDefault().post(new RefreshEvent());
        if (listener != null) {
            listener.onComplete();
        }


    }

}
