/*
 * Presents the same audio-source and volume settings as a vertical list with a row per source: two
 * rows before Android Q, four from Q on. setupViews builds the views, loads the stored source
 * through initUI, and then registers the activity with RecordManager; onDestroy removes it again.
 * Taps, volume bars and buttons are gated by isEngineActive and the microphone permission, as in
 * the grid screen. When recording starts or stops, every row is rebound so its enabled state and
 * half-transparent coloring follow isEngineActive. updateVolumeText also decides whether the reset
 * button is shown and enabled, based on the persisted source and whether its volumes differ from
 * 100%.
 */
package com.android.recorder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.event.FlagHolder;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.VolumeProgress;
import com.lb.library.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import prisario.util.permission.MicrophonePermission;
import prisario.util.permission.PermissionRequestBuilder;

import tool.video.screen.recorder.R;

/**
 * Besides the click and volume-bar callbacks, the class also receives recording state changes from
 * RecordManager.
 */
public class AudioSettingsActivity3 extends BaseActivity implements View.OnClickListener, VolumeProgress.OnProgressChangeListener, VolumeProgress.TouchEnableCallback, RecordManager.RecordStateListener {
    private RecyclerView recyclerView;

    /**
     * The adapter's selectedIndex drives the row styling, while AppSettings keeps the persisted
     * source.
     */
    private ListSourceAdapter adapter;

    private TextView volumeDescribe;
    private View checkSupportedAppList;
    private TextView volumeReset;

    private View microphoneVolumeLayout;
    private TextView microphoneVolumeValue;
    private VolumeProgress microphoneVolumeProgress;

    private View internalAudioVolumeLayout;
    private TextView internalAudioVolumeValue;
    private VolumeProgress internalAudioVolumeProgress;

    // source chosen while the microphone permission is still being requested
    private int pendingSource = 0;

    /**
     * Must run before initUI and before the RecordManager registration, since both rely on the
     * adapter created here.
     */
    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ListSourceAdapter(this);
        adapter.setOnItemClickListener(new ListSourceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Source changes are allowed only while isEngineActive is true; otherwise the tap
                // shows a toast.
                if (RecordManager.getInstance().isEngineActive()) {
                    if (MicrophonePermission.hasPermission(AudioSettingsActivity3.this)) {
                        int pre = adapter.getSelectedIndex();
                        // Tapping the selected row again does nothing.
                        if (pre == position) {
                            return;
                        }
                        // The selection is updated before the two rows are rebound, so
                        // updateSelection sees the new index.
                        adapter.setSelectedIndex(position);
                        refreshItem(pre);
                        refreshItem(position);
                        // The new source is written to settings before updateSourceViews, because
                        // updateVolumeText reads the persisted source to decide the reset button
                        // state.
                        AppSettings.getInstance().setAudioSource(position);
                        updateSourceViews();
                    } else {
                        // The position is held until the permission result and is applied only if
                        // access was granted.
                        pendingSource = position;
                        MicrophonePermission.requestPermission(AudioSettingsActivity3.this);
                    }
                } else {
                    ToastUtils.show(AudioSettingsActivity3.this, R.string.not_modify_when_recording);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        volumeDescribe = findViewById(R.id.volume_describe);
        checkSupportedAppList = findViewById(R.id.check_supported_app_list);
        checkSupportedAppList.setOnClickListener(this);
        volumeReset = findViewById(R.id.volume_reset);
        volumeReset.setOnClickListener(this);

        microphoneVolumeLayout = findViewById(R.id.microphone_volume_layout);

        microphoneVolumeValue = findViewById(R.id.microphone_volume_value);
        microphoneVolumeProgress = findViewById(R.id.microphone_volume_progress);
        microphoneVolumeProgress.setOnProgressChangeListener(this);
        microphoneVolumeProgress.setOnTouchEnableCallback(this);

        internalAudioVolumeLayout = findViewById(R.id.internal_audio_volume_layout);
        internalAudioVolumeValue = findViewById(R.id.internal_audio_volume_value);
        internalAudioVolumeProgress = findViewById(R.id.internal_audio_volume_progress);
        internalAudioVolumeProgress.setOnProgressChangeListener(this);
        internalAudioVolumeProgress.setOnTouchEnableCallback(this);
    }

    /**
     * Mapping of source to panels: 0 shows no volume panel, 1 shows the microphone panel, 2 shows
     * the internal panel plus the app-list link, and 3 shows both panels plus the link. Any other
     * index leaves visibility unchanged.
     */
    private void updateSourceViews() {
        switch (adapter.getSelectedIndex()) {
            case 1:
                volumeDescribe.setText(R.string.volume_describe_2);
                checkSupportedAppList.setVisibility(View.GONE);
                microphoneVolumeLayout.setVisibility(View.VISIBLE);
                internalAudioVolumeLayout.setVisibility(View.GONE);
                break;
            case 3:
                volumeDescribe.setText(R.string.internal_audio_source_tip);
                checkSupportedAppList.setVisibility(View.VISIBLE);
                microphoneVolumeLayout.setVisibility(View.VISIBLE);
                internalAudioVolumeLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                volumeDescribe.setText(R.string.internal_audio_source_tip);
                checkSupportedAppList.setVisibility(View.VISIBLE);
                microphoneVolumeLayout.setVisibility(View.GONE);
                internalAudioVolumeLayout.setVisibility(View.VISIBLE);
                break;
            case 0:
                volumeDescribe.setText(R.string.volume_describe_1);
                checkSupportedAppList.setVisibility(View.GONE);
                microphoneVolumeLayout.setVisibility(View.GONE);
                internalAudioVolumeLayout.setVisibility(View.GONE);
                break;
        }
        updateVolumeText(true);
    }

    /**
     * Re-styles the child view at this index in place; if no such child exists, nothing happens.
     */
    private void refreshItem(int index) {
        View child = recyclerView.getChildAt(index);
        if (child != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof ListSourceViewHolder) {
                ((ListSourceViewHolder) holder).updateSelection(adapter.getSelectedIndex());
            }
        }
    }

