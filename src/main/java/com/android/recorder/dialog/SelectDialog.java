/*
 * Shows a popup list of string values with a check mark on the current one, and reports a pick
 * either to a listener or as an event. The constructor works out the starting row from the given
 * value, or, for type 4, from the stored orientation setting. show builds the whole layout in
 * code, hosts it in a CustomPopup and then turns on selection. A row click either hands the value
 * to OnItemSelectedListener and closes, or moves the check between rows, stores the new value and
 * posts a RecordItem on the default EventBus. dismiss relies on show having run, because popup is
 * only created there.
 */
package com.android.recorder.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.event.RecordItem;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.view.CustomPopup;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import tool.video.screen.recorder.R;

public class SelectDialog {
    private final Context context;
    private final List<String> items;
    /**
     * A row click is ignored when its value equals this one, and an accepted pick replaces it.
     */
    private String selectedValue;
    private final int type;
    private OnItemSelectedListener listener;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CustomPopup popup;
    /**
     * False until show runs and cleared by the first accepted pick, so each call to show lets at
     * most one pick through to the event path.
     */
    private boolean selectable;

    /**
     * Index of the checked row; it keeps its default of 0 when selectedValue matches no item.
     */
    private int selectedIndex;

    public SelectDialog(Context context, List<String> items, String selectedValue, int type) {
        this.context = context;
        this.items = items;
        this.selectedValue = selectedValue;
        this.type = type;
        initSelection();
    }

