/*
 * Provides the shared base for the app's activities and runs a fixed creation sequence. onCreate
 * applies optional fullscreen flags, initializes shared helpers, bar colors and screen size, then
 * either finishes when interceptCreate returns true or registers with EventBus and inflates the
 * layout through initContent. The destroyed flag is cleared during creation and set again by
 * finish or onDestroy. It gates background loading: runInBackground queues this activity as a
 * Runnable, run calls loadData off the UI thread, and onDataLoaded is posted back only while the
 * activity is alive. The static displayCutoutTop is shared by all instances, so a cutout measured
 * once sets the top margin of later layouts.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.PrivacyConfig;
import com.android.recorder.settings.ScreenSize;
import com.lb.library.ActivityHelper;
import com.lb.library.AppContext;
import com.lb.library.DimenUtils;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.thread.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import app.ui.language.FreestyleOperationListener;
import prisario.util.permission.OverlayPermission;

public abstract class BaseActivity extends AppCompatActivity implements Runnable {

    /**
     * Assigned by initContent; stays null when interceptCreate makes onCreate finish early.
     */
    protected View rootView;
    /**
     * Starts true so isDestroyed and run treat the activity as gone until onCreate finishes its
     * shared setup.
     */
    private boolean destroyed = true;
    // -1: not measured yet, -2: no relevant display cutout, otherwise the cutout's safe top inset
    public static int displayCutoutTop = -1;

    static {
        // Runs once when the class loads, so every subclass can use vector drawables from
        // resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Values -1, -2 and 0 all fall back to the system status bar height; only a positive measured
     * cutout inset replaces it. For example, -2 yields ScreenUtils' height, while 120 yields 120.
     */
    public static int getStatusBarHeight(Context context) {
        if (displayCutoutTop <= 0) {
            return ScreenUtils.getStatusBarHeight(context);
        }
        return displayCutoutTop;
    }

    /**
     * Runs after the shared window and helper setup but before layout inflation; returning true
     * finishes the activity and skips both EventBus registration and initContent.
     */
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * onCreate and onDestroy each query this separately, so it must return the same value for the
     * whole life of the activity to keep registration and unregistration paired.
     */
    protected boolean useEventBus() {
        return false;
    }

    /**
     * Checked before super.onCreate because requestWindowFeature must be called before any content
     * is set.
     */
    public boolean isFullscreen() {
        return false;
    }

    protected abstract void setupViews(View rootView, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    /**
     * The executor thread then calls run, which does the loadData work away from the UI thread.
     */
    protected void runInBackground() {
        BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Called on the background thread; whatever it returns, including null, is handed unchanged to
     * onDataLoaded.
     */
    protected Object loadData() {
        return null;
    }

    /**
     * Runs on the UI thread and is skipped if the activity was destroyed or finished while
     * loading.
     */
    protected void onDataLoaded(Object result) {
    }

    public void makeBarsTransparent() {
        setBarsTransparent(true, true);
    }

    /**
     * Clears the translucent flags and requests system bar backgrounds, because the window only
     * applies bar colors when it draws those backgrounds itself. A bar whose flag is false keeps
     * its current color.
     */
    public void setBarsTransparent(boolean isStatusTransparent, boolean isNavTransparent) {
        Window win = getWindow();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.clearFlags(bits);
        if (isStatusTransparent) {
            win.setStatusBarColor(Color.TRANSPARENT);
        }
        if (isNavTransparent) {
            win.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean isDestroyed() {
        // Reports this class's own flag, which becomes true as soon as finish is called rather
        // than only after onDestroy.
        return destroyed;
    }

    @Override
    public void finish() {
        super.finish();
        // Set immediately so that a pending run or its posted callback sees the activity as gone
        // before onDestroy arrives.
        destroyed = true;
    }

    protected void initContent(Bundle savedInstanceState) {
        // rootView is assigned in the same expression, so setupViews and setActionBarHeight both
        // receive the inflated tree.
        setContentView(this.rootView = getLayoutInflater().inflate(getLayoutId(), null));
        setupViews(rootView, savedInstanceState);
        // Runs after setupViews so the margin view is sized on the final view tree.
        setActionBarHeight(rootView);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Waits 1000 ms before re-reading overlay permission; only request code 4001 updates
        // RecordManager's recording support, and other codes do nothing here.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requestCode == 4001) {
                    RecordManager.getInstance().setRecordSupported(OverlayPermission.canDrawOverlays(BaseActivity.this));
                }
            }
        }, 1000L);

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup of this activity goes through the context returned by
        // FreestyleOperationListener.wrapContext.
        super.attachBaseContext(FreestyleOperationListener.wrapContext(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FreestyleOperationListener.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // Fullscreen flags must be applied before super.onCreate and before any content view
        // exists.
        if (isFullscreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        FreestyleOperationListener.onCreate(this, savedInstanceState);
        AppContext.getInstance().init(getApplication());
        ActivityHelper.prepare(this);
        StatusBarUtil.initStatusBar(this);
        StatusBarUtil.setStatusBarColor(this, true, 0);
        StatusBarUtil.setBarColors(this, PrivacyConfig.getStatusBarColor(), PrivacyConfig.getNavigationBarColor());
        ScreenSize.initScreenSize(this);
        // Cleared before interceptCreate; if that hook returns true, the finish call below sets
        // the flag back to true.
        destroyed = false;
        if (interceptCreate(savedInstanceState)) {
            finish();
        } else {
            if (useEventBus()) {
                EventBus.getDefault().register(this);
            }
            initContent(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, which happens only when interceptCreate did not
        // finish the activity.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Set before super.onDestroy so an in-flight background load stops delivering results.
        destroyed = true;
        FreestyleOperationListener.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FreestyleOperationListener.onResume(this);
    }

    @Override
    public void run() {
        // This check avoids loading at all; the second check in the posted Runnable covers an
        // activity that finishes while loadData is still running.
        if (destroyed) return;
        final Object data = loadData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    onDataLoaded(data);
                }
            }
        });
    }

    public void setActionBarHeight(final View root) {
        // The view id is resolved by name at runtime; layouts without it get id 0 and skip the
        // margin adjustment.
        int id = getResources().getIdentifier("action_bar_margin_top", "id", getPackageName());
        if (id > 0) {
            View actionBarMargin = root.findViewById(id);
            if (actionBarMargin != null) {
                ViewGroup.LayoutParams lp = actionBarMargin.getLayoutParams();
                // Fallback params span full width; the height is overwritten just below.
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
                lp.height = getStatusBarHeight(this);
                actionBarMargin.setLayoutParams(lp);
            }
        }
        // DisplayCutout only exists from Android P onward, so older devices always use the status
        // bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Measures only once per process; -2 or a stored inset stops further posts.
            if (displayCutoutTop == -1) {
                // Waits 500 ms because root window insets are only available once the view is
                // attached. If the insets or the cutout are null, the value stays -1 and a later
                // call tries again.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WindowInsets insets = root.getRootWindowInsets();
                        if (insets != null) {
                            DisplayCutout cutout = insets.getDisplayCutout();
                            if (cutout != null) {
                                int top = cutout.getSafeInsetTop();
                                int threshold = DimenUtils.dp2px(BaseActivity.this, 3.0F);
                                // For example, with a 72 px status bar and 3 dp at density 3 (9
                                // px), a safe inset of 100 exceeds 81 and is stored, while an
                                // inset of 80 records -2 and leaves the status bar height in use.
                                if (top > ScreenUtils.getStatusBarHeight(BaseActivity.this) + threshold) {
                                    displayCutoutTop = top;
                                    // Re-applies the margin with the new inset; displayCutoutTop
                                    // is no longer -1, so this call posts nothing further.
                                    setActionBarHeight(root);
                                } else {
                                    displayCutoutTop = -2;
                                }
                            }
                        }
                    }
                }, 500L);
            }
        }
    }
}