    /**
     * Asked by both volume bars before a touch; false blocks the drag and shows a toast.
     */
    @Override
    public boolean isTouchEnabled() {
        boolean enabled = RecordManager.getInstance().isEngineActive();
        if (!enabled) {
            ToastUtils.show(this, R.string.not_modify_when_recording);
        }
        return enabled;
    }

    /**
     * A full rebind makes every row's updateSelection re-read isEngineActive, switching the
     * enabled state and dimming together.
     */
    @Override
    public void onRecordStarted() {
        // The null check lets the callback return quietly if it arrives before the adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRecordStopped(String totalTime) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pause, resume and timer ticks do not affect the rows, so they are ignored.
     */
    @Override
    public void onRecordPaused() {

    }

    @Override
    public void onRecordResumed() {

    }

    @Override
    public void onTimeChanged(String text) {

    }

    /**
     * For example, a bar at 30 stores 60%. Passing false refreshes the labels and reset button
     * without moving the bar being dragged.
     */
    @Override
    public void onProgressChanged(VolumeProgress view, int progress) {
        // progress bars cover half of the percentage range
        if (microphoneVolumeProgress == view) {
            AppSettings.getInstance().setMicrophoneVolume(progress * 2);
            updateVolumeText(false);
        } else if (internalAudioVolumeProgress == view) {
            AppSettings.getInstance().setInternalAudioVolume(progress * 2);
            updateVolumeText(false);
        }
    }

    /**
     * setSelectedIndex does not notify observers; callers rebind rows themselves.
     */
    public static class ListSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        private final Context context;
        private int selectedIndex = 0;
        private OnItemClickListener listener;

        public ListSourceAdapter(Context context) {
            this.context = context;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getItemCount() {
            // Two sources before Q and four from Q on.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 4 : 2;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ListSourceViewHolder) {
                ((ListSourceViewHolder) holder).bind(position, selectedIndex);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The click listener is passed to each holder when it is created, so it must be set
            // before setAdapter, as initView does.
            View view = LayoutInflater.from(context).inflate(R.layout.item_audio_settings_3, parent, false);
            return new ListSourceViewHolder(view, listener);
        }
    }

    private static class ListSourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final AppCompatImageView icon;
        private final TextView title;
        private final AppCompatImageView check;
        private final ListSourceAdapter.OnItemClickListener listener;
        /**
         * Recorded in bind and compared against the selected index in updateSelection.
         */
        private int sourceType;

        public ListSourceViewHolder(View itemView, ListSourceAdapter.OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            check = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        /**
         * A position above 3 keeps the recycled icon and title and only refreshes the selection
         * state.
         */
        public void bind(int position, int selectedIndex) {
            sourceType = position;
            switch (position) {
                case 0:
                    icon.setImageResource(R.drawable.ic_mute);
                    title.setText(R.string.mute);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.vector_recorder_audio);
                    title.setText(R.string.microphone);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.ic_internal_audio);
                    title.setText(R.string.internal_audio);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.ic_internal_and_microphone);
                    title.setText(R.string.internal_and_microphone);
                    break;
            }
            updateSelection(selectedIndex);
        }

        /**
         * Both the selection and the engine state are re-read on every call, which is why
         * recording callbacks can restyle rows with a plain rebind.
         */
        public void updateSelection(int selectedIndex) {
            boolean enabled = RecordManager.getInstance().isEngineActive();
            // Disabling the row view changes its enabled state, while taps still route through the
            // activity's own isEngineActive check.
            itemView.setEnabled(enabled);

            int color = itemView.getContext().getResources().getColor((sourceType == selectedIndex ? R.color.theme_color : R.color.setting_text_color));
            // The mask keeps the RGB channels and caps alpha at 0x80, so an opaque 0xFF112233
            // becomes 0x80112233, about half opacity.
            if (!enabled) {
                // half transparent while the item cannot be changed
                color &= 0x80FFFFFF;
            }
            icon.setSelected(sourceType == selectedIndex);
            // SRC_IN paints the icon's visible pixels in this color, so the icon follows the
            // title's color and dimming.
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            title.setTextColor(color);
            check.setSelected(sourceType == selectedIndex);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * The RecordManager listener is added only after initView and initUI have run, and onDestroy
     * removes it.
     */
    @Override
    protected void setupViews(View contentView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_tool_bar);
        toolbarLayout.setupToolbar(this, getResources().getString(R.string.audio));
        toolbarLayout.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarLayout.getToolbar().setTitleTextColor(Color.BLACK);

        initView();
        initUI();
        RecordManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_settings_3;
    }

    /**
     * Loads the persisted source, rebinds all rows and refreshes the panels. It also runs after
     * the microphone permission is granted.
     */
    public void initUI() {
        adapter.setSelectedIndex(AppSettings.getInstance().getAudioSource());
        adapter.notifyDataSetChanged();
        updateSourceViews();
    }

    @Override
    public void onBackPressed() {
        // Posts a FlagHolder event before leaving; the toolbar back icon also routes here.
        EventBus.getDefault().post(new FlagHolder());
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The app-list and reset buttons are gated by the same isEngineActive check as the rows.
        if (RecordManager.getInstance().isEngineActive()) {
            int id = view.getId();
            if (id == R.id.check_supported_app_list) {
                InternalAudioListActivity.start(this);
            } else if (id == R.id.volume_reset) {
                // Resetting writes 100% for both sources and forces both bars to 50.
                AppSettings.getInstance().setMicrophoneVolume(100);
                AppSettings.getInstance().setInternalAudioVolume(100);
                updateVolumeText(true);
            }
        } else {
            ToastUtils.show(this, R.string.not_modify_when_recording);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so RecordManager stops calling back into this activity once it is destroyed.
        RecordManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is re-checked directly instead of reading grantResults, and any request
        // code is treated the same.
        if (MicrophonePermission.hasPermission(this)) {
            AppSettings.getInstance().setAudioSource(pendingSource);
            initUI();
        } else {
            // If the permission is still missing, an explanatory dialog is launched.
            PermissionRequestBuilder.of(this)
                    .setTitle(R.string.request_permission_desc_record_audio_1)
                    .setMessage(R.string.request_permission_desc_record_audio_2)
                    .build("record_audio")
                    .launchRequest(R.color.theme_color);
        }
    }

    /**
     * The reset button follows the persisted source, not the adapter. For example, with source 3,
     * microphone at 100 and internal at 80, the button is visible and enabled; with source 1 and
     * microphone at 100, it is visible but disabled.
     */
    @SuppressLint("SetTextI18n")
    public void updateVolumeText(boolean force) {
        int microVolume = AppSettings.getInstance().getMicrophoneVolume();
        int internalVolume = AppSettings.getInstance().getInternalAudioVolume();

        // reset is only enabled when a shown volume differs from 100%
        int selectSource = AppSettings.getInstance().getAudioSource();
        switch (selectSource) {
            case 1:
                volumeReset.setVisibility(View.VISIBLE);
                volumeReset.setEnabled(microVolume != 100);
                break;
            case 2:
                volumeReset.setVisibility(View.VISIBLE);
                volumeReset.setEnabled(internalVolume != 100);
                break;
            case 3:
                volumeReset.setVisibility(View.VISIBLE);
                volumeReset.setEnabled(microVolume != 100 || internalVolume != 100);
                break;
            // Mute hides the button but leaves its enabled flag as the last case set it, and that
            // flag still decides the text color below.
            case 0:
                volumeReset.setVisibility(View.GONE);
                break;
        }
        // Theme color when enabled, progress_normal color otherwise. A source outside 0 to 3
        // leaves visibility and enabled unchanged.
        volumeReset.setTextColor(getResources().getColor((volumeReset.isEnabled() ? R.color.theme_color : R.color.progress_normal)));

        microphoneVolumeValue.setText(microVolume + "%");
        // With force set, each bar is set to half the stored percentage using integer division, so
        // 55% gives 27. Without force, only the labels change.
        if (force) {
            microphoneVolumeProgress.setProgress(microVolume / 2);
        }
        internalAudioVolumeValue.setText(internalVolume + "%");
        if (force) {
            internalAudioVolumeProgress.setProgress(internalVolume / 2);
        }
    }

}
