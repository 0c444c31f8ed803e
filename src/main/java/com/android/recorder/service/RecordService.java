/*
 * Runs the screen recorder's foreground service and builds its ongoing notification, whose buttons
 * drive recording, screenshots and other tools. Callers use the static helpers to send a start
 * intent with an operation name, or a stop intent, and onStartCommand routes each one. Every start
 * command first posts the foreground notification, then sets up the projection manager through
 * RecordManager and dispatches the operation. The notification is rebuilt from RecordManager's
 * current state, so which buttons show follows that state, and each button opens
 * NotificationEmptyActivity carrying the action it stands for. A screen power receiver is
 * registered for the service's whole lifetime.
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
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.recorder.activity.MainActivity;
import com.android.recorder.activity.NotificationEmptyActivity;
import com.android.recorder.activity.SplashBeforeActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.ActivityLauncher;
import com.android.recorder.settings.ActivityLauncher2;
import com.android.recorder.settings.RecordErrorHandler;
import com.android.recorder.settings.ScreenshotManager;
import com.android.recorder.model.receiver.PermissionReceiver;
import com.android.recorder.model.receiver.PowerScreenReceiver;
import com.android.recorder.model.receiver.RecorderStateReceiver;
import com.lb.library.AppContext;
import com.lb.library.ClickGuard;
import com.lb.library.task.TaskScheduler;

import tool.video.screen.recorder.R;

/*前台服务*/
public class RecordService extends Service {
    /**
     * Chosen once in the static block from the launch mode; it is sent as the action of both exit
     * buttons.
     */
    public final static String quitAction;
    /**
     * Shared by the record and screenshot buttons, which the key_operate_type extra (0 and 1)
     * tells apart; only the static block assigns it in this class.
     */
    public static String requestRecordAction;

    private NotificationManager notificationManager;//status管理

    static {
        // Launch modes 0, 1 and 2 each get their own pair of action strings, and any other value
        // falls back to the plain pair.
        int launch = ActivityLauncher2.getLaunchMode();
        switch (launch){
            case 0:
                quitAction = "android.intent.action.ijs.as.QUITE";
                requestRecordAction="android.intent.action.ijs.as.REQUEST_RECORDE";
                break;
            case 1:
                quitAction = "android.intent.action.ijs.tab.QUITE";
                requestRecordAction="android.intent.action.ijs.tab.REQUEST_RECORDE";
                break;
            case 2:
                quitAction = "android.intent.action.ijs.theme.QUITE";
                requestRecordAction="android.intent.action.ijs.theme.REQUEST_RECORDE";
                break;
            default:
                quitAction = "android.intent.action.ijs.QUITE";
                requestRecordAction="android.intent.action.ijs.REQUEST_RECORDE";
                break;
        }
    }

