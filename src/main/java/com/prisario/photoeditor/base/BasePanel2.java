/*
 * Runs a panel's life around a host container. attach records the container, lets the subclass
 * build its view, adds that view, then calls onShow and refresh. detach removes the view and
 * clears the container reference, which isAttached reads. Data goes through loadData on the
 * background executor and then onDataLoaded on the main looper, with the same arg passed to both.
 */
package com.prisario.photoeditor.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.thread.BackgroundExecutor;

/**
 * Base of the editors' panels. A panel owns contentView and is put into a host container with
 * attach and taken out with detach. refresh() calls onRefresh() and reloads the panel's data:
 * loadData runs in the background and its result comes back through onDataLoaded on the main
 * thread.
 */
public abstract class BasePanel2 {
    protected AppCompatActivity activity;
    protected View contentView;
    /**
     * Non-null only between attach and detach.
     */
    protected ViewGroup parent;
    /**
     * Only stored and returned here.
     */
    private Bundle arguments;

    public BasePanel2(AppCompatActivity activity) {
        this.activity = activity;
    }

    public View getContentView() {
        return contentView;
    }

    /** Called by attach before the content view is added to the container. */
    public void onCreateContent(ViewGroup container) {
    }

    /** Called by attach after the content view is added. */
    public void onShow() {
    }

    public void attach(ViewGroup container) {
        this.parent = container;
        onCreateContent(container);
        View view = getContentView();
        // A view already inside a parent is not added again, since addView throws for a child that
        // already has a parent; a subclass that adds the view itself in onCreateContent is left
        // alone.
        if (view != null && view.getParent() == null) {
            container.addView(view);
        }
        onShow();
        // Every attach reloads the panel's data.
        refresh();
    }

    public void detach() {
        View view = getContentView();
        if (parent != null && view != null) {
            parent.removeView(view);
        }
        parent = null;
    }

    public boolean isAttached() {
        return parent != null;
    }

    public void refresh() {
        onRefresh();
        startLoad();
    }

    public void onRefresh() {
    }

    /** Runs loadData(arg) in the background and hands the result to onDataLoaded on the main thread. */
    protected void startLoad() {
        startLoad(null);
    }

    protected void startLoad(final Object arg) {
        // The handler is bound to the main looper, so the result is posted there whichever thread
        // runs loadData.
        final Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(arg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(arg, result);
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

    /** Whether the panel fills the screen, so that its host keeps it open on back; a plain question. */
    public boolean isFullScreen() {
        return false;
    }

    /** Returns true when the panel consumed the back press. */
    public boolean onBackPressed() {
        return false;
    }

    /** Closes an overlay the panel shows over its content; true when one was open. */
    public boolean hideOverlay() {
        return false;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
