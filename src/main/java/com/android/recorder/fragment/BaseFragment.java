/*
 * Base fragment that inflates its layout once, keeps the root view and hands the same view back
 * when the view is recreated. It registers with the default EventBus whenever a view is returned
 * and unregisters when the view is destroyed, but only if usesEventBus is true. runInBackground
 * hands run() to a background executor. run() posts onPreLoad to the UI thread, calls loadData on
 * the worker thread, then posts onDataLoaded with the result. Subclasses supply getLayoutId and
 * initViews, and lifecycle callbacks log their names while debug logging is on.
 */
package com.android.recorder.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.recorder.activity.BaseActivity;
import com.lb.library.LogUtil;
import com.lb.library.thread.BackgroundExecutor;

import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements Runnable {
    protected LayoutInflater layoutInflater;
    protected BaseActivity activity;

    /**
     * True until setupView has inflated the layout, and set back to true in onDestroyView.
     */
    protected AtomicBoolean viewPending = new AtomicBoolean(true);

    protected View rootView;

    protected boolean usesEventBus() {
        return false;
    }

    protected void onPreLoad() {
    }


    protected void runInBackground() {
        BackgroundExecutor.getExecutor().execute(this);
    }

    protected Object loadData() {
        return null;
    }

    protected void onDataLoaded(Object obj) {
    }

    public BaseFragment() {
    }

    public boolean handleBackPressed() {
        return false;
    }

    protected abstract void initViews(View view, LayoutInflater inflater, Bundle bundle);


    @Override
    public void onAttach(Activity activity) {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onAttach");
        }
        super.onAttach(activity);
        // The host must be a BaseActivity or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    /**
     * Returns the cached host, which is null until onAttach or onCreate has set it.
     */
    public Context getContext() {
        return this.activity;
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onConfigurationChanged");
        }
        super.onConfigurationChanged(configuration);
    }

    public void onCreate(Bundle bundle) {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onCreate");
        }
        super.onCreate(bundle);
        // Falls back to getActivity when onAttach(Activity) did not set the field.
        if (this.activity == null) {
            this.activity = (BaseActivity) getActivity();
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onCreateView");
        }
        this.layoutInflater = inflater;
        if (this.activity == null) {
            this.activity = (BaseActivity) getActivity();
        }
        // A kept root view is returned as is, so initViews runs only once per fragment instance.
        // Registration is repeated on this path to pair with the unregister in onDestroyView.
        View view = this.rootView;
        if (view != null) {
            if (usesEventBus()) {
                EventBus.getDefault().register(this);
            }
            return view;
        }
        setupView(bundle);
        if (usesEventBus()) {
            EventBus.getDefault().register(this);
        }
        return this.rootView;
    }

    public void onDestroy() {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onDestroy");
        }
        super.onDestroy();
    }

    public void onDestroyView() {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onDestroyView");
        }
        if (usesEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        this.viewPending.set(true);
        super.onDestroyView();
    }

    public void onResume() {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onResume");
        }
        super.onResume();
    }

    public void onSaveInstanceState(Bundle bundle) {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onSaveInstanceState");
        }
        super.onSaveInstanceState(bundle);
    }

    public void onStart() {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onStart");
        }
        super.onStart();
    }

    public void onViewStateRestored(Bundle bundle) {
        if (LogUtil.debugEnabled) {
            Log.i(getClass().getSimpleName(), "onViewStateRestored");
        }
        super.onViewStateRestored(bundle);
    }

    /**
     * Runs on the executor thread and does nothing once the fragment has no host activity.
     * onPreLoad is only queued, so it may run while loadData is still working, but it always runs
     * before onDataLoaded because both go through the same UI queue in order.
     */
    public void run() {
        final Activity hostActivity = getActivity();
        if (hostActivity != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.onPreLoad();
                }
            });
            final Object data = loadData();
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.onDataLoaded(data);
                }
            });
        }
    }

    protected View inflateLayout(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null, false);
    }

    protected abstract int getLayoutId();

    /**
     * rootView is assigned and viewPending cleared before initViews runs, so subclasses can use
     * both inside initViews.
     */
    protected void setupView(Bundle bundle) {
        this.rootView = inflateLayout(this.layoutInflater);
        this.viewPending.set(false);
        initViews(this.rootView, this.layoutInflater, bundle);
    }
}
