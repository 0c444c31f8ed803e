/*
 * Keeps the app's user settings as a single shared instance backed by the default
 * SharedPreferences, with one getter and one setter per key. initPreferences must run before any
 * other call, because every accessor reads the preferences field and that field stays null until
 * then. Setters save with apply(), which updates the in-memory values at once and writes to disk
 * in the background. The microphone-volume, internal-audio-volume and audio-source setters also
 * ask RecordManager to refresh its overlay. The four floating-menu lists are stored as
 * comma-joined strings, and an empty value falls back to a FloatMenuPopup default list.
 */
package com.android.recorder.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.dialog.FloatMenuPopup;
import com.lb.library.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prisario.util.permission.MicrophonePermission;

/**
 * Settings manager based on SharedPreferences
 * sp设置管理
 */
public class AppSettings {

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the instance
     * cannot be used until initPreferences has set preferences.
     */
    private static final AppSettings instance = new AppSettings();

    /**
     * Null until initPreferences, so any getter or setter called before that throws a
     * NullPointerException.
     */
    private SharedPreferences preferences;

    /**
     * Not persisted and read only by shouldUpdateLanguage.
     */
    private boolean appLaunched;

    public static AppSettings getInstance() {
        return instance;
    }

    private AppSettings() {
    }

    public int getCountDown() {
        return preferences.getInt("count_down", 0);
    }

    public void setCountDown(int time) {
        preferences.edit().putInt("count_down", time).apply();
    }

    public String getFps() {
        // Kept as a String rather than a number, so callers must parse it; "-1" is returned until
        // setFps has stored a value.
        return preferences.getString("fps", "-1");
    }

    public void setFps(String fps) {
        preferences.edit().putString("fps", fps).apply();
    }

    public String getBitrate() {
        return preferences.getString("bitps", "-1");
    }

    public void setBitrate(String bitrate) {
        preferences.edit().putString("bitps", bitrate).apply();
    }

    public int getOrientation() {
        // The key string is the name the stored value lives under, so it must stay exactly as
        // written here and in setOrientation; if either is changed, values already saved are no
        // longer found and the default -1 comes back.
        return preferences.getInt("oretation", -1);
    }

    public void setOrientation(int videoOrientation) {
        preferences.edit().putInt("oretation", videoOrientation).apply();
    }

    public String getResolution() {
        // An empty string is returned until a resolution has been saved.
        return preferences.getString("resolution", "");
    }

    public void setResolution(String resolution) {
        preferences.edit().putString("resolution", resolution).apply();
    }

    public boolean isPopUp() {
        // Defaults to true, so the pop-up is on until setPopUp(false) is called.
        return preferences.getBoolean("pop_up", true);
    }

    public void setPopUp(boolean popUp) {
        preferences.edit().putBoolean("pop_up", popUp).apply();
    }

    public boolean isPopUpAfterRecord() {
        return preferences.getBoolean("sp_pop_up_after_record", true);
    }

    public void setPopUpAfterRecord(boolean popUp) {
        preferences.edit().putBoolean("sp_pop_up_after_record", popUp).apply();
    }

    public boolean isShowBridge() {
        return preferences.getBoolean("sp_show_bridge", false);
    }

    public void setShowBridge(boolean showBridge) {
        preferences.edit().putBoolean("sp_show_bridge", showBridge).apply();
    }

    public long getMainWarning() {
        // Returns 0 until a value is saved; the long type allows values larger than an int.
        return preferences.getLong("sp_main_warning", 0L);
    }

    public void setMainWarning(long mainWarning) {
        preferences.edit().putLong("sp_main_warning", mainWarning).apply();
    }

    public boolean isMainGuidShow() {
        return preferences.getBoolean("sp_main_guid_show", false);
    }

    public void setMainGuidShow(boolean showMainGuid) {
        preferences.edit().putBoolean("sp_main_guid_show", showMainGuid).apply();
    }

    public int getMicrophoneVolume() {
        // Defaults to 100 when nothing is saved; internal audio volume below uses the same
        // default.
        return preferences.getInt("microphone_volume", 100);
    }

    public void setMicrophoneVolume(int microphoneVolume) {
        preferences.edit().putInt("microphone_volume", microphoneVolume).apply();
        // apply() has already put the new value in memory before it returns, so reading the volume
        // during updateOverlay gives the new value.
        RecordManager.getInstance().updateOverlay();
    }

