/*
 * Lets the user pick the audio source for recording from a grid of two cells, or four on Android Q
 * and later, and set microphone and internal-audio volumes as percentages. setupViews calls
 * initView to wire the views and listeners, then initUI loads the stored source into the adapter,
 * rebinds the cells, and shows the matching volume panels and indicator. Tapping a cell first
 * checks isEngineActive and the microphone permission. It then updates the adapter's selection,
 * slides an indicator from the old cell to the new one, rebinds both cells, persists the source in
 * AppSettings and refreshes the panels. If the permission is missing, the tapped position waits in
 * pendingSource until onRequestPermissionsResult applies it.
 */
package com.android.recorder.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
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
 * Acts as its own listener for the reset and app-list buttons, for changes on both volume bars,
 * and for the check each bar makes before it accepts a touch.
 */
public class AudioSettingsActivity2 extends BaseActivity implements View.OnClickListener, VolumeProgress.OnProgressChangeListener, VolumeProgress.TouchEnableCallback {

    private RecyclerView recyclerView;

    /**
     * The adapter's selectedIndex is the selection the screen draws from, while AppSettings holds
     * the persisted source; initUI copies the latter into the former.
     */
    private GridSourceAdapter adapter;

    /**
     * There is one indicator per grid cell. Once animations settle, only the indicator at the
     * selected index is visible.
     */
    private AppCompatImageView indicator1, indicator2, indicator3, indicator4;

    private TextView volumeDescribe;
    private View checkSupportedAppList;
    private TextView volumeReset;
    /**
     * A single animator is reused across taps, and animateIndicator cancels any running one before
     * building the next.
     */
    private ValueAnimator volumeAnimator;

    private View microphoneVolumeLayout;
    private TextView microphoneVolumeValue;
    private VolumeProgress microphoneVolumeProgress;

    private View internalAudioVolumeLayout;
    private TextView internalAudioVolumeValue;
    private VolumeProgress internalAudioVolumeProgress;

    // source chosen while the microphone permission is still being requested
    private int pendingSource = 0;

    /**
     * Must run before initUI, which reads the adapter and every view found here.
     */
    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        // The span equals the adapter's item count, so all cells sit in one row: four columns on Q
        // and later, two before.
        GridLayoutManager manager = new GridLayoutManager(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 4 : 2);
        recyclerView.setLayoutManager(manager);
        adapter = new GridSourceAdapter(this);
        adapter.setOnItemClickListener(new GridSourceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Source changes are accepted only while isEngineActive returns true; otherwise
                // the tap only shows a toast.
                if (RecordManager.getInstance().isEngineActive()) {
                    // The microphone permission is required for every choice, position 0 included.
                    if (MicrophonePermission.hasPermission(AudioSettingsActivity2.this)) {
                        int pre = adapter.getSelectedIndex();
                        // Tapping the already selected cell returns early, so nothing is animated,
                        // rebound or written.
                        if (pre == position) {
                            return;
                        }
                        // The selection must be set before the animation starts, because the
                        // animation's end and cancel callbacks read getSelectedIndex to decide
                        // which indicator to show.
                        adapter.setSelectedIndex(position);
                        animateIndicator(pre, position);
                        refreshItem(pre);
                        refreshItem(position);
                        // The source is persisted here, but updateSourceViews reads the adapter
                        // and not AppSettings.
                        AppSettings.getInstance().setAudioSource(position);
                        updateSourceViews();
                    } else {
                        // The screen stays unchanged until the permission result arrives;
                        // onRequestPermissionsResult then stores this position if access was
                        // granted.
                        pendingSource = position;
                        MicrophonePermission.requestPermission(AudioSettingsActivity2.this);
                    }
                } else {
                    ToastUtils.show(AudioSettingsActivity2.this, R.string.not_modify_when_recording);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        indicator1 = findViewById(R.id.indicator_1);
        indicator2 = findViewById(R.id.indicator_2);
        indicator3 = findViewById(R.id.indicator_3);
        indicator4 = findViewById(R.id.indicator_4);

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
     * Shows only the indicator whose index matches. Before Q the third and fourth cells do not
     * exist, so their indicators are GONE rather than INVISIBLE and take no layout space.
     */
    private void updateIndicators(int index) {
        indicator1.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        indicator2.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            indicator3.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);
            indicator4.setVisibility(index == 3 ? View.VISIBLE : View.INVISIBLE);
        } else {
            indicator3.setVisibility(View.GONE);
            indicator4.setVisibility(View.GONE);
        }
    }

