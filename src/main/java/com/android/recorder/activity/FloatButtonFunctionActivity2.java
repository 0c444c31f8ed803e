/*
 * Lets the user reorder the floating-button tool entries and tick which ones appear, for either
 * the "recording" or the "non_record" state, as chosen by the intent extra that start passes in.
 * setupViews builds a list whose rows can be dragged by a handle through an ItemTouchHelper and
 * ticked with a select icon. The adapter owns the displayed order, while selectedPaths holds the
 * ticked names and is shared with the adapter. Save requires exactly 3 (recording) or 4
 * (non-recording) ticked names, copies them in display order into FloatWindowController's live
 * list, and stores both order and selection in AppSettings. Reset passes null to the AppSettings
 * setters, refills the controller list from AppSettings and reloads the screen, and both actions
 * are refused unless RecordManager is idle and no countdown runs.
 */
package com.android.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.dialog.FloatMenuPopup;
import com.android.recorder.model.listener.ItemMoveListener;
import com.android.recorder.model.listener.LifecycleCallback;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.swipe.ItemTouchCallback;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.CollectionUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class FloatButtonFunctionActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Must be non-null, because a switch on a null String throws NullPointerException; a value
     * other than "recording" or "non_record" makes both switches do nothing.
     */
    private String floatButtonState;
    private ItemAdapter adapter;
    /**
     * Assigned near the end of setupViews. The drag listener reads it only when the user touches a
     * row, so it is set by then.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Ticked names in the order they were ticked, not display order, which is why save walks the
     * adapter's items to fix the order; the same list object is handed to the adapter, which reads
     * it when binding rows.
     */
    private final List<String> selectedPaths = new ArrayList<>();

    /**
     * Reloads the selection from the controller's live tool list and the full ordered menu from
     * AppSettings. If the selection comes back empty, setData returns early and the rows already
     * shown stay as they were.
     */
    private void initUI() {
        selectedPaths.clear();
        switch (floatButtonState) {
            case "recording":
                selectedPaths.addAll(FloatWindowController.getInstance().getSecondaryToolNames());
                adapter.setData(AppSettings.getInstance().getRecordingMenuAll(), selectedPaths);
                break;

            case "non_record":
                selectedPaths.addAll(FloatWindowController.getInstance().getPrimaryToolNames());
                adapter.setData(AppSettings.getInstance().getNonRecordingMenuAll(), selectedPaths);
                break;
        }
    }

    /**
     * The state string decides which menu is edited and must be "recording" or "non_record" for
     * save and reset to act.
     */
    public static void start(Activity context, String state, int requestCode) {
        Intent intent = new Intent(context, FloatButtonFunctionActivity2.class);
        intent.putExtra("FloatButtonState", state);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        floatButtonState = getIntent().getStringExtra("FloatButtonState");
        CustomToolbarLayout customToolBar = findViewById(R.id.custom_tool_bar);
        // Any state other than "non_record", including null, gets the recording title.
        customToolBar.setupToolbar(this, getResources().getString("non_record".equals(floatButtonState)
                ? R.string.non_recording_state
                : R.string.recording_state));
        customToolBar.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        customToolBar.getToolbar().setTitleTextColor(Color.BLACK);
        findViewById(R.id.save).setOnClickListener(FloatButtonFunctionActivity2.this);
        findViewById(R.id.reset).setOnClickListener(FloatButtonFunctionActivity2.this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemAdapter(this);
        // A touch on a row's move handle starts a drag. A click on its select icon flips the tick
        // and mirrors it into selectedPaths.
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemTouch(View v, RecyclerView.ViewHolder holder, int position) {
                touchHelper.startDrag(holder);
            }

            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                if (v.getId() == R.id.select && holder instanceof ItemViewHolder) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    // The view's selected flag is the source of truth for the toggle. The holder's
                    // path is the name last passed to bind, so the same row always maps to the
                    // name it shows.
                    boolean selected = !itemViewHolder.selectView.isSelected();
                    itemViewHolder.selectView.setSelected(selected);
                    if (selected) {
                        selectedPaths.add(itemViewHolder.path);
                    } else {
                        selectedPaths.remove(itemViewHolder.path);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The filter accepts every non-negative position, so every row can be dragged. The adapter
        // is given as the move listener that applies each drag step to its list.
        ItemTouchCallback callback = new ItemTouchCallback(new ItemTouchCallback.PositionFilter() {
            @Override
            public boolean isPositionAllowed(int position) {
                return position >= 0;
            }
        }, adapter);
        // Swipe-to-dismiss is off and drags move only up or down, so the list can be reordered but
        // never shortened.
        callback.setSwipeEnabled(false);
        callback.setDragFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // Runs after the adapter is attached, so the data set it installs is shown at once.
        initUI();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_float_button_function_2;
    }

    @Override
    public void onClick(View v) {
        // Both save and reset change the live tool lists, so they are blocked while recording is
        // not idle or a countdown is running.
        if (!RecordManager.getInstance().isIdle() || FloatWindowController.getInstance().isCountdownRunning()) {
            ToastUtils.show(this, R.string.not_modify_when_recording);
            return;
        }

        if (v.getId() == R.id.save) {
            switch (floatButtonState) {
                case "recording":
                    // The count must be exactly 3. With 2 or 4 ticked, the message is formatted
                    // with 3 and nothing is changed.
                    if (CollectionUtils.size(selectedPaths) != 3) {
                        String msg = String.format(getResources().getString(R.string.you_can_only_select_items), 3);
                        ToastUtils.show(this, msg);
                        return;
                    }
                    FloatWindowController.getInstance().getSecondaryToolNames().clear();
                    // Walks the displayed order so the saved selection follows the dragged order:
                    // rows [A,B,C,D] with D, A, B ticked in that order save as [A,B,D].
                    for (String path : adapter.getItems()) {
                        if (selectedPaths.contains(path)) {
                            FloatWindowController.getInstance().getSecondaryToolNames().add(path);
                        }
                    }
                    AppSettings.getInstance().setRecordingMenuAll(adapter.getItems());
                    AppSettings.getInstance().setRecordingMenuSelect(FloatWindowController.getInstance().getSecondaryToolNames());
                    ToastUtils.show(this, R.string.vt_successfully);
                    break;

                case "non_record":
                    if (CollectionUtils.size(selectedPaths) != 4) {
                        String msg = String.format(getResources().getString(R.string.you_can_only_select_items), 4);
                        ToastUtils.show(this, msg);
                        return;
                    }
                    FloatWindowController.getInstance().getPrimaryToolNames().clear();
                    for (String path : adapter.getItems()) {
                        if (selectedPaths.contains(path)) {
                            FloatWindowController.getInstance().getPrimaryToolNames().add(path);
                        }
                    }
                    AppSettings.getInstance().setNonRecordingMenuAll(adapter.getItems());
                    AppSettings.getInstance().setNonRecordingMenuSelect(FloatWindowController.getInstance().getPrimaryToolNames());
                    ToastUtils.show(this, R.string.vt_successfully);
                    // Only the non-recording branch rebuilds the toolbar after saving.
                    FloatWindowController.getInstance().rebuildToolbar();
                    break;
            }
        } else if (v.getId() == R.id.reset) {
            switch (floatButtonState) {
                case "recording":
                    // After null is stored, getRecordingMenuSelect must return a non-null list
                    // here, as addAll throws on null.
                    AppSettings.getInstance().setRecordingMenuAll(null);
                    AppSettings.getInstance().setRecordingMenuSelect(null);
                    FloatWindowController.getInstance().getSecondaryToolNames().clear();
                    FloatWindowController.getInstance().getSecondaryToolNames()
                            .addAll(AppSettings.getInstance().getRecordingMenuSelect());
                    break;

                case "non_record":
                    AppSettings.getInstance().setNonRecordingMenuAll(null);
                    AppSettings.getInstance().setNonRecordingMenuSelect(null);
                    FloatWindowController.getInstance().getPrimaryToolNames().clear();
                    FloatWindowController.getInstance().getPrimaryToolNames()
                            .addAll(AppSettings.getInstance().getNonRecordingMenuSelect());
                    FloatWindowController.getInstance().rebuildToolbar();
                    break;
            }
            // Rebuilds the rows from the refilled controller list, so the ticks match what was
            // just restored.
            initUI();
            ToastUtils.show(this, R.string.reset);
        }
    }

    /**
     * Holds the ordered tool names plus a reference to the caller's selection list. It applies
     * drag moves to the order and ignores the lifecycle and swap callbacks.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LifecycleCallback, ItemMoveListener {
        /**
         * The same list object as the activity's selectedPaths, so ticks made in the activity show
         * up on the next bind without copying.
         */
        private List<String> selectedItems;
        private final List<String> items = new ArrayList<>();
        private final Context context;
        private ItemAdapter.OnItemClickListener listener;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves reporting a position outside the list are dropped.
            if (fromPosition < 0 || fromPosition >= getItemCount()
                    || toPosition < 0 || toPosition >= getItemCount()) {
                return;
            }

            // Reorders by taking the item out and re-inserting it: moving 0 to 2 in [A,B,C]
            // removes A to give [B,C], then inserts at 2 to give [B,C,A].
            notifyItemMoved(fromPosition, toPosition);
            String item = items.get(fromPosition);
            items.remove(item);
            items.add(toPosition, item);
        }

        @Override
        public void onItemSwap(RecyclerView.ViewHolder originHolder, RecyclerView.ViewHolder targetHolder) {
        }

        @Override
        public void onStop() {
        }

        /**
         * Returns the live list, so save reads the order as last dragged.
         */
        public List<String> getItems() {
            return items;
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }

        /**
         * An empty or null selection returns before anything changes. On a first call that leaves
         * items empty, so getItemCount is 0 and onBindViewHolder never reads the still-null
         * selectedItems.
         */
        public void setData(List<String> items, List<String> selectedItems) {
            if (CollectionUtils.size(selectedItems) == 0) {
                return;
            }
            this.selectedItems = selectedItems;
            this.items.clear();
            if (CollectionUtils.size(items) > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only ItemViewHolder rows within the list are bound, so a stale position cannot index
            // past items.
            if (holder instanceof ItemViewHolder && position >= 0 && position < getItemCount()) {
                String path = items.get(position);
                ((ItemViewHolder) holder).bind(path, selectedItems.contains(path));
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each holder keeps the listener set at creation time, so setOnItemClickListener has
            // to be called before the first rows are created, as the activity does before
            // setAdapter.
            View view = LayoutInflater.from(context).inflate(R.layout.item_float_button_funcation_2, parent, false);
            return new ItemViewHolder(view, listener);
        }

        public interface OnItemClickListener {
            void onItemTouch(View v, RecyclerView.ViewHolder holder, int position);

            void onItemClick(View v, RecyclerView.ViewHolder holder, int position);
        }
    }

    /**
     * One menu row: icon and label looked up from the tool name, a select toggle that reports
     * clicks, and a move handle that reports touches.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        public final AppCompatImageView iconView;
        public final TextView titleView;
        public final AppCompatImageView selectView;
        public final ItemAdapter.OnItemClickListener listener;
        /**
         * Tool name from the latest bind, read by the activity when the select icon is clicked.
         */
        public String path;

        public ItemViewHolder(@NonNull View itemView, ItemAdapter.OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.findViewById(R.id.move).setOnTouchListener(this);
            iconView = itemView.findViewById(com.prisario.ffmpegtrimlib.R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            selectView = itemView.findViewById(R.id.select);
            selectView.setOnClickListener(this);
        }

        public void bind(String path, boolean selected) {
            this.path = path;
            iconView.setImageResource(FloatMenuPopup.getIconRes(path));
            titleView.setText(FloatMenuPopup.getLabelRes(this.path));
            selectView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while a layout is pending;
                // the activity's listener does not use the position.
                listener.onItemClick(v, this, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.move) {
                // ACTION_DOWN starts the drag through the listener. ACTION_UP calls performClick
                // on the handle, which runs its own click handling, if any, and accessibility
                // events.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (listener != null) {
                            listener.onItemTouch(v, this, getAdapterPosition());
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }
                // Returning true consumes the whole gesture on the handle, so the following
                // events, including ACTION_UP, are delivered here.
                return true;
            }
            return false;
        }
    }
}