    public int getInternalAudioVolume() {
        return preferences.getInt("internal_audio_volume", 100);
    }

    public void setInternalAudioVolume(int internalAudioVolume) {
        preferences.edit().putInt("internal_audio_volume", internalAudioVolume).apply();
        RecordManager.getInstance().updateOverlay();
    }

    public int getRecordingMode() {
        return preferences.getInt("recording_mode", 0);
    }

    public void setRecordingMode(int recordingMode) {
        preferences.edit().putInt("recording_mode", recordingMode).apply();
    }

    public boolean isScreenOffRecorder() {
        return preferences.getBoolean("screen_off_recorde", false);
    }

    public void setScreenOffRecorder(boolean isRecorder) {
        preferences.edit().putBoolean("screen_off_recorde", isRecorder).apply();
    }

    public boolean isEnglishLanguage() {
        return preferences.getBoolean("set_english_language", false);
    }

    public void setEnglishLanguage(boolean english) {
        preferences.edit().putBoolean("set_english_language", english).apply();
    }

    /**
     * Set by the Application once its start-up is done. Kept in memory only, so every process
     * start begins with false.
     */
    public void setAppLaunched(boolean appLaunched) {
        this.appLaunched = appLaunched;
    }

    /**
     * The language checker's answer: true once the app has started and English is chosen, so the
     * English locale has to be applied over the system one.
     */
    public boolean shouldUpdateLanguage() {
        return appLaunched && isEnglishLanguage();
    }

    public void setFirstInstall(boolean firstInstall) {
        preferences.edit().putBoolean("first_install", firstInstall).apply();
    }

    public boolean isFirstInstall() {
        // true until setFirstInstall(false) is stored, so a fresh install or cleared data reads as
        // a first install.
        return preferences.getBoolean("first_install", true);

    }

    public void setAppVersion(int appVersion) {
        preferences.edit().putInt("app_version", appVersion).apply();
    }


    public int getAppVersion() {
        // Returns 0 when no version has been stored yet, which lets callers tell a never-saved
        // version apart from any positive one.
        return preferences.getInt("app_version", 0);
    }

    public void setShakeStop(boolean isStop) {
        preferences.edit().putBoolean("shake_stop", isStop).apply();
    }

    public boolean isShakeStop() {
        return preferences.getBoolean("shake_stop", false);
    }

