/*
 * Extends the trim library's export-success screen for recorder files. start stores the
 * RecorderFile in a static field and launches the screen with the file's path and duration.
 * onCreate, getFileMimeType, goHome and play all read that static field. Audio files get an icon
 * in the preview. goHome and play branch on the path suffix: .gif and .mp3 files go to their own
 * page or player, and anything else goes home or to the video player.
 */
package com.android.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.event.RefreshEvent;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.ActivityLauncher;
import com.android.recorder.settings.SystemUtils;
import com.bumptech.glide.Glide;
import com.prisario.ffmpegtrimlib.view.ExportSuccessActivity;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class ExportSuccessActivityEx extends ExportSuccessActivity {

  /**
   * Shared by all instances. It is set by start before the Intent is sent, so the most recent
   * start call decides which file the screen uses.
   */
  private static RecorderFile currentFile;

  public static void start(Context activity, RecorderFile recorderFile) {
    currentFile = recorderFile;
    LogUtil.debug("AlexLog","结果路径 = "+recorderFile.getPath());
    // TextUtils.isEmpty is true for null and empty paths alike, and in both cases no screen is
    // launched.
    if (TextUtils.isEmpty(recorderFile.getPath())){
      return;
    }
    Intent intent = new Intent(activity, ExportSuccessActivityEx.class);
    intent.putExtra("FilePath", recorderFile.getPath());
    intent.putExtra("FileDuration", recorderFile.getDuration());
    activity.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A null static, such as when this screen opens without start having run in the current
    // process, closes the screen at once.
    if (currentFile == null) {
      finish();
      return;
    }
    // If the mime type contains "audio", the preview gets a 200 by 200 icon chosen from the file's
    // sort order.
    if (getFileMimeType().contains("audio")) {
      Glide.with(getApplicationContext())
          .load(SystemUtils.getMp3IconRes(currentFile.getSortOrder()))
          .override(200, 200).into(mVideoPreview);
    }
  }

  @Override
  protected String getFileMimeType() {
    // Returns an empty string instead of null when no file is set.
    return currentFile == null ? "" : currentFile.getMimeType();
  }

  @Override
  public void goHome() {
    if (currentFile != null) {
      // GIF and MP3 files jump to their own section and leave the other open activities alone.
      if (currentFile.getPath().endsWith(".gif")) {
        ActivityLauncher.openPageFromShortcut("Screenshot");
        return;
      }
      if(currentFile.getPath().endsWith(".mp3")) {
        ActivityLauncher.openPageFromShortcut("mp3");
        return;
      }
    }
    // For other files, and when no file is set, every tracked activity except MainActivity is
    // finished before the home page opens.
    for(Activity activity : AppContext.getInstance().getActivities()){
      if(activity instanceof MainActivity){
        continue;
      }
      activity.finish();
    }
    ActivityLauncher.openPageFromShortcut("home");
  }

  /**
   * After a file is opened, it is marked unselected, stored and announced with RefreshEvent.
   * GIFs are stored with updateImage and the rest with updateVideo. A video opens only when
   * VideoPlayActivity.isPaused() is true; otherwise nothing happens.
   */
  @Override
  public void play() {
    if (currentFile != null) {
      if (currentFile.getPath().endsWith(".gif")) {
        com.android.recorder.activity.GalleryActivity.start(this, currentFile);
        currentFile.setSelected(false);
        RecorderFileDao.getInstance().updateImage(currentFile);
        EventBus.getDefault().post(new RefreshEvent());
        return;
      }
      if(currentFile.getPath().endsWith(".mp3")) {
        SystemUtils.playAudio(this, currentFile.getPath());
        currentFile.setSelected(false);
        RecorderFileDao.getInstance().updateVideo(currentFile);
        EventBus.getDefault().post(new RefreshEvent());
        return;
      }
      if (VideoPlayActivity.isPaused()){
        VideoPlayActivity.open(this, currentFile, "", false);
        currentFile.setSelected(false);
        RecorderFileDao.getInstance().updateVideo(currentFile);
        EventBus.getDefault().post(new RefreshEvent());
      }
    }
  }

}
