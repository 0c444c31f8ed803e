/*
 * Keeps one controller for the whole process that owns the recorder's floating overlays and adds,
 * updates and removes them through the system WindowManager. These include the floating ball,
 * toolbar buttons, dialogs, countdown, camera preview and result windows. Each window lives in its
 * own field: a show method creates it only when recording is supported and the field is null, and
 * its remove method detaches it and clears the field, so a non-null field is how the rest of the
 * class tells that a window exists. Adding goes through attachView, which on a refreshing add also
 * makes sure the countdown and edge-touch windows exist. Removing goes through removeViewWindow,
 * which can take those two down again once none of the main overlays is attached. Toolbar buttons
 * are rebuilt from two name lists read from settings, one set for the idle state and one for
 * recording, and kept in order in windowList.
 */
package com.android.recorder.window;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.recorder.activity.EmptyActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.window.button.BrushButtonWindow;
import com.android.recorder.window.button.MenuButtonWindow;
import com.android.recorder.window.button.ScreenshotButtonWindow;
import com.lb.library.AppContext;
import com.lb.library.ClickGuard;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that adds, updates and removes the app's floating overlay windows
 * through the WindowManager.
 */
public class FloatWindowController {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed controller.
     */
    private static volatile FloatWindowController instance;
    /**
     * Tool names for the idle toolbar, read once in the constructor; rebuildToolbar turns each
     * name into a button placed after the primary button.
     */
    private final List<String> primaryToolNames;
    /**
     * Tool names for the toolbar shown while the recorder is not idle, read once in the
     * constructor; rebuildSecondaryToolbar places them after the misc and aux buttons.
     */
    private final List<String> secondaryToolNames;
    private final WindowManager windowManager;
    /**
     * Posted by showResult to take the result window away 3000 ms later. It only dismisses a
     * window that is still attached, so a result already removed by removeResult is left alone.
     */
    private final Runnable hideResultRunnable = new Runnable() {
        @Override
        public void run() {
            if (resultWindow != null && resultWindow.getParent() != null) {
                resultWindow.dismissWithAnimation();
            }
        }
    };
    /**
     * refreshToolbar detaches this view but keeps the reference, so refreshButtonWindow can attach
     * the same instance again.
     */
    private MenuButtonWindow mainButton;
    private ScreenshotButtonWindow bottomButtonWindow;
    private BrushButtonWindow menuButtonWindow;
    private RecordMenuView floatingMenu;
    private FloatCameraPreWindow cameraPreviewWindow;
    private RecorderResultWindow resultWindow;
    /**
     * At most one region-select window is kept: resetSensor removes the previous one before adding
     * a new one.
     */
    private RegionSelectWindow sensorHelper;
    private OrientationDialogView helperWindow;
    private ToolDialogView recordWindow;
    private ScreenShotButtonView edgeTouchWindow;
    private CountdownWindow countdownWindow;
    private ScreenShotAnimationWindow screenShotAnimationWindow;
    private AudioSettingsWindow audioSettingsWindow;
    private DoodleWindowView shortcutWindow;
    private ShakeToStopWindow shakeToStopWindow;
    /**
     * Toolbar item buttons, one field per kind. Each add method creates its button only while the
     * field is null, so each kind appears at most once in windowList.
     */
    private FloatMenuItemView toolsButton;
    private FloatMenuItemView homeButton;
    private FloatMenuItemView settingsButton;
    private FloatMenuItemView miscButton;
    private FloatMenuItemView auxButton;
    private FloatMenuItemView primaryButton;
    private FloatMenuItemView brushButton;
    private FloatMenuItemView cameraButton;
    private FloatMenuItemView screenshotButton;
    /**
     * Starts false. setTouchEnabled passes it on to the countdown window, and
     * refreshMainButtonTouch only acts while it is true.
     */
    private boolean touchEnabled;
    /**
     * Only stored and returned here; none of the show methods in this class read it.
     */
    private boolean visible = true;
    /**
     * Toolbar buttons in display order. The add methods insert into it and the remove methods take
     * entries out, together with setting or clearing the matching button field.
     */
    private final List<FloatMenuItemView> windowList = new ArrayList<>();

