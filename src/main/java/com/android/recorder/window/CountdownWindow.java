/*
 * Shows a full-screen transparent overlay that counts down the seconds before recording starts.
 * startCountdown reads the length from settings, shows the first number and queues message 0 on
 * CountdownHandler one second later. Each tick decrements the count, updates the text and replays
 * the animation. At zero the text is blanked, RecordService is started after 300 ms, and 300 ms
 * later the window hides, clears counting and calls FloatWindowController.onCountdownFinished. The
 * counting flag is shared by startCountdown, the handler and every visibility decision.
 */
package com.android.recorder.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.service.RecordService;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;
import com.lb.library.task.TaskScheduler;

import java.lang.ref.WeakReference;

import tool.video.screen.recorder.R;

/**
 * A window that displays countdown before screen capture.
 */
public class CountdownWindow extends RelativeLayout  {

    /**
     * The handler keeps only a weak reference, so a queued tick does not keep the window
     * reachable; once the window is collected, ticks are dropped.
     */
    private final CountdownHandler handler = new CountdownHandler(this);
    private TextView countText;
    private int countdownSeconds = 3;
    /**
     * Set by startCountdown and cleared only in the handler's final runnable. While it is true, a
     * new start is ignored and the window stays visible.
     */
    private boolean counting = false;
    private Animation animation;

    /**
     * Measured once at construction and not re-measured on configuration changes in this class.
     */
    protected final int screenWidth = ScreenUtils.getScreenWidth(getContext());
    protected final int screenHeight = ScreenUtils.getScreenHeight(getContext());
    protected final WindowManager.LayoutParams layoutParams;

    public CountdownWindow(Context context) {
        this(context, null);
    }

    public CountdownWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.parseColor("#00000000"));

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.countdown_animation);
        // fillAfter keeps the last animation frame on screen between ticks.
        animation.setFillAfter(true);

        layoutParams = new WindowManager.LayoutParams();
        initLayoutParams();
        initView();
        // Hidden until startCountdown makes it visible.
        setVisibility(GONE);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.count_down_window_layout, this);
        countText = findViewById(R.id.count_text);

        // A tap makes the window untouchable again and asks the controller to refresh all windows.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTouchEnable(false);
                FloatWindowController.getInstance().refreshWindows();
            }
        });
    }

    /**
     * After this call animation is null, so playCountAnimation does nothing until a new window is
     * built.
     */
    public void releaseAnimation() {
        if (countText != null) {
            countText.clearAnimation();
        }
        if (animation != null) {
            animation.cancel();
        }
        animation = null;
    }

    public void playCountAnimation() {
        if (countText != null && animation != null) {
            countText.clearAnimation();
            countText.startAnimation(animation);
        }
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }

    public boolean isCounting() {
        return counting;
    }

    /**
     * Forces the window visible while the controller refreshes and repositions windows, then
     * restores visibility from counting and refreshes the record engine.
     */
    public void refreshWindow() {
        FloatWindowController.getInstance().refreshWindows();
        setVisibility(View.VISIBLE);
        LogUtil.debug("DevLog", CountdownWindow.class.getSimpleName() + " onConfigurationChanged");
        FloatWindowController.getInstance().updateWindowPositions();
        setVisibility(counting? View.VISIBLE : View.GONE);
        RecordManager.getInstance().refreshEngine();
    }

    /*
     * 初始化布局参数
     */
    public void initLayoutParams() {
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_TOUCHABLE lets touches pass through to whatever is beneath. FLAG_NOT_FOCUSABLE
        // keeps key input away from this window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Ignored while already counting. For example, with 3 seconds it shows 3, then 2 and 1 on
     * later ticks, and recording starts about 300 ms after the tick that reaches zero.
     */
    public void startCountdown() {
        if(counting) {
            return;
        }
        counting = true;
        countdownSeconds = RecordSettings.getCountdownSeconds(AppSettings.getInstance().getCountDown());
        countText.setText(String.valueOf(countdownSeconds));
        setVisibility(View.VISIBLE);
        playCountAnimation();
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindow();
        // Refreshes immediately, then once more 500 ms later through a named TaskScheduler task.
        TaskScheduler.postDelayed("CountdownWindowConfigurationChanged", new Runnable() {
            @Override
            public void run() {
                refreshWindow();
            }
        }, 500L);}

    /**
     * The flags are rebuilt from FLAG_NOT_FOCUSABLE each time, and FLAG_NOT_TOUCHABLE is added
     * only when disabling. The window stays visible while counting even when touch is off.
     */
    public void setTouchEnable(boolean enable) {
        setVisibility(enable || counting ? VISIBLE : GONE);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (!enable) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        FloatWindowController.getInstance().updateView(this, layoutParams);
    }

    private static class CountdownHandler extends Handler {
        private final WeakReference<CountdownWindow> windowRef;

        CountdownHandler(CountdownWindow window) {
            windowRef = new WeakReference<>(window);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CountdownWindow window = windowRef.get();
            if(window == null) {
                return;
            }
            // Only message 0 is handled. A count of 1 reaches 0 on this tick and takes the finish
            // branch; any pending message 0 is removed so no further tick runs.
            if (msg.what == 0) {
                window.countdownSeconds--;
                if (window.countdownSeconds <= 0) {
                    removeMessages(0);
                    window.countText.setText(" ");
                    RecordService.startRecordServiceDelayed("ScreenRecord", 300);
                    MainHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // counting is cleared only here, so startCountdown stays blocked until
                            // the finish callback has run.
                            window.setVisibility(GONE);
                            window.counting = false;
                            FloatWindowController.getInstance().onCountdownFinished();
                        }
                    }, 300);
                } else {
                    if(window.countText != null) {
                        window.countText.setText(String.valueOf(window.countdownSeconds));
                        window.playCountAnimation();
                    }
                    // Queues the next tick one second later.
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }
}
