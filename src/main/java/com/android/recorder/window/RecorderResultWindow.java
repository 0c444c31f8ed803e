/*
 * Shows a full-width banner at the top of the screen for a saved screenshot, with a thumbnail and
 * view, delete, edit and share actions. setRecordFile stores the file and fills the thumbnail and
 * texts. Each action opens GalleryActivity or RecorderResultActivity for that file and then clears
 * the overlays through FloatWindowController. dismissWithAnimation slides the banner up while
 * fading it and removes it when the animation ends or is cancelled.
 */
package com.android.recorder.window;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.activity.GalleryActivity;
import com.android.recorder.activity.RecorderResultActivity;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.event.RefreshEvent;
import com.android.recorder.settings.ImageLoader;
import com.lb.library.AppContext;
import com.lb.library.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import tool.video.screen.recorder.R;

public class RecorderResultWindow extends RelativeLayout implements View.OnClickListener {

    private final WindowManager.LayoutParams windowParams;
    /**
     * Null until setRecordFile; onClick uses it without a check, so it must be set before the
     * banner can be tapped.
     */
    private RecorderFile shotFile;
    private AppCompatImageView imageView;
    private TextView mTitle;
    private TextView mSubTitle;

    public RecorderResultWindow(Context context) {
        this(context, null);
    }

    public RecorderResultWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderResultWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        windowParams = new WindowManager.LayoutParams();
        initWindowParams();
        initViews();
        // shotFile is still null here, so this call leaves the inflated layout's default content.
        updateContent();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.window_recorder_result, this);
        // The spacer is sized to the status bar height so the content sits below the bar; the
        // window may be laid out across the whole screen.
        View topSpace = findViewById(R.id.top_space);
        ViewGroup.LayoutParams statusParams = topSpace.getLayoutParams();
        statusParams.height = ScreenUtils.getStatusBarHeight(getContext());
        topSpace.setLayoutParams(statusParams);

        findViewById(R.id.content).setOnClickListener(this);
        findViewById(R.id.view).setOnClickListener(this);
        findViewById(R.id.layout_delete).setOnClickListener(this);
        findViewById(R.id.layout_edit).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        imageView = findViewById(R.id.icon);
        mTitle = findViewById(R.id.title);
        mSubTitle = findViewById(R.id.title_sub);
    }

    private void initWindowParams() {
        windowParams.type = Build.VERSION.SDK_INT >= 26 ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Laid out in screen coordinates with no limits; not focusable, so it never takes key
        // focus.
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.TOP;
        windowParams.dimAmount = 0;
        windowParams.format = PixelFormat.RGBA_8888;
        // Full screen width, with height wrapping the banner.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Removes this banner and the shortcut overlay, then refreshes the menu; every action calls it
     * after starting its activity.
     */
    private void resetRecorderState() {
        FloatWindowController.getInstance().removeResult();
        FloatWindowController.getInstance().removeShortcut();
        FloatWindowController.getInstance().refreshMenu();
    }

    public void updateContent() {
        if (shotFile != null) {
            // Loads the thumbnail from the file path, showing default_picture_icon if loading
            // fails.
            ImageLoader.loadImageWithErrorResource(imageView,shotFile.getPath(), R.drawable.default_picture_icon);
            mTitle.setText(R.string.screenshot_saved);
            mSubTitle.setText(R.string.tap_to_view);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clears the selected flag, saves it through the DAO and posts RefreshEvent before opening
        // the gallery. With no activity running the gallery is started from this view's context
        // with true; otherwise from the top activity with false.
        if (id == R.id.content || id == R.id.view) {
            shotFile.setSelected(false);
            RecorderFileDao.getInstance().updateImage(shotFile);
            EventBus.getDefault().post(new RefreshEvent());
            if (AppContext.getInstance().getActivityCount() == 0) {
                GalleryActivity.startWithFlags(getContext(), shotFile, "Screenshot", true);
            } else {
                GalleryActivity.startWithFlags(AppContext.getInstance().getTopActivity(), shotFile, "Screenshot", false);
            }
            resetRecorderState();
        } else if (id == R.id.layout_delete) {
            // Delete, edit and share differ only in the operation name passed with the file path.
            RecorderResultActivity.startWithOperation(getContext(), 1, shotFile.getPath(), false,"Delete");
            resetRecorderState();
        } else if (id == R.id.layout_edit) {
            RecorderResultActivity.startWithOperation(getContext(), 1, shotFile.getPath(), false,"Edit");
            resetRecorderState();
        } else if (id == R.id.layout_share) {
            RecorderResultActivity.startWithOperation(getContext(), 1, shotFile.getPath(), false,"Share");
            resetRecorderState();
        }
    }

    public void dismissWithAnimation() {
        // Disabled first so the banner stops reacting to input during the fade.
        setEnabled(false);
        final int startY = windowParams.y;
        final int windowHeight = getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                setAlpha(alpha);
                // Slides up by the part already faded, e.g. with startY 0 and height 200, alpha
                // 0.5 gives y = -100, and at alpha 0 the banner sits one full height above its
                // start.
                windowParams.y = (int) (startY - windowHeight * (1 - alpha));
                FloatWindowController.getInstance().updateView(RecorderResultWindow.this, windowParams);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removal runs on both end and cancel, so the banner is removed either way.
                FloatWindowController.getInstance().removeResult();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                FloatWindowController.getInstance().removeResult();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        valueAnimator.start();
    }

    public void setRecordFile(RecorderFile shotFile) {
        this.shotFile = shotFile;
        updateContent();
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }
}