    /**
     * Each construction registers a new CloseDialogReceiver on the application context;
     * getInstance constructs the controller only once.
     */
    public FloatWindowController() {
        windowList.clear();
        primaryToolNames = AppSettings.getInstance().getNonRecordingMenuSelect();
        secondaryToolNames = AppSettings.getInstance().getRecordingMenuSelect();
        // Cached once so every add, update and remove in this class goes through the same
        // WindowManager.
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        final CloseDialogReceiver receiver = new CloseDialogReceiver();
        getApplication().registerReceiver(receiver, filter);
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from building two controllers.
     */
    public static FloatWindowController getInstance() {
        if (instance == null) {
            synchronized (FloatWindowController.class) {
                if (instance == null) {
                    instance = new FloatWindowController();
                }
            }
        }
        return instance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public Application getApplication() {
        return AppContext.getInstance().getApplication();
    }

    /**
     * The shortcut window's presence is what makes showMenuButton refuse to add the brush window.
     */
    public boolean hasShortcutWindow() {
        return shortcutWindow != null;
    }

    /**
     * Detaches through the window's own removeView with this WindowManager and clears the field,
     * so updateWindowPositions skips it afterwards.
     */
    public void removeSensor() {
        if (sensorHelper != null) {
            sensorHelper.removeView(getWindowManager());
            sensorHelper = null;
        }
    }

    public DoodleWindowView getShortcutWindow() {
        return shortcutWindow;
    }

    /**
     * False when no countdown window exists, so callers need not create one just to ask.
     */
    public boolean isCountdownRunning() {
        return countdownWindow != null && countdownWindow.isCounting();
    }

    /**
     * Called by the countdown window once it has hidden itself; the recording start is already
     * queued. Tells the screens that show the countdown state that it is over.
     */
    public void onCountdownFinished() {
        EventBus.getDefault().post(new FlagHolder());
    }

    /**
     * A result shown while a recording runs goes away by itself, so it does not stay in the video.
     */
    public boolean isAutoDismissResult() {
        return !RecordManager.getInstance().isIdle();
    }

    public RecordMenuView getFloatingMenu() {
        return floatingMenu;
    }

    /**
     * Removing first keeps a single RegionSelectWindow attached, however often this is called.
     */
    public void resetSensor() {
        removeSensor();
        sensorHelper = new RegionSelectWindow();
        sensorHelper.addView(getWindowManager());
    }

    /**
     * Sets the misc button's playing state from RecordManager.isRecording. Nothing happens when
     * the recording toolbar has not built that button.
     */
    public void updateHomeButton() {
        if (miscButton != null) {
            miscButton.setPlaying(RecordManager.getInstance().isRecording());
        }
    }

    /**
     * Refreshes one part of the record window; the action is 0, 1 or 2.
     */
    public void handleRecordAction(int action) {
        // Any other action value is ignored, and no action does anything while the record window
        // is absent.
        switch (action) {
            case 0:
                if (recordWindow != null) {
                    recordWindow.updateBrushState();
                }
                break;
            case 1:
                if (recordWindow != null) {
                    recordWindow.updateCameraState();
                }
                break;
            case 2:
                if (recordWindow != null) {
                    recordWindow.updateScreenshotState();
                }
                break;
        }
    }

    /**
     * The refreshing form of attachView: after the view is added, the countdown and edge-touch
     * windows are made to exist.
     */
    public void addWindow(View view, ViewGroup.LayoutParams params) {
        attachView(view, params, true);
    }

    public void attachView(View view, ViewGroup.LayoutParams params, boolean refresh) {
        // Skips a null view, null params, or a view that already has a parent, so calling a show
        // method again does not add the same view to the WindowManager twice.
        if (view != null && view.getParent() == null && params != null) {
            windowManager.addView(view, params);
            // showCountdown and showEdgeTouch attach their windows with refresh false, so creating
            // them here does not re-enter this branch.
            if (refresh) {
                showCountdown();
                showEdgeTouch();
            }
        }
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * Only adds. Passing false leaves an existing brush window attached; removeMenuButton is the
     * way to take it off.
     */
    public void showMenuButton(boolean show) {
        if (hasShortcutWindow()) {
            return;
        }
        // The null check makes repeated calls add the brush window only once.
        if (show && RecordManager.getInstance().isRecordSupported() && menuButtonWindow == null) {
            menuButtonWindow = new BrushButtonWindow(getApplication());
            addWindow(menuButtonWindow, menuButtonWindow.getParams());
        }
    }

    /**
     * The flag goes to removeViewWindow, where true also runs hideIfNoneAttached.
     */
    public void removeMenuButton(boolean animate) {
        if (menuButtonWindow != null) {
            removeViewWindow(menuButtonWindow, animate);
            menuButtonWindow = null;
        }
    }

    /**
     * Every removal passes false, so hideIfNoneAttached does not run and the countdown and
     * edge-touch windows stay attached.
     */
    public void hideAllOverlays() {
        removeMainButton(false);
        removeBottomButton(false);
        removeMenuButton(false);
    }

    /**
     * Stores the flag and passes it to an existing countdown window.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (countdownWindow != null) {
            countdownWindow.setTouchEnable(enabled);
        }
    }

    /**
     * showCountdown runs first so the countdown window exists, when recording is supported, before
     * it is told to start.
     */
    public void startCountdown() {
        showCountdown();
        if (countdownWindow != null) {
            countdownWindow.startCountdown();
        }
    }

    /**
     * The order matters. The ball is collapsed if touch is enabled, the ball and the current
     * toolbar are detached, and the screenshot button is removed. Then the shortcut window is
     * added, and only after that does refreshButtonWindow attach the ball again and rebuild the
     * toolbar. Finally the screenshot button is shown again according to its setting.
     */
    public void showShortcut() {
        refreshMainButtonTouch();
        refreshToolbar();
        removeBottomButton(false);
        if (RecordManager.getInstance().isRecordSupported() && shortcutWindow == null) {
            shortcutWindow = new DoodleWindowView(getApplication());
            addWindow(shortcutWindow, shortcutWindow.getParams());
        }
        refreshButtonWindow();
        showBottomButton();
    }

    public boolean isTouchDisabled() {
        return !touchEnabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * The ball's view is detached but mainButton is kept. Then the toolbar set for the current
     * state is removed: when idle, the primary button and the primaryToolNames buttons; otherwise
     * the misc, aux and secondaryToolNames buttons.
     */
    public void refreshToolbar() {
        if (mainButton != null) {
            removeView(mainButton);
        }
        if (RecordManager.getInstance().isIdle()) {
            removeSecondaryTools();
        } else {
            removePrimaryTools();
        }

    }

    public void removeShortcut() {
        if (shortcutWindow != null) {
            removeView(shortcutWindow);
            shortcutWindow = null;
        }
    }

    /**
     * Follows the brush setting. True shows the brush window; false removes it with the flag true,
     * which also runs hideIfNoneAttached.
     */
    public void toggleFloatingMode() {
        if (AppSettings.getInstance().isBrushEnabled()) {
            showMenuButton(true);
        } else {
            removeMenuButton(true);
        }
    }

    public void refreshMainButton() {
        if (mainButton != null) {
            mainButton.expandMenu();
        }
    }

    /**
     * Skipped only while the recorder is not idle and the hide-window setting is on. Otherwise it
     * shows the ball and toolbar, the screenshot button and the brush window according to their
     * settings, and the camera preview when that setting is on.
     */
    public void refreshWindows() {
        if (RecordManager.getInstance().isIdle() || !AppSettings.getInstance().isHideWindow()) {
            getInstance().showButtons();
            getInstance().showBottomButton();
            getInstance().refreshMenu();
            if (AppSettings.getInstance().isCameraShow()) {
                getInstance().showCameraPreview();
            }
        }
    }

    public void refreshMenu() {
        showMenuButton(AppSettings.getInstance().isBrushEnabled());
    }

    public List<FloatMenuItemView> getWindowList() {
        return windowList;
    }

    /**
     * The same refresh as refreshWindows, without the state check and without the camera preview.
     */
    public void refreshAll() {
        showButtons();
        showBottomButton();
        refreshMenu();
    }

    public void updateCountdown() {
        if (countdownWindow != null) {
            countdownWindow.refreshWindow();
        }
    }

    public List<String> getPrimaryToolNames() {
        return primaryToolNames;
    }

    public List<String> getSecondaryToolNames() {
        return secondaryToolNames;
    }

    /**
     * Only acts while touch is enabled and a ball exists.
     */
    public void refreshMainButtonTouch() {
        if (touchEnabled) {
            if (mainButton != null) {
                mainButton.collapseToRecordIcon();
            }
        }
    }

    public void updateMainButton() {
        if (mainButton != null) {
            mainButton.scheduleAutoHide();
        }
    }

    /**
     * Each existing button window resets its position and shows again, and the region-select
     * window recomputes its bottom space. Absent windows are skipped.
     */
    public void updateWindowPositions() {
        if (menuButtonWindow != null) {
            menuButtonWindow.resetAndShow();
        }
        if (mainButton != null) {
            mainButton.resetAndShow();
        }
        if (bottomButtonWindow != null) {
            bottomButtonWindow.resetAndShow();
        }
        if (sensorHelper != null) {
            sensorHelper.updateBottomSpace();
        }
    }

    /**
     * Stores the setting either way but only shows the preview when enabling. Turning it off here
     * does not remove an attached preview.
     */
    public void setCameraPreviewEnabled(boolean enabled) {
        AppSettings.getInstance().setCameraShow(enabled);
        if (enabled) {
            showCameraPreview();
        }
    }

    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS broadcasts that carry a non-empty reason extra. An
     * attached audio-settings window, or else an attached helper window, is closed and the record
     * window is shown in its place. With neither attached, an attached record window is closed
     * instead and nothing new is shown.
     */
    private class CloseDialogReceiver extends BroadcastReceiver {
        final String extraReason = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeated broadcasts are throttled: when ClickGuard does not allow a click, the
            // broadcast is dropped.
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            String action = intent.getAction();
            // Broadcasts with another action or with a missing or empty reason extra are ignored.
            if (action == null || !action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || TextUtils.isEmpty(intent.getStringExtra(extraReason))) {
                return;
            }
            // A null field and a detached audio window are both treated as not open.
            if (audioSettingsWindow == null || audioSettingsWindow.getParent() == null) {
                if (helperWindow != null && helperWindow.getParent() != null) {
                    removeHelper();
                } else {
                    if (recordWindow != null && recordWindow.getParent() != null) {
                        // Removed with the flag true, so hideIfNoneAttached may also take down the
                        // countdown and edge-touch windows.
                        removeRecordWindow(true);
                    }
                    return;
                }
            } else {
                removeAudioSettings();
            }
            // Reached only after the audio-settings or helper window was removed. showRecordWindow
            // adds the record window only when none exists yet.
            showRecordWindow();
        }

    }
    public void showRecordWindow() {
        // Further calls do nothing while recordWindow is non-null; removeRecordWindow clears it.
        if (RecordManager.getInstance().isRecordSupported() && recordWindow == null) {
            recordWindow = new ToolDialogView(getApplication());
            addWindow(recordWindow, recordWindow.getParams());
        }
    }

    /**
     * Unlike showBottomButton, a false setting removes the screenshot button here, with the flag
     * true.
     */
    public void updateSideButton() {
        if (AppSettings.getInstance().isScreenShotShow()) {
            setBottomButtonShown(true);
        } else {
            removeBottomButton(true);
        }
    }

    public void showBottomButton() {
        setBottomButtonShown(AppSettings.getInstance().isScreenShotShow());
    }

    /**
     * Clears every toolbar button and builds the recording set: misc at position 0, aux at 1, then
     * each name in secondaryToolNames at i + 2. For names [home, camera] the list ends as misc,
     * aux, home, camera.
     */
    public void rebuildSecondaryToolbar() {
        removeAllToolButtons();
        // When this check fails, the toolbar is left empty after the removal above.
        if (RecordManager.getInstance().isRecordSupportedIn(getApplication())) {
            addMiscButton();
            addAuxButton();
            for (int i = 0; i < CollectionUtils.size(secondaryToolNames); i++) {
                addToolButton(secondaryToolNames.get(i), i + 2);
            }
        }
    }

    public void removeHelper() {
        if (helperWindow != null) {
            removeView(helperWindow);
            helperWindow = null;
        }
    }

    /**
     * Only attached views are updated; a detached view is never passed to updateViewLayout.
     */
    public void updateView(View view, ViewGroup.LayoutParams params) {
        if (view != null && view.getParent() != null) {
            windowManager.updateViewLayout(view, params);
        }
    }

    public void setBottomButtonShown(boolean show) {
        // Only adds. Passing false leaves an existing screenshot button in place.
        if (show && RecordManager.getInstance().isRecordSupported() && bottomButtonWindow == null) {
            bottomButtonWindow = new ScreenshotButtonWindow(getApplication());
            addWindow(bottomButtonWindow, bottomButtonWindow.getParams());
        }
    }

    /**
     * A FlagHolder event is posted after the removal; nothing is posted when no preview exists.
     */
    public void removeCameraPreview(boolean animate) {
        if (cameraPreviewWindow != null) {
            removeViewWindow(cameraPreviewWindow, animate);
            EventBus.getDefault().post(new FlagHolder());
            cameraPreviewWindow = null;
        }
    }

    public void removeFloatingMenu() {
        if (floatingMenu != null) {
            removeView(floatingMenu);
            floatingMenu = null;
        }
    }

    /**
     * The field is cleared only when the window was attached. A created but detached window keeps
     * its reference, and showShakeToStop reuses it.
     */
    public void removeShakeToStop() {
        if (shakeToStopWindow != null && shakeToStopWindow.getParent() != null) {
            removeView(shakeToStopWindow);
            shakeToStopWindow = null;
        }
    }

    public void removeAudioSettings() {
        // As with shake-to-stop, a detached audio window keeps its reference and showAudioSettings
        // reuses it.
        if (audioSettingsWindow != null && audioSettingsWindow.getParent() != null) {
            removeView(audioSettingsWindow);
            audioSettingsWindow = null;
        }
    }

    /**
     * Attaches the existing ball again, which attachView skips if it is already attached. It then
     * restarts auto-hide, blinks the ball when paused and rebuilds the toolbar for the current
     * state. Nothing happens when no ball was ever created.
     */
    public void refreshButtonWindow() {
        if (RecordManager.getInstance().isRecordSupported() && mainButton != null) {
            addWindow(mainButton, mainButton.getParams());
            // Any running animation is cancelled before auto-hide is scheduled and a possible
            // blink starts, so the two do not overlap.
            mainButton.cancelAnimation();
            mainButton.scheduleAutoHide();
            if (RecordManager.getInstance().isPaused()) {
                mainButton.startBlinkAnimation();
            }
            if (RecordManager.getInstance().isIdle()) {
                getInstance().rebuildToolbar();
            } else {
                getInstance().rebuildSecondaryToolbar();
            }
        }
    }

    /**
     * The pending auto-dismiss is cancelled as well, so hideResultRunnable is not left queued
     * after the window is gone.
     */
    public void removeResult() {
        if (resultWindow != null && resultWindow.getParent() != null) {
            removeView(resultWindow);
            resultWindow = null;
            MainHandler.getInstance().removeCallbacks(hideResultRunnable);
        }
    }

    /**
     * The toolbar set for the current state is removed even when there is no ball, because the
     * buttons are separate windows.
     */
    public void removeMainButton(boolean animate) {
        if (mainButton != null) {
            removeViewWindow(mainButton, animate);
            // The ball's record listener is detached before the reference is dropped.
            mainButton.removeRecordListener();
            mainButton = null;
        }
        if (RecordManager.getInstance().isIdle()) {
            removeSecondaryTools();
        } else {
            removePrimaryTools();
        }
    }

    /**
     * Removes both sets: the three fixed buttons and all six named kinds, whichever name list they
     * came from.
     */
    public void removeAllToolButtons() {
        if (primaryButton != null) {
            removeView(primaryButton);
            windowList.remove(primaryButton);
            primaryButton = null;
        }
        if (miscButton != null) {
            removeView(miscButton);
            windowList.remove(miscButton);
            miscButton = null;
        }
        if (auxButton != null) {
            removeView(auxButton);
            windowList.remove(auxButton);
            auxButton = null;
        }
        removeToolButton("tools");
        removeToolButton("home");
        removeToolButton("settings");
        removeToolButton("brush");
        removeToolButton("camera");
        removeToolButton("screenshot");
    }

    /**
     * Recording set only: misc, aux and each button named in secondaryToolNames. The idle set
     * stays attached.
     */
    public void removePrimaryTools() {
        if (miscButton != null) {
            removeView(miscButton);
            windowList.remove(miscButton);
            miscButton = null;
        }
        if (auxButton != null) {
            removeView(auxButton);
            windowList.remove(auxButton);
            auxButton = null;
        }
        int index = 0;
        while (index < CollectionUtils.size(secondaryToolNames)) {
            removeToolButton(secondaryToolNames.get(index));
            index++;
        }
    }

    /**
     * Idle set only: the primary button and each button named in primaryToolNames.
     */
    public void removeSecondaryTools() {
        if (primaryButton != null) {
            removeView(primaryButton);
            windowList.remove(primaryButton);
            primaryButton = null;
        }
        int index = 0;
        while (index < CollectionUtils.size(primaryToolNames)) {
            removeToolButton(primaryToolNames.get(index));
            index++;
        }
    }

    /**
     * Names other than the six known kinds match no case and do nothing; a null name throws
     * NullPointerException from the String switch.
     */
    public void removeToolButton(String tool) {
        switch (tool) {
            case "screenshot":
                if (screenshotButton != null) {
                    removeView(screenshotButton);
                    windowList.remove(screenshotButton);
                    screenshotButton = null;
                }
                break;
            case "camera":
                if (cameraButton != null) {
                    removeView(cameraButton);
                    windowList.remove(cameraButton);
                    cameraButton = null;
                }
                break;
            case "brush":
                if (brushButton != null) {
                    removeView(brushButton);
                    windowList.remove(brushButton);
                    brushButton = null;
                }
                break;
            case "home":
                if (homeButton != null) {
                    removeView(homeButton);
                    windowList.remove(homeButton);
                    homeButton = null;
                }
                break;
            case "tools":
                if (toolsButton != null) {
                    removeView(toolsButton);
                    windowList.remove(toolsButton);
                    toolsButton = null;
                }
                break;
            case "settings":
                if (settingsButton != null) {
                    removeView(settingsButton);
                    windowList.remove(settingsButton);
                    settingsButton = null;
                }
                break;
        }
    }

    /**
     * Unknown names add nothing. The index is the wanted position in windowList; each add method
     * appends instead when the index is at or past the list size. A kind that already has a button
     * is skipped, so a name listed twice yields one button.
     */
    public void addToolButton(String tool, int index) {
        switch (tool) {
            case "screenshot":
                addScreenshotButton(index);
                break;
            case "camera":
                addCameraButton(index);
                break;
            case "brush":
                addBrushButton(index);
                break;
            case "home":
                addHomeButton(index);
                break;
            case "tools":
                addToolsButton(index);
                break;
            case "settings":
                addSettingsButton(index);
                break;
        }
    }

    /**
     * Clears every toolbar button and builds the idle set: the primary button at 0, then each name
     * from primaryToolNames at its list position plus one. For names [camera, brush] the list
     * becomes primary, camera, brush.
     */
    public void rebuildToolbar() {
        removeAllToolButtons();
        if (RecordManager.getInstance().isRecordSupportedIn(getApplication())) {
            addPrimaryButton();
            int index = 0;
            while (index < CollectionUtils.size(primaryToolNames)) {
                String tool = primaryToolNames.get(index);
                // Incremented before the add, so the first tool goes to position 1, right after
                // the primary button.
                index++;
                addToolButton(tool, index);
            }
        }
    }

    /**
     * EmptyActivity is started on every call, even when the preview window already exists or
     * recording is not supported.
     */
    public void showCameraPreview() {
        EmptyActivity.start(getApplication());
        if (RecordManager.getInstance().isRecordSupported() && cameraPreviewWindow == null) {
            cameraPreviewWindow = new FloatCameraPreWindow(getApplication());
            addWindow(cameraPreviewWindow, cameraPreviewWindow.getParams());
        }
    }

    /**
     * Only acts on an attached edge-touch window: true moves it up, false animates it out.
     * removeViewWindow calls this with false after each removal.
     */
    public void setEdgeTouchActive(boolean active) {
        if (edgeTouchWindow != null && edgeTouchWindow.getParent() != null) {
            if (active) {
                edgeTouchWindow.moveUp();
            } else {
                edgeTouchWindow.animateHide();
            }
        }
    }

    /**
     * Reuses one window. Its data is refreshed on every call, and attachView adds it only when it
     * isn't already attached, without creating the countdown or edge-touch windows.
     */
    public void showShakeToStop(String time, boolean slowRecording) {
        if (RecordManager.getInstance().isRecordSupported()) {
            if (shakeToStopWindow == null) {
                shakeToStopWindow = new ShakeToStopWindow(getApplication());
            }
            shakeToStopWindow.setData(time, slowRecording);
            attachView(shakeToStopWindow, shakeToStopWindow.getWindowLayoutParams(), false);
        }
    }

    /**
     * Uses addWindow, so unlike shake-to-stop this also ensures the countdown and edge-touch
     * windows exist.
     */
    public void showAudioSettings() {
        if (RecordManager.getInstance().isRecordSupported()) {
            if (audioSettingsWindow == null) {
                audioSettingsWindow = new AudioSettingsWindow(getApplication());
            }
            addWindow(audioSettingsWindow, audioSettingsWindow.getWindowLayoutParams());
        }
    }

    public void showFloatingMenu() {
        if (RecordManager.getInstance().isRecordSupported() && floatingMenu == null) {
            floatingMenu = new RecordMenuView(getApplication());
            addWindow(floatingMenu, floatingMenu.getParams());
        }
    }

    public void removeRecordWindow(boolean animate) {
        if (recordWindow != null) {
            removeViewWindow(recordWindow, animate);
            recordWindow = null;
        }
    }

    /**
     * The countdown's animation is released before its view is detached.
     */
    public void removeCountdown() {
        if (countdownWindow != null) {
            countdownWindow.releaseAnimation();
            removeView(countdownWindow);
            countdownWindow = null;
        }
    }

    public void removeEdgeTouch() {
        if (edgeTouchWindow != null) {
            removeView(edgeTouchWindow);
            edgeTouchWindow = null;
        }
    }

    public void removeBottomButton(boolean animate) {
        if (bottomButtonWindow != null) {
            removeViewWindow(bottomButtonWindow, animate);
            bottomButtonWindow = null;
        }
    }

    public void removeScreenShotAnimation() {
        if (screenShotAnimationWindow != null) {
            removeView(screenShotAnimationWindow);
            screenShotAnimationWindow = null;
        }
    }

    /**
     * setIndex gets a fixed value for each button kind (6 here), independent of the position the
     * button takes in windowList.
     */
    private void addBrushButton(int index) {
        if (RecordManager.getInstance().isRecordSupported() && brushButton == null) {
            brushButton = new FloatMenuItemView(getApplication());
            brushButton.setIndex(6);
            addWindow(brushButton, brushButton.getParams());
            // Inserts at the requested position when it lies inside the list, otherwise appends.
            // For example, index 3 with two entries appends the button as the third.
            if (index < CollectionUtils.size(windowList)) {
                windowList.add(index, brushButton);
            } else {
                windowList.add(brushButton);
            }
        }
    }

    private void addCameraButton(int index) {
        if (RecordManager.getInstance().isRecordSupported() && cameraButton == null) {
            cameraButton = new FloatMenuItemView(getApplication());
            cameraButton.setIndex(7);
            addWindow(cameraButton, cameraButton.getParams());
            if (index < CollectionUtils.size(windowList)) {
                windowList.add(index, cameraButton);
            } else {
                windowList.add(cameraButton);
            }
        }
    }

    private void addScreenshotButton(int index) {
        if (RecordManager.getInstance().isRecordSupported() && screenshotButton == null) {
            screenshotButton = new FloatMenuItemView(getApplication());
            screenshotButton.setIndex(8);
            addWindow(screenshotButton, screenshotButton.getParams());
            if (index < CollectionUtils.size(windowList)) {
                windowList.add(index, screenshotButton);
            } else {
                windowList.add(screenshotButton);
            }
        }
    }

    /**
     * The window that results show in, or null when they don't show in a floating window (drawing
     * over apps is not allowed), so the caller opens the result screen instead.
     */
    public RecorderResultWindow getResultWindow() {
        if (!RecordManager.getInstance().isRecordSupported()) {
            return null;
        }
        if (resultWindow == null) {
            // Created lazily but not attached here; showResult does the attaching.
            resultWindow = new RecorderResultWindow(getApplication());
        }
        return resultWindow;
    }

    /**
     * Each call swaps in the new file and restarts the 3000 ms auto-dismiss. The earlier post is
     * removed first, so for two results shown 2 s apart the second stays for a full 3 s.
     */
    public void showResult(RecorderFile result) {
        if (RecordManager.getInstance().isRecordSupported()) {
            if (resultWindow == null) {
                resultWindow = new RecorderResultWindow(getApplication());
            }
            resultWindow.setRecordFile(result);
            // refresh is false, so showing a result does not create the countdown or edge-touch
            // windows.
            attachView(resultWindow, resultWindow.getWindowLayoutParams(), false);
            MainHandler.getInstance().removeCallbacks(hideResultRunnable);
            MainHandler.getInstance().postDelayed(hideResultRunnable, 3000L);
        }
    }

    /**
     * Plain removal: the flag is false, so hideIfNoneAttached is not run.
     */
    public void removeView(View view) {
        removeViewWindow(view, false);
    }

    /**
     * Detaches synchronously with removeViewImmediate and does nothing for a null or detached
     * view. With the flag true, the countdown and edge-touch windows are removed once none of the
     * main overlays remains. Every actual removal also asks an attached edge-touch window to hide.
     */
    public void removeViewWindow(View view, boolean checkOthers) {
        if (view != null && view.getParent() != null) {
            windowManager.removeViewImmediate(view);
            if (checkOthers) {
                hideIfNoneAttached();
            }
            setEdgeTouchActive(false);
        }
    }

    /**
     * Checks eight windows: the ball, record, screenshot button, camera preview, brush, shortcut,
     * helper and audio settings. The result, shake-to-stop, floating menu, toolbar buttons and
     * screenshot animation are not checked, so they can stay while the countdown and edge-touch
     * windows go.
     */
    public void hideIfNoneAttached() {
        if ((mainButton == null || mainButton.getParent() == null)
                && (recordWindow == null || recordWindow.getParent() == null)
                && (bottomButtonWindow == null || bottomButtonWindow.getParent() == null)
                && (cameraPreviewWindow == null || cameraPreviewWindow.getParent() == null)
                && (menuButtonWindow == null || menuButtonWindow.getParent() == null)
                && (shortcutWindow == null || shortcutWindow.getParent() == null)
                && (helperWindow == null || helperWindow.getParent() == null)
                && (audioSettingsWindow == null || audioSettingsWindow.getParent() == null)) {
            removeCountdown();
            removeEdgeTouch();
        }
    }

    private void addAuxButton() {
        if (RecordManager.getInstance().isRecordSupported() && auxButton == null) {
            auxButton = new FloatMenuItemView(getApplication());
            auxButton.setIndex(5);
            addWindow(auxButton, auxButton.getParams());
            // Aux goes to position 1, right after misc. With fewer than two entries it is
            // appended, which gives the same position when misc is the only entry.
            if (1 < CollectionUtils.size(windowList)) {
                windowList.add(1, auxButton);
            } else {
                windowList.add(auxButton);
            }
        }
    }

    private void addToolsButton(int index) {
        if (RecordManager.getInstance().isRecordSupported() && toolsButton == null) {
            toolsButton = new FloatMenuItemView(getApplication());
            toolsButton.setIndex(1);
            addWindow(toolsButton, toolsButton.getParams());
            if (index < CollectionUtils.size(windowList)) {
                windowList.add(index, toolsButton);
            } else {
                windowList.add(toolsButton);
            }
        }
    }

    private void addHomeButton(int index) {
        if (RecordManager.getInstance().isRecordSupported() && homeButton == null) {
            homeButton = new FloatMenuItemView(getApplication());
            homeButton.setIndex(2);
            addWindow(homeButton, homeButton.getParams());
            if (index < CollectionUtils.size(windowList)) {
                windowList.add(index, homeButton);
            } else {
                windowList.add(homeButton);
            }
        }
    }

    private void addSettingsButton(int index) {
        if (RecordManager.getInstance().isRecordSupported() && settingsButton == null) {
            settingsButton = new FloatMenuItemView(getApplication());
            settingsButton.setIndex(3);
            addWindow(settingsButton, settingsButton.getParams());
            if (index < CollectionUtils.size(windowList)) {
                windowList.add(index, settingsButton);
            } else {
                windowList.add(settingsButton);
            }
        }
    }

    private void addMiscButton() {
        if (RecordManager.getInstance().isRecordSupported() && miscButton == null) {
            miscButton = new FloatMenuItemView(getApplication());
            miscButton.setIndex(4);
            addWindow(miscButton, miscButton.getParams());
            // Misc always ends up first: it is inserted at 0 into a non-empty list and appended to
            // an empty one, which is the same position.
            if (CollectionUtils.size(windowList) > 0) {
                windowList.add(0, miscButton);
            } else {
                windowList.add(miscButton);
            }
        }
    }

    private void addPrimaryButton() {
        if (RecordManager.getInstance().isRecordSupported() && primaryButton == null) {
            primaryButton = new FloatMenuItemView(getApplication());
            primaryButton.setIndex(0);
            addWindow(primaryButton, primaryButton.getParams());
            // The primary button always ends up first, in the same way as misc in the recording
            // toolbar.
            if (CollectionUtils.size(windowList) > 0) {
                windowList.add(0, primaryButton);
            } else {
                windowList.add(primaryButton);
            }
        }
    }

    /**
     * One animation at a time: while the field is set, a new result is ignored until
     * removeScreenShotAnimation clears it.
     */
    public void showScreenShotAnimation(RecorderFile result) {
        if (RecordManager.getInstance().isRecordSupported() && screenShotAnimationWindow == null) {
            screenShotAnimationWindow = new ScreenShotAnimationWindow(getApplication());
            screenShotAnimationWindow.setRecorderFile(result);
            addWindow(screenShotAnimationWindow, screenShotAnimationWindow.getParams());
        }
    }

    /**
     * False when no edge-touch window exists; otherwise the answer comes from the window's
     * updateHoverState with the given rect and type.
     */
    public boolean isInEdgeTouchArea(Rect rect, String touchType) {
        return edgeTouchWindow != null && edgeTouchWindow.updateHoverState(rect, touchType);
    }

    public void showHelper() {
        if (RecordManager.getInstance().isRecordSupported() && helperWindow == null) {
            helperWindow = new OrientationDialogView(getApplication());
            addWindow(helperWindow, helperWindow.getParams());
        }
    }

    /**
     * Attached with refresh false, because attachView's refresh branch itself calls this method.
     */
    public void showEdgeTouch() {
        if (edgeTouchWindow == null && RecordManager.getInstance().isRecordSupported()) {
            edgeTouchWindow = new ScreenShotButtonView(getApplication());
            attachView(edgeTouchWindow, edgeTouchWindow.getParams(), false);
        }
    }

    public void showButtons() {
        // Needs both supported recording and the float-ball setting; otherwise nothing is shown or
        // posted.
        if (RecordManager.getInstance().isRecordSupported() && AppSettings.getInstance().isRecordFloatBallEnabled()) {
            if (mainButton == null) {
                mainButton = new MenuButtonWindow(getApplication());
                addWindow(mainButton, mainButton.getParams());
                if (RecordManager.getInstance().isPaused()) {
                    mainButton.startBlinkAnimation();
                }
            }
            // The ball is created only once, but the toolbar is rebuilt and a FlagHolder event
            // posted on every call.
            if (RecordManager.getInstance().isIdle()) {
                getInstance().rebuildToolbar();
            } else {
                getInstance().rebuildSecondaryToolbar();
            }
            EventBus.getDefault().post(new FlagHolder());
        }
    }

    /**
     * Attached without refresh, because attachView's refresh branch itself calls this method.
     */
    public void showCountdown() {
        if (countdownWindow == null && RecordManager.getInstance().isRecordSupported()) {
            countdownWindow = new CountdownWindow(getApplication());
            attachView(countdownWindow, countdownWindow.getWindowLayoutParams(), false);
        }
    }

    /**
     * Width and height come from the countdown window. Each falls back to the screen size when
     * that window is absent or not yet laid out, which reads as 0. Orientation 1 puts the smaller
     * side first and any other value the larger; 1080 by 2340 gives [1080, 2340] or [2340, 1080].
     */
    public int[] getScreenSize(int orientation) {
        final int[] size = new int[2];
        int w = getInstance().getCountdownWidth();
        if (w == 0) {
            w = ScreenUtils.getScreenWidth(AppContext.getInstance().getApplication());
        }

        int h = getInstance().getCountdownHeight();
        if (h == 0) {
            h = ScreenUtils.getScreenHeight(AppContext.getInstance().getApplication());
        }
        if (orientation == 1) {
            size[0] = Math.min(w, h);
            size[1] = Math.max(w, h);
        } else {
            size[0] = Math.max(w, h);
            size[1] = Math.min(w, h);
        }
        return size;
    }

    /**
     * Returns 0 when no countdown window exists, which getScreenSize treats as unknown.
     */
    public int getCountdownHeight() {
        if (countdownWindow != null) {
            return countdownWindow.getHeight();
        }
        return 0;
    }

    public int getCountdownWidth() {
        if (countdownWindow != null) {
            return countdownWindow.getWidth();
        }
        return 0;
    }
}
