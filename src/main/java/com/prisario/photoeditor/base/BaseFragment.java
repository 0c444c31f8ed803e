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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the photo editor's fragments: it inflates the fragment's layout and hands it to
 * onViewCreated with the inflater. hostActivity is the activity it is attached to.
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
        hostActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
     * Takes this fragment off its host's screen.
     */
    public void closeFragment() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Asks before leaving the tool with its changes unsaved; callback runs on the dialog's action.
     */
    protected void showConfirm(app.dialog.download.ActionCallback callback) {
        app.dialog.download.NativeAdDialog dialog = app.dialog.download.NativeAdDialog.newInstance();
        dialog.setCallback(callback);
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

    private boolean busRegistered;

    /**
     * A fragment with @Subscribe methods gets the bus's events while it is resumed, unless it
     * registers itself earlier.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this) && hasSubscribers()) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    public void onPause() {
        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.onPause();
    }

    private boolean hasSubscribers() {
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
