/*
 * Keeps one process-wide record of the Application, the live activities, the number of started
 * activities and the services that register themselves. init must run first: it registers
 * LifecycleCallbacks, which add, reorder and remove activities and adjust the started count, and
 * before it no lifecycle event is counted. After every create, start, stop and destroy each
 * listener gets an ActivityCount snapshot. clear and exit use the lists to finish everything.
 */
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Application and tracks the live activities (created, not destroyed), the started
 * activity count and the registered services. The lists are updated by lifecycle callbacks on the
 * main thread.
 */
public final class AppContext {

    /**
     * Built eagerly at class load, so getInstance never returns null.
     */
    private static final AppContext INSTANCE = new AppContext();

    /**
     * Ordered by creation, with a resumed activity moved to the end; activities created before
     * init are never added.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    /**
     * Copy-on-write lets notifyCountChanged iterate a snapshot, so a listener may add another
     * listener while being called without breaking the loop.
     */
    private final List<ActivityCountListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    /**
     * Starts minus stops; for example, A starts, B starts, A stops gives 1.
     */
    private int startedCount;
    private boolean launchingExternal;
    private boolean launchingEditor;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application and registers the lifecycle callbacks. Only the first call does
     * anything, so activities may call it on every create.
     */
    public void init(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    /**
     * Returns the application context, or null before init.
     */
    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Returns the most recently resumed or created live activity, or null when there is none.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Returns a copy of the live activities, oldest first, so callers may finish them while
     * iterating.
     */
    public List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * Returns the number of live (created, not destroyed) activities.
     */
    public int getActivityCount() {
        return activities.size();
    }

    public void setLaunchingExternal(boolean launchingExternal) {
        this.launchingExternal = launchingExternal;
    }

    public void setLaunchingEditor(boolean launchingEditor) {
        this.launchingEditor = launchingEditor;
    }

    public void addService(Service service) {
        services.add(service);
    }

    public void removeService(Service service) {
        services.remove(service);
    }

    /**
     * The listener is called on every activity create, start, stop and destroy.
     */
    public void addActivityCountListener(ActivityCountListener listener) {
        listeners.add(listener);
    }

    /**
     * Finishes every tracked activity and stops the registered services, so that the counts
     * reach 0 as they are destroyed.
     */
    public void clear() {
        // Both loops walk copies because the lists change through lifecycle callbacks and
        // removeService. finish only requests the end; onActivityDestroyed removes each entry
        // later.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        for (Service service : new ArrayList<>(services)) {
            service.stopSelf();
        }
    }

    /**
     * Like {@link #clear()}, then ends the process.
     */
    public void exit() {
        clear();
        // Runs right after the finish and stopSelf requests, so their destroy callbacks need not
        // have run when the process ends.
        System.exit(0);
    }

    private void notifyCountChanged() {
        // One snapshot object is built per change and passed to every listener.
        ActivityCount count = new ActivityCount(activities.size(), startedCount);
        for (ActivityCountListener listener : listeners) {
            listener.onActivityCountChanged(count);
        }
    }

    public interface ActivityCountListener {
        void onActivityCountChanged(ActivityCount data);
    }

    /**
     * The counts at the moment of one change: live (created) activities and started activities.
     */
    public static final class ActivityCount {

        private final int createdCount;
        private final int startedCount;

        ActivityCount(int createdCount, int startedCount) {
            this.createdCount = createdCount;
            this.startedCount = startedCount;
        }

        public int getCreatedCount() {
            return createdCount;
        }

        public int getStartedCount() {
            return startedCount;
        }
    }

    private final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Added at the end, so a new activity is on top until another one resumes.
            activities.add(activity);
            notifyCountChanged();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            notifyCountChanged();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Moves the activity to the end, where getTopActivity reads it.
            if (activities.remove(activity)) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            notifyCountChanged();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            // Resume and pause change no counts, so only create, start, stop and destroy notify
            // listeners.
            notifyCountChanged();
        }
    }
}