    /**
     * Mapping of source to panels: 0 shows no volume panel, 1 shows the microphone panel, 2 shows
     * the internal panel plus the app-list link, and 3 shows both panels plus the link. An index
     * outside 0 to 3 leaves all visibility as it was.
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
        // A forced refresh moves both bars to the stored volumes, not just the labels.
        updateVolumeText(true);
    }

    /**
     * Re-applies the selection look to the child view at this index without notifying the adapter.
     * If there is no child at that index, nothing happens.
     */
    private void refreshItem(int index) {
        View child = recyclerView.getChildAt(index);
        if (child != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof GridSourceViewHolder) {
                ((GridSourceViewHolder) holder).updateSelection(adapter.getSelectedIndex());
            }
        }

    }

    // slides the indicator of the old item towards the newly selected one
    private void animateIndicator(int fromPosition, int toPosition) {
        // Cancelling fires the old animator's cancel callback, which puts its indicator back and
        // re-syncs visibility before the new slide begins.
        if (volumeAnimator != null && volumeAnimator.isRunning()) {
            volumeAnimator.cancel();
        }

        // The indicator that moves is the old cell's; any position other than 1, 2 or 3 falls back
        // to the first indicator.
        AppCompatImageView fromIndicator;
        switch (fromPosition) {
            case 1:
                fromIndicator = indicator2;
                break;
            case 2:
                fromIndicator = indicator3;
                break;
            case 3:
                fromIndicator = indicator4;
                break;
            default:
                fromIndicator = indicator1;
                break;
        }

        // The distance is one indicator width per cell step. For example, with a width of 120 px,
        // going from 1 to 3 animates 0 to 240, and going from 3 to 0 animates 0 to -360, which
        // moves left.
        volumeAnimator = ValueAnimator.ofFloat(0, indicator1.getWidth() * (toPosition - fromPosition));
        volumeAnimator.setDuration(300);
        AppCompatImageView target = fromIndicator;
        volumeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the old indicator moves; the new cell's indicator stays invisible until the
                // end callback.
                target.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        volumeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the slide ends, the moved indicator snaps back to its own cell while
                // updateIndicators hides it and shows the one at the new selection, so the
                // movement looks continuous.
                target.setTranslationX(0);
                updateIndicators(adapter.getSelectedIndex());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The same reset runs on cancel, so a slide cut short by a quick second tap never
                // leaves an indicator displaced.
                target.setTranslationX(0);
                updateIndicators(adapter.getSelectedIndex());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        volumeAnimator.start();
    }

    /**
     * Both volume bars call this before accepting a touch. Returning false blocks the drag and
     * shows the same toast as a blocked source change.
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
     * For example, a bar at 40 stores 80%. Passing false updates only the labels, so the bar being
     * dragged is not pushed back to a rounded value.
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
     * setSelectedIndex does not notify observers, so callers must rebind cells themselves, either
     * with refreshItem or with notifyDataSetChanged.
     */
    public static class GridSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        private final Context context;
        /**
         * Stays 0 until initUI copies in the stored source.
         */
        private int selectedIndex = 0;
        private OnItemClickListener listener;

        public GridSourceAdapter(Context context) {
            this.context = context;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getItemCount() {
            // Must match the grid span and the number of indicators that updateIndicators shows.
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
            if (holder instanceof GridSourceViewHolder) {
                ((GridSourceViewHolder) holder).bind(position, selectedIndex);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The listener is handed to each holder when it is created, so setOnItemClickListener
            // has to be called before the RecyclerView creates views; initView does this before
            // setAdapter.
            View view = LayoutInflater.from(context).inflate(R.layout.item_audio_settings_2, parent, false);
            return new GridSourceViewHolder(view, listener);
        }
    }

    private static class GridSourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final AppCompatImageView icon;
        private final TextView title;
        private final AppCompatImageView check;
        private final GridSourceAdapter.OnItemClickListener listener;
        /**
         * Set in bind and compared against the selected index in updateSelection.
         */
        private int sourceType;

        public GridSourceViewHolder(View itemView, GridSourceAdapter.OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            check = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        /**
         * For a position above 3, the icon and title keep whatever the recycled view showed
         * before, and only the selection state is updated.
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
         * The selected cell gets selected icon and check states and the theme color; every other
         * cell uses setting_text_color.
         */
        public void updateSelection(int selectedIndex) {
            icon.setSelected(sourceType == selectedIndex);
            title.setTextColor(itemView.getContext().getResources().getColor((sourceType == selectedIndex ? R.color.theme_color : R.color.setting_text_color)));
            check.setSelected(sourceType == selectedIndex);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position, which the activity treats as the
            // source number.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * initView must come before initUI, because initUI uses the adapter and views that initView
     * creates.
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
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_settings_2;
    }

    /**
     * Rebinds every cell from the persisted source and places the indicator directly, without
     * animation. It also runs after the microphone permission is granted.
     */
    public void initUI() {
        adapter.setSelectedIndex(AppSettings.getInstance().getAudioSource());
        adapter.notifyDataSetChanged();
        updateSourceViews();
        updateIndicators(adapter.getSelectedIndex());
    }

    @Override
    public void onBackPressed() {
        // Posts a FlagHolder event before leaving. The toolbar back icon goes through this method
        // too.
        EventBus.getDefault().post(new FlagHolder());
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Both buttons are subject to the same isEngineActive condition as the source grid.
        if (RecordManager.getInstance().isEngineActive()) {
            int id = view.getId();
            if (id == R.id.check_supported_app_list) {
                InternalAudioListActivity.start(this);
            } else if (id == R.id.volume_reset) {
                // Resetting to 100% forces both bars to 50, which is half the percentage.
                AppSettings.getInstance().setMicrophoneVolume(100);
                AppSettings.getInstance().setInternalAudioVolume(100);
                updateVolumeText(true);
            }
        } else {
            ToastUtils.show(this, R.string.not_modify_when_recording);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is re-checked directly rather than read from grantResults, and every
        // request code is handled the same way.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (MicrophonePermission.hasPermission(this)) {
            // On grant, the pending source is persisted and initUI rebuilds the screen from
            // settings, so the indicator jumps without sliding.
            AppSettings.getInstance().setAudioSource(pendingSource);
            initUI();
        } else {
            // On denial, an explanatory permission dialog is launched through
            // PermissionRequestBuilder.
            PermissionRequestBuilder.of(this)
                    .setTitle(R.string.request_permission_desc_record_audio_1)
                    .setMessage(R.string.request_permission_desc_record_audio_2)
                    .build("record_audio")
                    .launchRequest(R.color.theme_color);
        }
    }

    /**
     * With force set, each bar is set to half the stored percentage using integer division, so 75%
     * puts the bar at 37 while the label still reads 75%. Without force, only the labels change.
     */
    @SuppressLint("SetTextI18n")
    public void updateVolumeText(boolean force) {
        int microVolume = AppSettings.getInstance().getMicrophoneVolume();
        int internalVolume = AppSettings.getInstance().getInternalAudioVolume();
        microphoneVolumeValue.setText(microVolume + "%");
        if (force) {
            microphoneVolumeProgress.setProgress(microVolume / 2);
        }
        internalAudioVolumeValue.setText(internalVolume + "%");
        if (force) {
            internalAudioVolumeProgress.setProgress(internalVolume / 2);
        }
    }
}