    private PowerScreenReceiver powerScreenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null if the lookup fails, and showForegroundNotification then does nothing at all.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Adds this service to AppContext's registry; onDestroy takes it out again.
        AppContext.getInstance().addService(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("android.intent.action.USER_PRESENT");
        powerScreenReceiver = new PowerScreenReceiver();
        registerReceiver(powerScreenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The null check and the reset below keep a second onDestroy from unregistering the same
        // receiver twice.
        if (powerScreenReceiver != null) {
            unregisterReceiver(powerScreenReceiver);
            powerScreenReceiver = null;
        }
        RecordManager.getInstance().releaseProjectionManager();
        super.onDestroy();
        AppContext.getInstance().removeService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stop request arrives as a start command because stopRecordService may use
        // startForegroundService. Android then expects startForeground to be called promptly, so
        // the notification is posted just before it is taken down and the service stops.
        if (intent != null && intent.getBooleanExtra("ServiceStop", false)) {
            showForegroundNotification();
            stopForeground(true);
            stopSelf();
        } else {
            // The notification must be up before initProjectionManager. From Android R on, it
            // declares the media projection and microphone foreground types.
            showForegroundNotification();
            RecordManager.getInstance().initProjectionManager(this);
            // A null intent, as on a START_STICKY restart, still gets the notification and
            // projection setup but runs no operation.
            if (intent != null) {
                String operation = intent.getStringExtra("ServiceOperation");
                // startRecordService sends an empty operation, which lands in the default branch
                // and only brings the service up.
                switch (operation) {
                    case "ScreenRecord":
                        RecordErrorHandler.startRecordingOrRollBack();
                        break;
                    case "Screenshot":
                        // ClickGuard drops screenshot requests that come too close together.
                        if (ClickGuard.isClickAllowed()) {
                            ScreenshotManager.getInstance().startCapture();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Reads strings from AppContext's context rather than the service, for every label on each
     * rebuild.
     */
    private String getResourceString(final int resId) {
        return AppContext.getInstance().getContext().getResources().getString(resId);
    }

    /**
     * viewStyle 0 gives request codes in the 1000s and any other value gives the 2000s, so the
     * small and big layouts never share one. For example, pause is 1500 on the small view and 2500
     * on the big one, and record and screenshot differ both in code (1000 and 1100) and in operate
     * type (0 and 1).
     */
    private void updateNotificationViews(final RemoteViews rv, int viewStyle){
        bindActionClickWithType(rv, R.id.ll_recorde, requestRecordAction, viewStyle == 0?1000:2000,0);
        bindActionClick(rv, R.id.ll_pause, RecorderStateReceiver.pauseAction, viewStyle == 0?1500:2500);
        bindActionClick(rv, R.id.ll_resume, RecorderStateReceiver.resumeAction, viewStyle == 0?1600:2600);
        bindActionClick(rv, R.id.ll_stop, RecorderStateReceiver.stopAction, viewStyle == 0?1700:2700);
        bindActionClickWithType(rv, R.id.ll_shot, requestRecordAction, viewStyle == 0?1100:2100,1);
        bindActionClick(rv, R.id.ll_camera,PermissionReceiver.cameraAction, viewStyle == 0?1800:2800);
        bindActionClick(rv, R.id.ll_brush,PermissionReceiver.brushAction, viewStyle == 0?1900:2900);
        bindActionClick(rv, R.id.ll_tool,PermissionReceiver.toolsAction, viewStyle == 0?1200:2200);
        bindHomeClickIntent(rv, viewStyle);
        bindActionClick(rv, R.id.ll_exit, quitAction, viewStyle == 0?1400:2400);
        bindActionClick(rv, R.id.ll_exit_2, quitAction, viewStyle == 0?1400:2400);

        // 0: ready, 1: recording, 2: paused
        switch (RecordManager.getInstance().getState()) {
            case 0:
                rv.setViewVisibility(R.id.ll_recorde, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_resume, View.GONE);
                rv.setViewVisibility(R.id.ll_pause, View.GONE);
                rv.setViewVisibility(R.id.ll_stop, View.GONE);
                rv.setViewVisibility(R.id.ll_shot, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_camera, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_brush, View.GONE);
                rv.setViewVisibility(R.id.ll_tool, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_home, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_exit, View.GONE);
                rv.setViewVisibility(R.id.ll_exit_2, View.VISIBLE);
                break;
            case 1:
                rv.setViewVisibility(R.id.ll_recorde, View.GONE);
                rv.setViewVisibility(R.id.ll_resume, View.GONE);
                // While recording, pause shows only if RecordManager reports it can record now.
                rv.setViewVisibility(R.id.ll_pause, RecordManager.getInstance().canRecordNow() ? View.VISIBLE : View.GONE);
                rv.setViewVisibility(R.id.ll_stop, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_shot, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_camera, View.GONE);
                rv.setViewVisibility(R.id.ll_brush, View.GONE);
                rv.setViewVisibility(R.id.ll_tool, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_home, View.GONE);
                rv.setViewVisibility(R.id.ll_exit, View.GONE);
                rv.setViewVisibility(R.id.ll_exit_2, View.GONE);
                break;
            case 2:
                rv.setViewVisibility(R.id.ll_recorde, View.GONE);
                // While paused, resume is offered only if recording can go on now.
                rv.setViewVisibility(R.id.ll_resume, RecordManager.getInstance().canRecordNow() ? View.VISIBLE : View.GONE);
                rv.setViewVisibility(R.id.ll_pause, View.GONE);
                rv.setViewVisibility(R.id.ll_stop, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_shot, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_camera, View.GONE);
                rv.setViewVisibility(R.id.ll_brush, View.GONE);
                rv.setViewVisibility(R.id.ll_tool, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_home, View.GONE);
                rv.setViewVisibility(R.id.ll_exit, View.GONE);
                rv.setViewVisibility(R.id.ll_exit_2, View.GONE);
                break;
        }

        rv.setTextViewText(R.id.record_text, getResourceString(R.string.record));
        rv.setTextViewText(R.id.pause_text, getResourceString(R.string.pause));
        rv.setTextViewText(R.id.resume_text, getResourceString(R.string.resume));
        rv.setTextViewText(R.id.stop_text, getResourceString(R.string.stop));
        rv.setTextViewText(R.id.screenshot_text, getResourceString(R.string.screenshot));
        rv.setTextViewText(R.id.camera_text, getResourceString(R.string.camera));
        rv.setTextViewText(R.id.brush_text, getResourceString(R.string.brush));
        rv.setTextViewText(R.id.tools_text, getResourceString(R.string.tool));
        rv.setTextViewText(R.id.home_text, getResourceString(R.string.home));
        rv.setTextViewText(R.id.edit_text, getResourceString(R.string.Exit));
    }
    @SuppressLint("UnspecifiedImmutableFlag")
    private void bindHomeClickIntent(final RemoteViews rv, int viewStyle) {
        Intent intent;
        // When no activity is open, or the only one is SplashBeforeActivity, home goes through the
        // splash. Otherwise it opens MainActivity directly. Both get select_type "home" and a
        // new-task flag.
        int mode = AppContext.getInstance().getActivityCount();
        Activity activity = AppContext.getInstance().getTopActivity();
        if (mode == 0 || (mode == 1 && activity instanceof SplashBeforeActivity)) {
            intent = new Intent(this, SplashBeforeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.putExtra("select_type", "home");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1300 on the small view or 2300 on the big one, following the same scheme as
        // the other buttons.
        PendingIntent pd = ActivityLauncher.getActivityPendingIntent(this, viewStyle == 0?1300:2300,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        rv.setOnClickPendingIntent(R.id.ll_home, pd);
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void bindClickIntent(final RemoteViews rv, int viewId, Intent intent, int requestCode) {
        PendingIntent pd = ActivityLauncher.getActivityPendingIntent(this, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        rv.setOnClickPendingIntent(viewId, pd);
    }

    private void bindActionClick(final RemoteViews rv, int viewId, String action,
                                 int requestCode) {
        // A type of -1 means the intent carries no key_operate_type extra.
        bindActionClickWithType(rv, viewId,action,requestCode,-1);
    }

    @SuppressLint("WrongConstant")
    private void bindActionClickWithType(final RemoteViews rv, int viewId, String action,
                                 int requestCode, int type) {
        // Every action button opens the same activity and differs only by extras and request code.
        // The activity receives the action string in key_action instead of a broadcast.
        Intent iShutDown = new Intent(this, NotificationEmptyActivity.class);
        iShutDown.putExtra("key_action", action);
        // A raw flag value is added here, and the WrongConstant lint check is suppressed for it.
        iShutDown.addFlags(0x01000000);
        if (type != -1){
            iShutDown.putExtra("key_operate_type",type);
        }
        bindClickIntent(rv, viewId, iShutDown, requestCode);
    }


    private void showForegroundNotification(){
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this, "ScreenRecorder");
        if (notificationManager != null) {
            // From Android O a channel is required. It is created on each call with the same ID,
            // with low importance, hidden from the lock screen, and with no sound, vibration,
            // lights or badge. Older versions instead clear the builder's defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("ScreenRecorder",
                        "ScreenRecorderName", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(0);
                notificationChannel.setShowBadge(false);

                notificationManager.createNotificationChannel(notificationChannel);
            } else {
                notiBuilder.setDefaults(0);
            }

            notiBuilder.setAutoCancel(false);
            notiBuilder.setOngoing(true);
            notiBuilder.setSmallIcon(R.mipmap.ic_notification);

            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_control_layout);
            // The big view always uses style 1, so its buttons get the 2000-range request codes.
            updateNotificationViews(rv,1);
            notiBuilder.setCustomBigContentView(rv);
            // From Android S the collapsed view uses a separate small layout with its title hidden
            // and style 0 codes. Earlier versions show the same big RemoteViews collapsed too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                RemoteViews rv2 = new RemoteViews(getPackageName(),
                        R.layout.notification_control_layout_content_small);
                rv2.setViewVisibility(R.id.title_layout, View.GONE);
                updateNotificationViews(rv2,0);
                notiBuilder.setCustomContentView(rv2);
            } else {
                notiBuilder.setCustomContentView(rv);
            }
            notiBuilder.setPriority(2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(30901, notiBuilder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(30901, notiBuilder.build());
            }
        }
    }

    /**
     * Starts right away with an empty operation, which also cancels any pending delayed start.
     */
    public static void startRecordService() {
        startRecordServiceDelayed("", 0);
    }

    public static void startRecordServiceDelayed(final String action, int delay) {
        // A positive delay queues the send under a fixed key. Zero or a negative delay calls
        // cancel on that same key and then sends at once. For example,
        // startRecordServiceDelayed("ScreenRecord", 3000) followed within three seconds by
        // startRecordService() cancels the queued start and sends an empty operation now.
        if (delay > 0) {
            TaskScheduler.postDelayed("StartScreenRecorderService", new Runnable() {
                @Override
                public void run() {
                    sendServiceOperation(action);
                }
            }, delay);

        } else {
            TaskScheduler.cancel("StartScreenRecorderService");
            sendServiceOperation(action);
        }
    }

    /**
     * Uses the application context from AppContext, so a caller needs no Context of its own. From
     * Android O it uses startForegroundService, which is why onStartCommand always posts the
     * notification. Any exception from starting the service is caught and ignored, so the caller
     * gets no sign of a failed start.
     */
    private static void sendServiceOperation(final String action) {
        try {
            Context context = AppContext.getInstance().getContext();
            Intent intent = new Intent(context, RecordService.class);
            intent.putExtra("ServiceOperation", action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Delivers ServiceStop through a start command rather than stopService, so onStartCommand runs
     * and can post the notification before stopping. As with starting, any exception is ignored.
     */
    public static void stopRecordService() {
        try {
            Context context = AppContext.getInstance().getContext();
            Intent intent = new Intent(context, RecordService.class);
            intent.putExtra("ServiceStop", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception ignored) {
        }
    }
}
