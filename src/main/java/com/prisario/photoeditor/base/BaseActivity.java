/*
 * Sets up each screen in onCreate in a fixed order: window flags and status bar colour from the
 * overridable hooks first, then the inflated layout as content view, then initView with that same
 * view. Subclasses supply getLayoutId and initView and override the boolean hooks to change the
 * window. showLoading and isLoading share one loading cover that is created only when first
 * needed.
 */
package com.prisario.photoeditor.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the photo editor's screens: it sets the screen's layout, the status bar and window
 * flags the screen asks for, then hands the content view to initView. showLoading covers the
 * screen with a spinner that takes the touches.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created on the first showLoading(true), then only shown or hidden, never removed.
     */
    private View loadingView;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected boolean isStatusBarTransparent() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected int getStatusBarColor() {
        return Color.BLACK;
    }

    /**
     * Whether the screen's layout holds its own toolbar; the window then shows no title.
     */
    protected boolean isToolbarEnabled() {
        return false;
    }

    protected boolean keepScreenOn() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView, so the content is first laid out with them
        // in place.
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isStatusBarTransparent()) {
            // A transparent status bar takes precedence: getStatusBarColor is not consulted in
            // that case.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().setStatusBarColor(getStatusBarColor());
        }
        if (keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Inflated with no parent; setContentView then sizes the view to fill the content area.
        View content = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(content);
        initView(content, savedInstanceState);
    }

    public void showLoading(boolean show) {
        if (show) {
            if (loadingView == null) {
                FrameLayout cover = new FrameLayout(this);
                // A semi-transparent black cover; being clickable, it takes touches so the screen
                // below cannot be used while it shows.
                cover.setBackgroundColor(0x66000000);
                cover.setClickable(true);
                // The cover is added last to the content frame, so it draws above the screen's
                // layout.
                cover.addView(new ProgressBar(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                ((ViewGroup) findViewById(android.R.id.content)).addView(cover, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                loadingView = cover;
            }
            loadingView.setVisibility(View.VISIBLE);
        } else if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isLoading() {
        // False until the cover has been shown once.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }
}
