/*
 * Runs a foreground service that keeps an ongoing notification with recorder controls and starts
 * recordings or screenshots when asked. Static helpers start or stop it by sending intents to
 * itself. Each onStartCommand posts the notification and calls startForeground, then either stops
 * the service or hands it to RecordManager and runs the requested operation. The notification's
 * custom views are rebuilt from RecordManager's state on every post, so the buttons shown follow
 * standby, recording or paused. A PowerScreenReceiver for screen on/off and unlock broadcasts
 * lives from onCreate to onDestroy, and the broadcast action names are chosen per flavor in the
 * static initializer.
 */
package com.android.recorder.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.recorder.activity.MainActivity;
import com.android.recorder.activity.SplashBeforeActivity;
import com.android.recorder.manager.record.RecordManager;
import com.android.recorder.model.receiver.PermissionReceiver;
import com.android.recorder.model.receiver.PowerScreenReceiver;
import com.android.recorder.model.receiver.RecorderStateReceiver;
import com.android.recorder.util.FlavorUtils;
import com.android.recorder.util.PendingIntentUtils;
import com.android.recorder.util.RecordUtils;
import com.android.recorder.util.ScreenshotHelper;
import com.lb.library.AppContext;
import com.lb.library.task.TaskScheduler;

import tool.video.screen.recorder.R;

public class ScreenRecorderService extends Service {
    private NotificationManager notificationManager;
    private PowerScreenReceiver screenReceiver;
    /**
     * Assigned exactly once by the static initializer; every switch branch sets it, which a static
     * final field needs.
     */
    public static final String stopAction;
    /**
     * Broadcast action shared by the record and screenshot buttons; the receiver tells them apart
     * by the "type" extra (0 for record, 1 for screenshot).
     */
    public static String recordAction;
    /**
     * Extra keys and values shared by sendOperation, requestStop and onStartCommand:
     * ServiceOperation holds RecordOperation or ScreenshotOperation, and ServiceStop holds a
     * boolean.
     */
    private static final String ServiceOperation = "ServiceOperation";
    private static final String ServiceStop = "ServiceStop";
    private static final String RecordOperation = "ScreenRecord";
    private static final String ScreenshotOperation = "Screenshot";
    /**
     * The same id is given to the builder and to the channel created in showNotification, so on
     * Android O and later the notification lands in that channel.
     */
    private static final String CHANNEL_ID = "ScreenRecorder";

