/*
 * Shows the activities that can receive a share as a grid of square tiles, and reports taps
 * through ShareItemListener. addResolveInfos appends candidates and, when more than
 * maxVisibleCount are known, sets showMore. That flag caps the item count and turns the last slot
 * into a "more" tile. Binding and clicks both read resolveInfos by adapter position, and each tile
 * carries its position as a view tag so the one shared click handler can map a tap back to its
 * entry.
 */
package com.android.recorder.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> implements View.OnClickListener {

    /**
     * Tile count in collapsed mode. The last of these slots is the "more" tile, so at most 7 apps
     * show before the list is expanded.
     */
    private int maxVisibleCount = 8;
    private boolean showMore;
    private List<ResolveInfo> resolveInfos;
    private List<ResolveInfo> visibleResolveInfos;
    private final LayoutInflater inflater;
    private ShareItemListener listener;
    private PackageManager packageManager;
    Context context;
    int iconSize;

    public ShareAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        resolveInfos = new ArrayList<>();
        // A quarter of the screen width, used as both the width and the height of every tile in
        // onCreateViewHolder.
        iconSize =  ScreenUtils.getScreenWidth(context) / 4;
        packageManager = this.context.getApplicationContext().getPackageManager();
    }


    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {

        // While showMore is set, position maxVisibleCount - 1 (7 by default) is the "more" tile.
        // Every other position shows the app at the same index in resolveInfos.
        if (showMore && position == maxVisibleCount - 1) {
            holder.icon.setImageResource(R.drawable.vector_more_horiz);
            holder.label.setText(context.getResources().getString(R.string.more));
        } else {
            ActivityInfo activityInfo = resolveInfos.get(position).activityInfo;
            Drawable drawable = activityInfo.loadIcon(packageManager);
            String name = activityInfo.loadLabel(packageManager).toString();
            holder.icon.setImageDrawable(drawable);
            holder.label.setText(name);
        }

        // The tag is reset on every bind because recycled holders move between positions. onClick
        // reads it back to find the entry.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {

        // With 10 candidates and showMore on, 8 tiles show: apps 0 to 6 plus "more". With showMore
        // off, all 10 show.
        return showMore ? maxVisibleCount : resolveInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_share_layout, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = layoutParams.width = iconSize;
        itemView.setLayoutParams(layoutParams);

        return new ShareViewHolder(itemView);
    }


    static class ShareViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView icon;
        TextView label;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (AppCompatImageView) itemView.findViewById(R.id.share_item_iv);
            label = (TextView) itemView.findViewById(R.id.share_item_tv);
        }
    }

    public void addResolveInfos(List<ResolveInfo> resolveInfos) {
        if (this.resolveInfos == null)
            this.resolveInfos = new ArrayList<>();
        if (this.visibleResolveInfos == null)
            this.visibleResolveInfos = new ArrayList<>();

        this.resolveInfos.addAll(resolveInfos);

        // The check uses the combined list, so 5 earlier entries plus 5 new ones (10 > 8) switch
        // the adapter to collapsed mode.
        if (this.resolveInfos.size() <= maxVisibleCount) {
            this.visibleResolveInfos.addAll(this.resolveInfos);
            showMore = false;
        } else {
            showMore = true;

            for (int i = 0; i < maxVisibleCount - 1; i++) {
                this.visibleResolveInfos.add(this.resolveInfos.get(i));
            }

        }
    }

    /**
     * 设置是否显示完整的列表
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
        notifyDataSetChanged();
    }

    public interface ShareItemListener {
        void onMoreClick();

        void onItemClick(String packageName, String className);
    }

    public void setListener(ShareItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();

        if (listener != null) {
            // Mirrors the bind rule, so a tap on the "more" slot reports onMoreClick instead of
            // the resolveInfos entry at that index.
            if (showMore && position == maxVisibleCount - 1)
                listener.onMoreClick();
            else
                listener.onItemClick(resolveInfos.get(position).activityInfo.packageName, resolveInfos.get(position).activityInfo.name);
        }


    }
}
