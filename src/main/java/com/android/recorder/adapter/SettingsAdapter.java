/*
 * Renders a settings list from MenuItem2 entries, where each entry's item id doubles as its view
 * type: 100 makes a section title, 999 an empty spacer, and any other id a normal setting row. A
 * normal row also looks at the entry after it to decide whether to draw a divider. Row taps go to
 * SettingClickListener with the entry and its position, and afterwards a Boolean tag is animated
 * onto the row.
 */
package com.android.recorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.model.entity.MenuItem2;
import com.android.recorder.view.SettingItemView;
import com.lb.library.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<MenuItem2> items;
    private final Context context;
    private SettingClickListener itemListener;

    public SettingsAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Uses List.indexOf, so matching follows MenuItem2.equals; gives -1 when the list is empty or
     * the entry is absent.
     */
    public int indexOfItem(MenuItem2 item) {
        if (CollectionUtils.size(items) == 0) return -1;
        return items.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    /**
     * The item id is returned as the view type and read back in onCreateViewHolder to choose the
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemId();
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    public MenuItem2 getItem(int position) {
        if (position < 0 || position >= CollectionUtils.size(items))
            return null;
        return items.get(position);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter; null
     * empties it.
     */
    public void setItems(List<MenuItem2> items) {
        SettingsAdapter.this.items.clear();
        if (CollectionUtils.size(items) > 0)
            SettingsAdapter.this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItemListener(SettingClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against positions outside the list; EmptyViewHolder needs no binding and falls
        // through both branches.
        if (position < 0 || position >= getItemCount())
            return;
        if (holder instanceof SettingTitleViewHolder) {
            ((SettingTitleViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof SettingViewHolder) {
            // The last row gets null, so it never shows a divider.
            MenuItem2 nextItem = position + 1 < getItemCount() ? items.get(position + 1) : null;
            ((SettingViewHolder) holder).bind(items.get(position), nextItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ids other than 100 and 999 all get the normal setting layout, 101 included.
        if (viewType == 100) {
            return new SettingTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_settings_title, parent, false));
        } else if (viewType == 999) {
            return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_settings_empty, parent, false));
        }
        // The holder keeps the listener that is current at creation, so calling setItemListener
        // after rows exist does not reach them.
        return new SettingViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_settings_normal, parent, false), itemListener);
    }

    public interface SettingClickListener {
        void onSettingClick(View view, MenuItem2 item, int position);
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SettingTitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public SettingTitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        public void bind(MenuItem2 item) {
            // A non-zero maxLines is passed to setText(int) and so is taken as a string resource
            // id; otherwise the hint is used, and with neither the recycled view keeps its old
            // text.
            if (item.getMaxLines() != 0) {
                titleView.setText(item.getMaxLines());
            } else if (!TextUtils.isEmpty(item.getHint())) {
                titleView.setText(item.getHint());
            }
        }
    }

    public static class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SettingItemView settingView;
        private LinearLayout background;
        private final SettingClickListener listener;
        private View divider;
        private MenuItem2 item;

        public SettingViewHolder(View itemView, SettingClickListener listener) {
            super(itemView);
            this.listener = listener;
            background = itemView.findViewById(R.id.setting_item_background);
            settingView = itemView.findViewById(R.id.setting_item_view);
            divider = itemView.findViewById(R.id.line);
            itemView.setOnClickListener(this);
        }

        public void bind(MenuItem2 item, MenuItem2 nextItem) {
            this.item = item;
            // Padding, background, icon and text all come from the entry on each bind, so a
            // recycled row carries none of these over.
            itemView.setPadding(this.item.getPaddingLeft(), this.item.getPaddingTop(), this.item.getPaddingRight(), this.item.getPaddingBottom());
            background.setBackgroundResource(this.item.getTextColor());
            settingView.setLeftIconWithTint(this.item.getIconRes(), this.item.getBorderColor());
            settingView.setLeftIconBackground(this.item.getIconBackground(), this.item.getIconPadding());
            // With textSize and gravity both 0 the title and summary are set as text; otherwise
            // maxLines, textSize and gravity are passed to setTitleAndSubTitles.
            if (this.item.getTextSize() == 0 && this.item.getGravity() == 0)
                settingView.setTitleAndSubTitleText(this.item.getMaxLines(), this.item.getTitle(), this.item.getSummary());
            else {
                settingView.setTitleAndSubTitles(this.item.getMaxLines(), this.item.getTextSize(), this.item.getGravity());
            }
            // The tag's type decides how the row content is filled: a String as text with index
            // -1, an Integer as the index, a Boolean as the selected state beside selectedIndex,
            // and anything else as selectedIndex alone.
            Object tag = this.item.getTag();
            if (tag instanceof String) {
                settingView.setTypeContent(this.item.getViewType(), -1, (String) tag);
            } else if (tag instanceof Integer) {
                settingView.setTypeContent(this.item.getViewType(), (Integer) tag, "");
            } else if (tag instanceof Boolean) {
                settingView.setTypeContent(this.item.getViewType(), this.item.getSelectedIndex(), "");
                settingView.setSelected((Boolean) tag);
            } else {
                settingView.setTypeContent(this.item.getViewType(), this.item.getSelectedIndex(), "");
            }
            settingView.setBridgeShow(this.item.isEnabled());
            // The divider shows only when the next entry has id 101.
            if (nextItem != null && nextItem.getItemId() == 101) {
                divider.setVisibility(View.VISIBLE);
            } else
                divider.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSettingClick(v, item, getAdapterPosition());
            }
            // The tag is read after the listener runs, so if the listener stores a new Boolean in
            // the tag, that new value is the one animated.
            Object tag = item.getTag();
            if (tag instanceof Boolean) {
                settingView.setSelectedAnimated((Boolean) tag, true);
            }
        }
    }
}
