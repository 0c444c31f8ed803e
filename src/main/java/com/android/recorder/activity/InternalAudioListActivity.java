/*
 * Shows a vertical list of installed apps, each with its label and icon, that pass a set of
 * package filters. setupViews reads the float-ball extra, builds the toolbar, attaches the inner
 * adapter and then starts loadInstalledApps. That method scans packages on a background executor,
 * fills the shared appList, sorts it, and posts back to the main thread to hide the loading view
 * and refresh the adapter. The adapter has no copy of its own and reads appList directly by
 * position. Pressing back reopens the audio-settings float window only when the screen was started
 * with that flag set.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.model.entity.LabeledIcon;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.loadingview.LoadingView;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;
import com.lb.library.thread.BackgroundExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tool.video.screen.recorder.R;

public class InternalAudioListActivity extends BaseActivity {
    /**
     * Set from the "OpenCustomFloatBallWindow" extra in setupViews and read in onBackPressed.
     */
    private boolean openFloatBallWindow = false;
    public final List<LabeledIcon> appList = new ArrayList<>();
    private InternalAudioAdapter adapter;
    private LoadingView loadingView;

    private void loadInstalledApps() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background executor thread; appList is cleared and refilled here
                // before the main thread is told to refresh.
                PackageManager pm = getPackageManager();
                final List<PackageInfo> packageInfoList = pm.getInstalledPackages(128);
                // With no packages returned, appList keeps its earlier contents, but the sort and
                // the main-thread refresh still run.
                if (!packageInfoList.isEmpty()) {
                    appList.clear();
                    for (PackageInfo packageInfo : packageInfoList) {
                        // Stops the scan as soon as the screen is closing; returning here also
                        // skips the refresh post, so nothing touches the views of a finishing
                        // activity.
                        if (isFinishing())
                            return;
                        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                        if ("com.google.android.youtube".equals(applicationInfo.packageName)) {
                            continue;
                        }
                        // isSystemApp is true only when both system flags are set, so a system app
                        // that has never been updated is not skipped here.
                        if (isSystemApp(applicationInfo.flags))
                            continue;
                        // Packages without a launch intent, such as those with no launcher entry,
                        // are dropped.
                        if (pm.getLaunchIntentForPackage(applicationInfo.packageName) == null) continue;
                        // An app targeting below 29 is kept only if the private hidden bit is set;
                        // for example, targetSdkVersion 28 with the bit clear is skipped, while 30
                        // passes whatever the bit.
                        if (applicationInfo.targetSdkVersion < 29 && !hasHiddenPrivateFlag(applicationInfo)) continue;
                        CharSequence label = packageInfo.applicationInfo.loadLabel(pm);
                        appList.add(new LabeledIcon(label.toString(), packageInfo.applicationInfo.loadIcon(pm)));
                    }
                }
                // Orders by label ignoring case, so "camera" comes before "Drive".
                Collections.sort(appList, new Comparator<LabeledIcon>() {
                    @Override
                    public int compare(LabeledIcon o1, LabeledIcon o2) {
                        return o1.getLabel().compareToIgnoreCase(o2.getLabel());
                    }
                });
                // View changes must happen on the main thread, so hiding the loader and notifying
                // the adapter are posted there after the list is complete.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Starts in the caller's task and without reopening the float window on back.
     */
    public static void start(Context context) {
        start(context, false, false);
    }

    /**
     * newTask adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an
     * activity; openCustomFloatBall travels as the extra that onBackPressed later acts on.
     */
    public static void start(Context context, boolean newTask, boolean openCustomFloatBall) {
        Intent intent = new Intent(context, InternalAudioListActivity.class);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("OpenCustomFloatBallWindow", openCustomFloatBall);
        context.startActivity(intent);
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        openFloatBallWindow = getIntent().getBooleanExtra("OpenCustomFloatBallWindow", false);
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_tool_bar);
        toolbarLayout.setupToolbar(this, getResources().getString(R.string.internal_audio_supported_apps));
        toolbarLayout.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InternalAudioListActivity.this.onBackPressed();
            }
        });
        toolbarLayout.getToolbar().setTitleTextColor(0xFF000000);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter and loadingView must be assigned before loadInstalledApps runs, because its
        // posted runnable uses both.
        recyclerView.setAdapter(adapter = new InternalAudioAdapter(this));
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadInstalledApps();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_internal_audio_list;
    }

    /**
     * Requires both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP; with only FLAG_SYSTEM set, this
     * returns false.
     */
    public boolean isSystemApp(int flags) {
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    @Override
    public void onBackPressed() {
        // The float window is shown after the activity's own back handling has run.
        super.onBackPressed();
        if (openFloatBallWindow) {
            FloatWindowController.getInstance().showAudioSettings();
        }
    }

    /**
     * Reads the non-public privateFlags field by reflection and tests bit 27; it returns false
     * below Android M and whenever the field cannot be read.
     */
    public boolean hasHiddenPrivateFlag(ApplicationInfo app) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                final Field privateFlagsField = ApplicationInfo.class.getDeclaredField("privateFlags");
                final int privateFlags = privateFlagsField.getInt(app);
                final int HIDDEN = 1 << 27;
                return (privateFlags & HIDDEN) != 0;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * Item count and binding both read the outer appList, so contents change only after
     * loadInstalledApps posts notifyDataSetChanged.
     */
    public class InternalAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;

        public InternalAudioAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(appList);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder absHolder, int position) {
            AppViewHolder holder = (AppViewHolder) absHolder;
            holder.bind(appList.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_internal_audio, parent, false));
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatImageView icon;
            private final TextView title;

            AppViewHolder(View itemView) {
                super(itemView);
                icon = (AppCompatImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.title);
            }

            void bind(LabeledIcon item) {
                icon.setImageDrawable(item.getIcon());
                title.setText(item.getLabel());
            }
        }
    }
}
