/*
 * Gives fragments a shared lifecycle: onCreateView inflates getLayoutId and calls the
 * three-argument onViewCreated. onResume applies the window settings the subclass hooks ask for
 * and registers the fragment on the default EventBus when it declares @Subscribe methods; onPause
 * undoes both. close and its two aliases remove the fragment with a transaction that tolerates
 * saved state. startLoad moves loadData off the main thread and delivers its result only while the
 * fragment is still added.
 */
package com.prisario.photoeditor.base;

import android.os.Handler;
import android.os.Looper;

import com.lb.library.thread.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the photo editor's fragments: it inflates the fragment's layout and hands it to
 * onViewCreated with the inflater. hostActivity is the activity it is attached to. While the
 * fragment is resumed the host's window follows what it asks for (full screen, a transparent or
 * kept status bar, no action bar over its own bar); the window is given back as it was on pause.
 */
public abstract class BaseFragment extends Fragment {
    protected AppCompatActivity hostActivity;
    /** The fragment's inflated layout, set before onViewCreated runs. */
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other Context throws ClassCastException here.
        hostActivity = (AppCompatActivity) context;
    }

    /** The window is full screen (no status bar) while this fragment is shown. */
    protected boolean isFullScreen() {
        return false;
    }

    /** The fragment lays out under a transparent status bar while it is shown. */
    protected boolean isStatusBarTransparent() {
        return false;
    }

    /** The status bar stays shown while this fragment is, even over a full-screen host. */
    protected boolean keepsStatusBar() {
        return false;
    }

    /** The fragment's layout holds its own toolbar; the host's action bar hides while it is shown. */
    protected boolean hasToolbar() {
        return false;
    }

    /** The fragment shows its own bar in place of the host's action bar, which hides while it is shown. */
    protected boolean useCustomBar() {
        return false;
    }

    /** The fragment instance (and what it holds) is kept across a configuration change of its host. */
    protected boolean shouldRetainState() {
        return false;
    }

    /** While true, close() leaves the fragment on screen. */
    public boolean isCloseBlocked() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldRetainState()) {
            // A retained instance outlives its host's recreation, and onAttach points hostActivity
            // at the new host.
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        rootView = view;
        onViewCreated(view, inflater, savedInstanceState);
        return view;
    }

    public View getContentView() {
        return rootView;
    }

    /**
     * Whether the fragment took the back press itself; the host closes it otherwise.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Takes this fragment off its host's screen, unless isCloseBlocked(). A fragment that does
     * more on closing overrides it and calls super.close().
     */
    public void close() {
        if (isAdded() && !isCloseBlocked()) {
            // The isAdded guard makes a second close, or a close on a fragment that is not added,
            // do nothing. commitAllowingStateLoss lets close run even after the host has saved its
            // state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * The hosts' and tools' name for close(); an override of close() runs for it too.
     */
    public void closeFragment() {
        close();
    }

    /**
     * A tool's name for close(): it is done and leaves the screen.
     */
    public void finishEditing() {
        close();
    }

    /**
     * Asks before leaving the tool with its changes unsaved; callback runs on the dialog's action.
     */
    protected void showConfirm(app.dialog.download.ActionCallback callback) {
        app.dialog.download.NativeAdDialog dialog = app.dialog.download.NativeAdDialog.newInstance();
        dialog.setCallback(callback);
        // Shown in the child fragment manager, so the dialog belongs to this fragment rather than
        // to the host.
        dialog.show(getChildFragmentManager(), app.dialog.download.NativeAdDialog.class.getSimpleName());
    }

    /** Runs loadData(null) in the background and hands the result to onDataLoaded on the main thread. */
    protected void startLoad() {
        final Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after the fragment was removed is dropped;
                        // onDataLoaded always receives a null arg here.
                        if (isAdded()) {
                            onDataLoaded(null, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadData(Object arg) {
        return null;
    }

    protected void onDataLoaded(Object arg, Object result) {
    }

    /**
     * True only when this class did the registering, so onPause never unregisters a fragment that
     * registered itself.
     */
    private boolean busRegistered;
    /** The window's flags, system UI visibility and status bar colour before this fragment's; null while it asks nothing. */
    private int[] windowBefore;
    /**
     * Set only when this fragment hid a bar that was showing, so restoreWindow never shows a bar
     * the host had hidden itself.
     */
    private boolean actionBarHidden;

    /** Gives the host's window what isFullScreen, isStatusBarTransparent, keepsStatusBar, hasToolbar and useCustomBar ask for. */
    private void applyWindow() {
        Window window = hostActivity.getWindow();
        // The snapshot is taken only when one of the three hooks asks for a change. If only
        // hasToolbar is true, for example, windowBefore stays null and the restore touches only
        // the action bar.
        if (isFullScreen() || isStatusBarTransparent() || keepsStatusBar()) {
            windowBefore = new int[]{window.getAttributes().flags, window.getDecorView().getSystemUiVisibility(), window.getStatusBarColor()};
            if (isFullScreen()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (isStatusBarTransparent()) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            }
            // Checked after isFullScreen, so when both hooks are true the full-screen flag ends up
            // cleared.
            if (keepsStatusBar()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        ActionBar actionBar = hostActivity.getSupportActionBar();
        if ((hasToolbar() || useCustomBar()) && actionBar != null && actionBar.isShowing()) {
            actionBar.hide();
            actionBarHidden = true;
        }
    }

    private void restoreWindow() {
        Window window = hostActivity.getWindow();
        if (windowBefore != null) {
            // The mask restricts the restore to the full-screen bit of the saved flags; other
            // window flags changed in the meantime are left as they are.
            window.setFlags(windowBefore[0], WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(windowBefore[1]);
            window.setStatusBarColor(windowBefore[2]);
            // Cleared after use, so a second restore without a new apply changes nothing.
            windowBefore = null;
        }
        if (actionBarHidden && hostActivity.getSupportActionBar() != null) {
            hostActivity.getSupportActionBar().show();
        }
        actionBarHidden = false;
    }

    /**
     * A fragment with @Subscribe methods gets the bus's events while it is resumed, unless it
     * registers itself earlier.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyWindow();
        // Registering twice throws in EventBus, so an existing registration is left alone.
        if (!EventBus.getDefault().isRegistered(this) && hasSubscribers()) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    public void onPause() {
        restoreWindow();
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onPause();
    }

    private boolean hasSubscribers() {
        // Walks from the runtime class up to BaseFragment, not including it, so a subscriber
        // declared in an intermediate base class counts. getDeclaredMethods includes private
        // methods.
        for (Class<?> c = getClass(); c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
