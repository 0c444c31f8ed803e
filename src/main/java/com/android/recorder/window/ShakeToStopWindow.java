/*
 * Shows a centred, dimmed overlay about shake-to-stop recording. Each of its three buttons opens
 * RecorderResultActivity for the recorded file and removes the window. The turn-it-off button also
 * switches the shake-stop setting off first. setData supplies the path and auto-stop flag that the
 * click passes on, so it has to be called before any button is pressed.
 */
package com.android.recorder.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.recorder.activity.RecorderResultActivity;
import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.AppSettings;
import com.lb.library.AppContext;

import org.greenrobot.eventbus.EventBus;
import tool.video.screen.recorder.R;

public class ShakeToStopWindow extends RelativeLayout implements View.OnClickListener {

	private final WindowManager.LayoutParams windowParams;
	/**
	 * Path and auto-stop flag are stored by setData and only read in onClick.
	 */
	private String filePath;
	private boolean autoStop;

	public ShakeToStopWindow(Context context) {
		this(context, null);
	}

	public ShakeToStopWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShakeToStopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		windowParams = new WindowManager.LayoutParams();
		initWindowParams();
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.window_shake_to_stop, this);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.turn_it_off).setOnClickListener(this);
	}

	private void initWindowParams() {
		windowParams.type = Build.VERSION.SDK_INT >= 26 ?
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// FLAG_NOT_FOCUSABLE is not set, so this window can take focus; the screen behind it is
		// dimmed by half through dimAmount 0.5.
		windowParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		windowParams.gravity = Gravity.CENTER;
		windowParams.dimAmount = 0.5f;
		windowParams.format = PixelFormat.RGBA_8888;
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Full width and centred, with height wrapping the content.
		windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * 设置录屏结果路径和设置是否自动停止的数据
	 * @param path
	 * @param isAutoStop
	 */
	public void setData(String path, boolean isAutoStop) {
	    filePath = path;
	    autoStop = isAutoStop;
    }


	public WindowManager.LayoutParams getWindowLayoutParams() {
		return windowParams;
	}

	@Override
	public void onClick(View view) {
	    // Only turn-it-off saves shake-stop as disabled and posts FlagHolder; every button then
	    // runs the two calls below.
	    if (view.getId() == R.id.turn_it_off) {
	        AppSettings.getInstance().setShakeStop(false);
            EventBus.getDefault().post(new FlagHolder());
        }
        // Started from the application context; filePath is null if setData was never called.
        RecorderResultActivity.start(AppContext.getInstance().getApplication(), 0, filePath, autoStop);
		FloatWindowController.getInstance().removeShakeToStop();
	}
}