    public void initPreferences(Context context) {
        // Only the first call sets preferences; later calls, even with another Context, keep the
        // first instance.
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    // 画笔颜色
    public int getBrushColor() {
        // The stored value is an int with default 2; its meaning is defined by the code that reads
        // it.
        return preferences.getInt("sp_brush_color", 2);
    }

    public void setBrushColor(int brushColor) {
        preferences.edit().putInt("sp_brush_color", brushColor).apply();
    }

    public int getBrushColorMore() {
        return preferences.getInt("sp_brush_color_more", 0);
    }

    public void setBrushColorMore(int brushColorMore) {
        preferences.edit().putInt("sp_brush_color_more", brushColorMore).apply();
    }

    // 画笔大小
    public float getBrushSize() {
        // Stored as a float; the int literal 20 is widened to 20.0f as the default.
        return preferences.getFloat("sp_brush_size", 20);
    }

    public void setBrushSize(float brushSize) {
        preferences.edit().putFloat("sp_brush_size", brushSize).apply();
    }

    public int getAudioSource() {
        // The permission is checked on every read. Without it, the stored source is reset to 0
        // through setAudioSource, which also refreshes the overlay, and 0 is returned. For
        // example, with 1 stored and the permission revoked, the call writes 0 and returns 0;
        // after the permission is granted again it still reads 0 until 1 is set again.
        if (MicrophonePermission.hasPermission(AppContext.getInstance().getContext())) {
            return preferences.getInt("audio_source", 0);
        } else {
            setAudioSource(0);
            return 0;
        }
    }

    public void setAudioSource(int audioSource) {
        preferences.edit().putInt("audio_source", audioSource).apply();
        // Refreshes the overlay after each save, including the forced reset done in
        // getAudioSource.
        RecordManager.getInstance().updateOverlay();
    }

    // 摄像头开关
    public boolean isCameraShow() {
        return preferences.getBoolean("camera_show", false);
    }

    public void setCameraShow(boolean cameraShow) {
        preferences.edit().putBoolean("camera_show", cameraShow).apply();
    }

    public int getCameraId() {
        // Defaults to 1, unlike most int settings here, which default to 0 or -1.
        return preferences.getInt("camera_id", 1);
    }

    public void setCameraId(int cameraId) {
        preferences.edit().putInt("camera_id", cameraId).apply();
    }

    public int getCameraWindowX() {
        // -1 means no position has been saved yet; the other window, recorder, brush and shot
        // coordinates use the same default.
        return preferences.getInt("camera_window_x", -1);
    }

    public void setCameraWindowX(int cameraWindowX) {
        preferences.edit().putInt("camera_window_x", cameraWindowX).apply();
    }

    public int getCameraWindowY() {
        return preferences.getInt("camera_window_y", -1);
    }

    public void setCameraWindowY(int cameraWindowY) {
        preferences.edit().putInt("camera_window_y", cameraWindowY).apply();
    }

    public int getCameraWidth() {
        return preferences.getInt("camera_width", -1);
    }

    public void setCameraWidth(int cameraWidth) {
        preferences.edit().putInt("camera_width", cameraWidth).apply();
    }

    public int getRecorderX() {
        return preferences.getInt("recorder_x", -1);
    }

    public void setRecorderX(int recorderX) {
        preferences.edit().putInt("recorder_x", recorderX).apply();
    }

    public int getRecorderY() {
        return preferences.getInt("recorder_y", -1);
    }

    public void setRecorderY(int recorderY) {
        preferences.edit().putInt("recorder_y", recorderY).apply();
    }

    public int getRecorderDirection() {
        // Defaults to 2, while the shot and brush directions default to 0.
        return preferences.getInt("recorder_derection", 2);
    }

    public void setRecorderDirection(int recorderDirection) {
        preferences.edit().putInt("recorder_derection", recorderDirection).apply();
    }

    public int getBrushX() {
        return preferences.getInt("brush_x", -1);
    }

    public void setBrushX(int brushX) {
        preferences.edit().putInt("brush_x", brushX).apply();
    }

    public int getBrushY() {
        return preferences.getInt("brush_y", -1);
    }

    public void setBrushY(int brushY) {
        preferences.edit().putInt("brush_y", brushY).apply();
    }

    public int getShotX() {
        return preferences.getInt("shot_x", -1);
    }

    public void setShotX(int shotX) {
        preferences.edit().putInt("shot_x", shotX).apply();
    }

    public int getShotY() {
        return preferences.getInt("shot_y", -1);
    }

    public void setShotY(int shotY) {
        preferences.edit().putInt("shot_y", shotY).apply();
    }

    public boolean isHideRecordingTime() {
        return preferences.getBoolean("hide_recording_time", false);
    }

    public void setHideRecordingTime(boolean hideRecordingTime) {
        preferences.edit().putBoolean("hide_recording_time", hideRecordingTime).apply();
    }

    public boolean isHideWindow() {
        return preferences.getBoolean("hide_window", false);
    }

    public void setHideWindow(boolean hideWindow) {
        preferences.edit().putBoolean("hide_window", hideWindow).apply();
    }

    public boolean isScreenShotShow() {
        return preferences.getBoolean("screen_shot_show", false);
    }

    public void setScreenShotShow(boolean screenShotShow) {
        preferences.edit().putBoolean("screen_shot_show", screenShotShow).apply();
    }

    public boolean isBrushEnabled() {
        return preferences.getBoolean("brush", false);
    }

    public void setBrushEnabled(boolean brush) {
        preferences.edit().putBoolean("brush", brush).apply();
    }

    public int getShotDirection() {
        return preferences.getInt("shot_derection", 0);
    }

    public void setShotDirection(int shotDirection) {
        preferences.edit().putInt("shot_derection", shotDirection).apply();
    }

    public int getBrushDirection() {
        return preferences.getInt("brush_derection", 0);
    }

    public void setBrushDirection(int brushDirection) {
        preferences.edit().putInt("brush_derection", brushDirection).apply();
    }

    public boolean isCancelReorderShown() {
        // Defaults to true, the same as the float-permission tip flag below.
        return preferences.getBoolean("sp_has_show_cancel_reorder", true);
    }

    public void setCancelReorderShown(boolean showCancelReorder) {
        preferences.edit().putBoolean("sp_has_show_cancel_reorder", showCancelReorder).apply();
    }

    public boolean isFloatPermissionTipShown() {
        return preferences.getBoolean("show_float_permission_tip", true);
    }

    public void setFloatPermissionTipShown(boolean showFloatPermissionTip) {
        preferences.edit().putBoolean("show_float_permission_tip", showFloatPermissionTip).apply();
    }

    //设置中 录屏启动悬浮球设置
    public boolean isRecordFloatBallEnabled() {
        return preferences.getBoolean("RecordFloatBallEnable", true);
    }

    public void setRecordFloatBallEnabled(boolean enable) {
        preferences.edit().putBoolean("RecordFloatBallEnable", enable).apply();
    }

    //定时录制 时间
    public long getRecordTimed() {
        // Returns 0L until a timed-recording value is saved.
        return preferences.getLong("RecordTimed", 0L);
    }

    public void setRecordTimed(long recordTime) {
        preferences.edit().putLong("RecordTimed", recordTime).apply();
    }


    //设置中 点击录屏悬浮球的提示
    public boolean isClickToStartTipEnabled() {
        return preferences.getBoolean("ClickToStartTipEnable", true);
    }

    public void setClickToStartTipEnabled(boolean enable) {
        preferences.edit().putBoolean("ClickToStartTipEnable", enable).apply();
    }
    //设置 截图提示声音
    public boolean isScreenshotSoundEnabled() {
        return preferences.getBoolean("ScreenshotSoundEnable", false);
    }

    public void setScreenshotSoundEnabled(boolean enable) {
        preferences.edit().putBoolean("ScreenshotSoundEnable", enable).apply();
    }

    //设置 摇一摇停止录制的开关
    public boolean isShakeToStopWindowEnable() {
        return preferences.getBoolean("ShakeToStopWindowEnable", true);
    }

    public void setShakeToStopWindowEnable(boolean enable) {
        preferences.edit().putBoolean("ShakeToStopWindowEnable", enable).apply();
    }




    //自定义悬浮球透明度
    public int getCustomFloatBallAlpha() {
        // Integer arithmetic gives 100*100 = 10000, then 10000/236 = 42 with the remainder
        // dropped, so the default is 42.
        return preferences.getInt("CustomFloatBallAlpha", 100*100/236);
    }

    public void setCustomFloatBallAlpha(int value) {
        preferences.edit().putInt("CustomFloatBallAlpha", value).apply();
    }


    //设置 自定义悬浮球图片路径
    public String getCustomFloatBallImagePath() {
        // Returns an empty string until a path is saved; callers should treat "" as no image
        // chosen.
        return preferences.getString("CustomFloatBallImagePath", "");
    }

    public void setCustomFloatBallImagePath(String path) {
        preferences.edit().putString("CustomFloatBallImagePath", path).apply();
    }

    //设置 自定义悬浮球大小
    public int getCustomFloatBallSize() {
        return preferences.getInt("CustomFloatBallSize", 0);
    }

    public void setCustomFloatBallSize(int size) {
        preferences.edit().putInt("CustomFloatBallSize", size).apply();
    }

    //设置 使用默认的自定义悬浮球图标
    public boolean isCustomFloatBallStyleDefault() {
        return preferences.getBoolean("CustomFloatBallStyleDefault", true);
    }

    public void setCustomFloatBallStyleDefault(boolean value) {
        preferences.edit().putBoolean("CustomFloatBallStyleDefault", value).apply();
    }

    //桥接开关
    public boolean isCustomFloatBallSettingsBridge() {
        return preferences.getBoolean("CustomFloatBallSettingsBridge", true);
    }

    public void setCustomFloatBallSettingsBridge(boolean value) {
        preferences.edit().putBoolean("CustomFloatBallSettingsBridge", value).apply();
    }

    //非录制状态菜单
    public List<String> getNonRecordingMenuSelect() {
        // The list is stored as one comma-joined string; "" means nothing saved, or the last saved
        // list was null or empty.
        String string = preferences.getString("sp_non_recording_menu_select", "");
        if (TextUtils.isEmpty(string)) {
            // Returns a new copy of the default list, so callers can change the result without
            // changing FloatMenuPopup's list.
            return new ArrayList<>(FloatMenuPopup.NO_BRUSH_ITEMS);
        }
        // split(",") turns "a,b,c" into [a, b, c] and drops trailing empty parts. An item that
        // itself contains a comma comes back as two items. The result is wrapped in an ArrayList
        // so it can be resized, which the fixed-size Arrays.asList list cannot be.
        return new ArrayList<>(Arrays.asList(string.split(",")));
    }

    public void setNonRecordingMenuSelect(List<String> list) {
        // A null list and an empty list are both stored as "", so the next read gives the
        // NO_BRUSH_ITEMS defaults rather than an empty menu.
        int size = list == null ? 0 : list.size();
        StringBuilder builder = new StringBuilder();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                builder.append(list.get(i));
                // A comma goes between items but not after the last one: [a, b, c] becomes
                // "a,b,c", which the getter splits back into the same three items.
                if (i < size - 1) {
                    builder.append(",");
                }
            }
        }
        // When size is 0 the builder is still empty, so this stores "" in either case.
        preferences.edit().putString("sp_non_recording_menu_select", size != 0 ? builder.toString() : "").apply();
    }

    public List<String> getNonRecordingMenuAll() {
        String string = preferences.getString("sp_non_recording_menu_all", "");
        if (TextUtils.isEmpty(string)) {
            // With nothing saved, a copy of DEFAULT_ITEMS is returned, not NO_BRUSH_ITEMS as in
            // the selected list.
            return new ArrayList<>(FloatMenuPopup.DEFAULT_ITEMS);
        }
        return new ArrayList<>(Arrays.asList(string.split(",")));
    }

    public void setNonRecordingMenuAll(List<String> list) {
        // Uses the same join rules as setNonRecordingMenuSelect: null or empty is stored as "" and
        // reads back as defaults.
        int size = list == null ? 0 : list.size();
        StringBuilder builder = new StringBuilder();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                builder.append(list.get(i));
                if (i < size - 1) {
                    builder.append(",");
                }
            }
        }
        preferences.edit().putString("sp_non_recording_menu_all", size != 0 ? builder.toString() : "").apply();
    }

    /**
     * below for record recording menu
     */
    public List<String> getRecordingMenuSelect() {
        String string = preferences.getString("sp_recording_menu_select", "");
        if (TextUtils.isEmpty(string)) {
            // With nothing saved, the recording menu selection falls back to a copy of
            // BRUSH_TOOLS_SETTINGS_ITEMS.
            return new ArrayList<>(FloatMenuPopup.BRUSH_TOOLS_SETTINGS_ITEMS);
        }
        return new ArrayList<>(Arrays.asList(string.split(",")));
    }

    public void setRecordingMenuSelect(List<String> list) {
        // Uses the same comma join as the other menu setters, under this setting's own key.
        int size = list == null ? 0 : list.size();
        StringBuilder builder = new StringBuilder();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                builder.append(list.get(i));
                if (i < size - 1) {
                    builder.append(",");
                }
            }
        }
        preferences.edit().putString("sp_recording_menu_select", size != 0 ? builder.toString() : "").apply();
    }

    public List<String> getRecordingMenuAll() {
        String string = preferences.getString("sp_recording_menu_all", "");
        if (TextUtils.isEmpty(string)) {
            // With nothing saved, a copy of BRUSH_FIRST_ITEMS is returned.
            return new ArrayList<>(FloatMenuPopup.BRUSH_FIRST_ITEMS);
        }
        return new ArrayList<>(Arrays.asList(string.split(",")));
    }

    public void setRecordingMenuAll(List<String> list) {
        // Uses the same join again; saving null or an empty list brings back BRUSH_FIRST_ITEMS on
        // the next read.
        int size = list == null ? 0 : list.size();
        StringBuilder builder = new StringBuilder();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                builder.append(list.get(i));
                if (i < size - 1) {
                    builder.append(",");
                }
            }
        }
        preferences.edit().putString("sp_recording_menu_all", size != 0 ? builder.toString() : "").apply();
    }
    //请求权限的次数
    public void setRequestAudioPermissionCount(int value){
        preferences.edit().putInt("RequestAudioPermissionCount", value).apply();
    }

    public int getRequestAudioPermissionCount() {
        // Returns 2 until a count has been saved.
        return preferences.getInt("RequestAudioPermissionCount", 2);
    }
}