    /**
     * Builds the content top to bottom as title, optional tip, list and cancel button. tip must be
     * non-null because isEmpty is called on it; an empty tip adds no tip view.
     */
    private void showPopup(String title, final String tip) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int padding = DimenUtils.dp2px(context, 24);
        mainLayout.setPadding(padding, padding, padding, padding);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(R.drawable.dialog_bg);
        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(20);
        titleView.setText(title);
        titleView.setTypeface(Typeface.SANS_SERIF);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mainLayout.addView(titleView);
        if (!tip.isEmpty()) {
            TextView tipView = new TextView(context);
            tipView.setTextColor(context.getResources().getColor(R.color.setting_sub1_color));
            tipView.setTextSize(14);
            tipView.setText(tip);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params2.topMargin = DimenUtils.dp2px(context, 8);
            tipView.setLayoutParams(params2);
            mainLayout.addView(tipView);
        }
        // Kept in fields because setItemSelected later looks up the on-screen rows through them.
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DimenUtils.dp2px(context, 16);
        recyclerView.setLayoutParams(layoutParams);
        mainLayout.addView(recyclerView);
        ItemAdapter adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        TextView cancelView = new TextView(context);
        cancelView.setTextColor(context.getResources().getColor(R.color.theme_color));
        cancelView.setTextSize(16);
        cancelView.setText(context.getResources().getString(R.string.cancel));
        cancelView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_item_bg_t_ab, context.getTheme()));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.RIGHT;
        layoutParams2.rightMargin = DimenUtils.dp2px(context, 16);
        cancelView.setLayoutParams(layoutParams2);
        mainLayout.addView(cancelView);
        // Leaves a 32dp margin on each side: on a 1080px-wide screen at density 3 this is 1080 -
        // 96 * 2 = 888px.
        int popWidth = ScreenUtils.getScreenWidth(context) - DimenUtils.dp2px(context, 32) * 2;
        popup = new CustomPopup.CustomPopupBuilder(context)
                .setContentView(mainLayout)
                .setDimBackground(true)
                .setDimAmount(0.5f)
                .setCustomTouch(true)
                .setNotFullScreen(true)
                .setSize(popWidth, LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popup_window_anim_style)
                .build();
        popup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs once from the constructor, so selectedIndex is fixed here until a pick changes it.
     */
    private void initSelection() {
        if (type == 4) {
            // orientation setting 0 and 1 map to list rows 1 and 2, anything else to row 0
            int orientation = AppSettings.getInstance().getOrientation();
            if (orientation == 0) {
                selectedIndex = 1;
            } else if (orientation == 1) {
                selectedIndex = 2;
            } else {
                selectedIndex = 0;
            }
        } else {
            // The value "-1" selects the first row without searching the list.
            if (TextUtils.equals(selectedValue, "-1")) {
                selectedIndex = 0;
                return;
            }
            // Stops at the first match, so a duplicated value selects its earliest row.
            // selectedValue must be non-null here when items is non-empty, because equals is
            // called on it.
            for (int i = 0, j = CollectionUtils.size(items); i < j; i++) {
                if (selectedValue.equals(items.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Changes only a row that is laid out now; findViewByPosition gives null for off-screen rows,
     * and those get the right state from onBindViewHolder when bound.
     */
    private void setItemSelected(int pos, boolean selected) {
        View itemView = layoutManager.findViewByPosition(pos);
        if (itemView != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
            if (holder instanceof ItemAdapter.ItemHolder) {
                AppCompatImageView iv = ((ItemAdapter.ItemHolder) holder).check;
                iv.setSelected(selected);
            }
        }
    }

    /**
     * popup exists only after show, so this must not be called before it.
     */
    public void dismiss() {
        popup.dismissPopup();
    }

    public void show(String title, String tip) {
        showPopup(title, tip);
        // Set after the popup is built so that clicks are accepted only once the list is showing.
        selectable = true;
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

        @Override
        public void onBindViewHolder(final ItemHolder holder, final int position) {
            final String value = items.get(position);
            // Type 1 labels each row through RecordSettings.resolutionLabel, and type 2 adds a
            // bitrate label when one exists. Every other type shows the raw value.
            switch (type) {
                case 1:
                    holder.name.setText(RecordSettings.resolutionLabel(value));
                    break;
                case 2:
                    int bprateId = RecordSettings.getBitrateLabelRes(value);
                    if (bprateId != -1) {
                        // pad the value so the labels line up
                        StringBuilder builder = new StringBuilder(value);
                        int length = value.length();
                        for (int i = 0; i < (7 - length); i++) {
                            builder.append("  ");
                        }
                        builder.append("(");
                        builder.append(context.getResources().getString(bprateId));
                        builder.append(")");
                        holder.name.setText(builder);
                    } else {
                        holder.name.setText(value);
                    }
                    break;
                default:
                    holder.name.setText(value);
            }
            // Set on every bind so that a recycled row view does not keep the check state of its
            // previous position.
            holder.check.setSelected(position == selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, the pick skips selectable and selectedValue entirely
                    // and leaves no state changed.
                    if (listener != null) {
                        listener.onItemSelected(value);
                        dismiss();
                        return;
                    }
                    // Clears the old row before moving selectedIndex, because setItemSelected
                    // finds rows by the index it is given. getAdapterPosition gives the row's
                    // current position rather than the one captured at bind time.
                    if (selectable && !TextUtils.equals(value, selectedValue)) {
                        selectable = false;
                        setItemSelected(selectedIndex, false);
                        selectedIndex = holder.getAdapterPosition();
                        setItemSelected(selectedIndex, true);
                        selectedValue = value;
                        // The event carries the dialog type, the picked row position and its
                        // value.
                        EventBus.getDefault().post(new RecordItem(type, holder.getAdapterPosition(), selectedValue));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_setting_dialog_layout, parent, false);
            return new ItemHolder(view);
        }

        /**
         * Holds the check image and name text found by id in the inflated item layout.
         */
        class ItemHolder extends RecyclerView.ViewHolder {

            private final AppCompatImageView check;

            private final TextView name;

            public ItemHolder(View v) {
                super(v);
                check = v.findViewById(R.id.select_check);
                name = v.findViewById(R.id.name);
            }
        }

    }

    public interface OnItemSelectedListener {
        void onItemSelected(String value);
    }
}