    static {
        // Flavors 0, 1 and 2 get their own action prefix and any other value falls back to the
        // plain one. For example, flavor 1 yields the ".tab." REQUEST_RECORDE and QUITE actions.
        switch (FlavorUtils.getFlavor()) {
            case 0:
                recordAction = "android.intent.action.ijs.as.REQUEST_RECORDE";
                stopAction = "android.intent.action.ijs.as.QUITE";
                break;
            case 1:
                recordAction = "android.intent.action.ijs.tab.REQUEST_RECORDE";
                stopAction = "android.intent.action.ijs.tab.QUITE";
                break;
            case 2:
                recordAction = "android.intent.action.ijs.theme.REQUEST_RECORDE";
                stopAction = "android.intent.action.ijs.theme.QUITE";
                break;
            default:
                recordAction = "android.intent.action.ijs.REQUEST_RECORDE";
                stopAction = "android.intent.action.ijs.QUITE";
                break;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        AppContext lifecycleManager = AppContext.getInstance();
        // Registration with AppContext is undone at the end of onDestroy.
        lifecycleManager.addService(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        this.screenReceiver = new PowerScreenReceiver();
        // Registered here and unregistered in onDestroy, so the receiver only gets screen events
        // while the service exists.
        registerReceiver(this.screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
        }
        // RecordManager is told the service is going away before the framework's own teardown
        // runs.
        RecordManager.getInstance().onServiceDestroy();
        super.onDestroy();
        AppContext.getInstance().removeService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop request carries ServiceStop=true and skips the operation handling. The
        // notification is still posted first so that startForeground is called before stopping.
        if (intent != null && intent.getBooleanExtra(ServiceStop, false)) {
            showNotification();
            // Passing true removes the control notification together with the foreground state, so
            // no notification outlives the service.
            stopForeground(true);
            stopSelf();
        } else {
            showNotification();
            // RecordManager receives the service on every start command, not only the first one.
            RecordManager.getInstance().onServiceStart(this);
        if (intent != null) {
            String operation = intent.getStringExtra(ServiceOperation);
                // start() sends an empty operation that matches no case, so that start command
                // only refreshes the notification and calls RecordManager.onServiceStart.
                switch (operation) {
                    case RecordOperation:
                        RecordUtils.startRecord();
                        break;
                    case ScreenshotOperation:
                        ScreenshotHelper.getInstance().takeScreenshot();
                        break;
                }
            }
        }
        // With START_STICKY the system may recreate the service after killing it and redeliver a
        // null intent. The null checks then still post the notification and notify RecordManager,
        // but run no operation.
        return START_STICKY;
    }

    private String getAppString(int res) {
        return AppContext.getInstance().getContext().getResources().getString(res);
    }

    /**
     * Wires a click action to every button, then shows only the subset that fits the recorder
     * state. notificationStyle 0 is the small collapsed layout and 1 is the big layout; the style
     * only changes the request codes.
     */
    private void bindControlViews(RemoteViews remoteViews, int notificationStyle) {
        int which;
        String recordAction = ScreenRecorderService.recordAction;
        String stopAction = ScreenRecorderService.stopAction;
        // Style 0 uses request codes 20xx and style 1 uses 30xx. For example, the record button
        // gets 2021 in the small view and 3021 in the big one, so each layout gets its own
        // PendingIntents.
        which = notificationStyle == 0 ? 2021 : 3021;
        setActionClickWithType(remoteViews, R.id.ll_recorde, recordAction, which, 0);
        which = notificationStyle == 0 ? 2026 : 3026;
        // Pause, resume and stop share one request code but send different actions, so their
        // intents still differ.
        setActionClick(remoteViews, R.id.ll_pause, RecorderStateReceiver.ACTION_PAUSE, which);
        which = notificationStyle == 0 ? 2026 : 3026;
        setActionClick(remoteViews, R.id.ll_resume, RecorderStateReceiver.ACTION_RESUME, which);
        which = notificationStyle == 0 ? 2026 : 3026;
        setActionClick(remoteViews, R.id.ll_stop, RecorderStateReceiver.ACTION_STOP, which);
        which = notificationStyle == 0 ? 2022 : 3022;
        // Screenshot sends the same action as record but carries type 1 and its own request code.
        setActionClickWithType(remoteViews, R.id.ll_shot, recordAction, which, 1);
        which = notificationStyle == 0 ? 2023 : 3023;
        // Camera, brush and tool go to PermissionReceiver actions and share one request code per
        // style.
        setActionClick(remoteViews, R.id.ll_camera, PermissionReceiver.ACTION_CAMERA, which);
        which = notificationStyle == 0 ? 2023 : 3023;
        setActionClick(remoteViews, R.id.ll_brush, PermissionReceiver.ACTION_BRUSH, which);
        which = notificationStyle == 0 ? 2023 : 3023;
        setActionClick(remoteViews, R.id.ll_tool, PermissionReceiver.ACTION_TOOL, which);
        setHomeClick(remoteViews, notificationStyle);
        which = notificationStyle == 0 ? 2025 : 3025;
        // Both exit buttons send stopAction; in standby only ll_exit_2 is shown.
        setActionClick(remoteViews, R.id.ll_exit, stopAction, which);
        which = notificationStyle == 0 ? 2025 : 3025;
        setActionClick(remoteViews, R.id.ll_exit_2, stopAction, which);
        // Any state other than 0, 1 or 2 leaves every button's visibility as the layout defines
        // it.
        int state = RecordManager.getInstance().getState();
        switch (state) {
            case 0: // standby
                remoteViews.setViewVisibility(R.id.ll_recorde, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_pause, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_resume, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_stop, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_shot, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_camera, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_brush, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_tool, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_home, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_exit, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_exit_2, View.VISIBLE);
                break;
            case 1: // recording
                remoteViews.setViewVisibility(R.id.ll_recorde, View.GONE);
                // While recording, pause is shown only when RecordManager reports pausing as
                // enabled; stop is always offered.
                remoteViews.setViewVisibility(R.id.ll_pause, RecordManager.getInstance().isPauseEnabled() ? View.VISIBLE : View.GONE);
                remoteViews.setViewVisibility(R.id.ll_resume, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_stop, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_shot, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_camera, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_brush, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_tool, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_home, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_exit, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_exit_2, View.GONE);
                break;
            case 2: // recording paused
                remoteViews.setViewVisibility(R.id.ll_recorde, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_pause, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_resume, RecordManager.getInstance().isPauseEnabled() ? View.VISIBLE : View.GONE);
                remoteViews.setViewVisibility(R.id.ll_stop, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_shot, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_camera, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_brush, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_tool, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_home, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_exit, View.GONE);
                remoteViews.setViewVisibility(R.id.ll_exit_2, View.GONE);
                break;
        }
        // Labels are re-set on every bind from the AppContext context's resources.
        remoteViews.setTextViewText(R.id.record_text, getAppString(R.string.record));
        remoteViews.setTextViewText(R.id.pause_text, getAppString(R.string.pause));
        remoteViews.setTextViewText(R.id.resume_text, getAppString(R.string.resume));
        remoteViews.setTextViewText(R.id.stop_text, getAppString(R.string.stop));
        remoteViews.setTextViewText(R.id.screenshot_text, getAppString(R.string.screenshot));
        remoteViews.setTextViewText(R.id.camera_text, getAppString(R.string.camera));
        remoteViews.setTextViewText(R.id.brush_text, getAppString(R.string.brush));
        remoteViews.setTextViewText(R.id.tools_text, getAppString(R.string.tool));
        remoteViews.setTextViewText(R.id.home_text, getAppString(R.string.home));
        remoteViews.setTextViewText(R.id.edit_text, getAppString(R.string.Exit));
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void setHomeClick(RemoteViews customView, int styleType) {
        // The number of live activities and the top one decide whether Home must relaunch the app
        // from its splash screen.
        int backgroundViewStyle = AppContext.getInstance().getActivityCount();
        Activity activity = AppContext.getInstance().getTopActivity();
        Intent intent;
        // && binds tighter than ||, so this reads as count == 0 or (count == 1 and the top
        // activity is the splash). For example, a count of 1 with MainActivity on top opens
        // MainActivity directly.
        if (backgroundViewStyle == 0 || backgroundViewStyle == 1 && activity instanceof SplashBeforeActivity) {
            intent = new Intent(this, SplashBeforeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // MainActivity and SplashBeforeActivity both receive select_type "home", whichever one is
        // chosen.
        intent.putExtra("select_type", "home");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Home opens an activity rather than sending a broadcast, so it uses its own request code,
        // 2024 or 3024.
        int which = styleType == 0 ? 2024 : 3024;
        PendingIntent pendingIntent = PendingIntentUtils.getActivity(this,
                which, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        customView.setOnClickPendingIntent(R.id.ll_home, pendingIntent);
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void setPendingClick(RemoteViews customView, int ll_record, Intent intent, int requestCode) {
        PendingIntent pendingIntent = PendingIntentUtils.getBroadcast(this,
                requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        customView.setOnClickPendingIntent(ll_record, pendingIntent);
    }

    private void setActionClick(RemoteViews customView, int ll_record, String action, int requestCode) {
        // A type of -1 means no "type" extra is attached.
        setActionClickWithType(customView, ll_record, action, requestCode, -1);
    }

    @SuppressLint("WrongConstant")
    private void setActionClickWithType(RemoteViews customView, int ll_shot, String action, int requestCode, int type) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND (hidden API)
        intent.addFlags(16777216);
        if (type != -1) {
            // The receiver uses this extra to tell record (0) from screenshot (1), since both
            // share recordAction.
            intent.putExtra("type", type);
        }
        setPendingClick(customView, ll_shot, intent, requestCode);
    }

    /**
     * Everything, including startForeground, runs only when the NotificationManager was obtained
     * in onCreate.
     */
    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "ScreenRecorderName",
                        NotificationManager.IMPORTANCE_LOW);
                // The channel is silent, has no lights, vibration or badge, and stays hidden on
                // the lock screen. Creating a channel whose id already exists is allowed, so
                // repeating this on every post is harmless.
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setLightColor(Notification.COLOR_DEFAULT);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            } else {
                // Before Android O there are no channels, so the defaults are set on the builder
                // instead.
                builder.setDefaults(Notification.PRIORITY_DEFAULT);
            }
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setSmallIcon(R.mipmap.ic_notification);
            RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.notification_control_layout);
            // The expanded view always uses the big layout with style 1 request codes.
            bindControlViews(mContentView, 1);
            builder.setCustomBigContentView(mContentView);
            // On Android S and later the collapsed view gets its own small layout with the title
            // hidden and style 0 request codes. On older versions the big RemoteViews is reused as
            // the collapsed view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mContentView = new RemoteViews(getPackageName(), R.layout.notification_control_layout_content_small);
                mContentView.setViewVisibility(R.id.title_layout, View.GONE);
                bindControlViews(mContentView, 0);
            }
            builder.setCustomContentView(mContentView);
            builder.setPriority(2);
            // notify and startForeground both use id 1, so they update one notification rather
            // than showing two.
            notificationManager.notify(1, builder.build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // media projection | microphone foreground service types
                startForeground(1, builder.build(), 160);
            } else {
                startForeground(1, builder.build());
            }
        }
    }

    /**
     * On Android O and later, startForegroundService requires the service to call startForeground
     * soon, which showNotification does on every start command. Any exception while starting is
     * swallowed, so callers get no feedback.
     */
    private static void sendOperation(String operation) {
        try {
            Context context = AppContext.getInstance().getContext();
            Intent intent = new Intent(context, ScreenRecorderService.class);
            intent.putExtra(ServiceOperation, operation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A positive delay schedules the send under the tag "StartScreenRecorderService". A delay of
     * zero or less cancels any task pending under that tag and sends at once, so an immediate
     * start supersedes a delayed one.
     */
    public static void startWithDelay(final String operation, int delay) {
        if (delay > 0) {
            TaskScheduler.postDelayed("StartScreenRecorderService", new Runnable() {
                @Override
                public void run() {
                    ScreenRecorderService.sendOperation(operation);
                }
            }, delay);
        } else {
            TaskScheduler.cancel("StartScreenRecorderService");
            sendOperation(operation);
        }
    }

    /**
     * An empty operation only brings the service up and refreshes its notification.
     */
    public static void start() {
        startWithDelay("", 0);
    }

    /**
     * The stop request is sent as a start command rather than through stopService, so it goes
     * through onStartCommand's ServiceStop branch.
     */
    public static void requestStop() {
        try {
            Context context = AppContext.getInstance().getContext();
            Intent intent = new Intent(context, ScreenRecorderService.class);
            intent.putExtra(ServiceStop, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
        }
    }
}
