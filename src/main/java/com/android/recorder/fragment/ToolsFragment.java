/*
 * Shows a two-column grid of editing tools and launches the chosen one. initViews fills
 * ToolsAdapter with a fixed list of tool ids, the adapter adds one trailing empty cell, and each
 * ToolViewHolder maps its id to an icon and a title. A click on a photo tool or a video tool first
 * goes through AdManager.showFeatureAd. Its Runnable then opens the MediaManager photo picker with
 * a per-tool mode and maximum count, or opens SelectVideoActivity with the tool id. One id instead
 * launches a separate app or its store page, and every photo pick reports to the fragment's single
 * photoSelectListener.
 */
package com.android.recorder.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.activity.SelectVideoActivity;
import com.android.recorder.capture.AdManager;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.android.recorder.settings.SystemUtils;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.lb.library.AppContext;
import com.lb.library.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class ToolsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared by every holder's photo pick, because ToolViewHolder is an inner class and reads it
     * from this fragment.
     */
    private final PhotoSelectListener photoSelectListener = new PhotoSelectListener();

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        final RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        final ToolsAdapter adapter = new ToolsAdapter(activity);
        // List order is display order; each id needs a case in ToolViewHolder.bindTool to get an
        // icon and title, and ids without a photo case in onClick open SelectVideoActivity.
        final List<String> tools = new ArrayList<>();
        tools.add("trim_video");
        tools.add("compress_video");
        tools.add("video_to_mp3");
        tools.add("merge_video");
        tools.add("photo_edit");
        tools.add("photo_collage");
        tools.add("freestyle");
        tools.add("multi_fit");
        adapter.setTools(tools);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tools_layout;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps its own list of tool ids; setTools does not notify, so it is called before setAdapter.
     */
    public class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> tools;
        private final Activity activity;

        public ToolsAdapter(Activity activity) {
            this.activity = activity;
            tools = new ArrayList<>();
        }

        public void setTools(List<String> list) {
            tools.clear();
            if (CollectionUtils.size(list) > 0) {
                tools.addAll(list);
            }
        }

        /**
         * The extra cell turns 8 tools into 9 cells: in two columns, positions 0–7 fill four rows
         * and position 8 sits alone on the fifth as an empty cell.
         */
        @Override
        public int getItemCount() {
            // one trailing empty cell after the tools
            return CollectionUtils.size(tools) + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ToolViewHolder) {
                // Positions past the tool list, that is the trailing cell, get bindEmpty.
                if (position >= 0 && position < CollectionUtils.size(tools)) {
                    ToolViewHolder vh = ((ToolViewHolder) holder);
                    vh.bindTool(tools.get(position));
                } else {
                    ((ToolViewHolder) holder).bindEmpty();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell uses one layout and one view type; tool cells and the empty cell differ
            // only in which child views are visible.
            return new ToolViewHolder(activity, LayoutInflater.from(activity)
                    .inflate(R.layout.item_main_tools_layout, parent, false));
        }
    }

    /**
     * Keeps the bound tool id so onClick knows what to launch; the item click listener is set
     * once, in the constructor.
     */
    public class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Activity activity;
        private final TextView title;
        private final View content;
        private final AppCompatImageView icon;
        private final AppCompatImageView adIcon;
        private final View emptyView;
        private String toolId;

        public ToolViewHolder(Activity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            // content and icon are looked up with ids from the trim library's R class, the other
            // views with the app's own R.
            content = itemView.findViewById(com.prisario.ffmpegtrimlib.R.id.content);
            icon = itemView.findViewById(com.prisario.ffmpegtrimlib.R.id.icon);
            title = itemView.findViewById(R.id.title);
            adIcon = itemView.findViewById(R.id.ad);
            emptyView = itemView.findViewById(R.id.empty);
            itemView.setOnClickListener(this);
        }

        public void bindTool(String toolId) {
            this.toolId = toolId;
            // Showing content and hiding the placeholder undoes an earlier bindEmpty on a recycled
            // holder.
            content.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            switch (this.toolId) {
                case "trim_video":
                    icon.setImageResource(R.drawable.ic_main_tools_trim_video_selector);
                    title.setText(R.string.trim_video);
                    break;
                // edit_video is the only case that shows the ad badge; it returns before the
                // shared call below that hides it.
                case "edit_video":
                    icon.setImageResource(R.drawable.ic_main_tools_edit_video);
                    title.setText(R.string.edit_video);
                    adIcon.setVisibility(View.VISIBLE);
                    return;
                case "compress_video":
                    icon.setImageResource(R.drawable.ic_main_tools_compress_video_selector);
                    title.setText(R.string.compress_video);
                    break;
                case "multi_fit":
                    icon.setImageResource(R.drawable.ic_main_tools_multi_fit_selector);
                    title.setText(R.string.p_multi_fit);
                    break;
                case "video_to_gif":
                    icon.setImageResource(R.drawable.ic_main_tools_video_to_gif);
                    title.setText(R.string.video_to_gif);
                    break;
                case "video_to_mp3":
                    icon.setImageResource(R.drawable.ic_main_tools_video_to_mp3_selector);
                    title.setText(R.string.video_to_mp3);
                    break;
                case "merge_video":
                    icon.setImageResource(R.drawable.ic_main_tools_merge_video_selector);
                    title.setText(R.string.merge_video);
                    break;
                case "photo_collage":
                    icon.setImageResource(R.drawable.ic_main_tools_photo_collage_selector);
                    title.setText(R.string.photo_collage);
                    break;
                case "photo_edit":
                    icon.setImageResource(R.drawable.ic_main_tools_photo_edit_selector);
                    title.setText(R.string.photo_edit);
                    break;
                case "freestyle":
                    icon.setImageResource(R.drawable.ic_main_tools_freestyle_selector);
                    title.setText(R.string.freestyle);
                    break;
                // Unknown ids return early, leaving icon, title and badge as they were.
                default:
                    return;
            }
            // Every matched tool except edit_video ends here with the badge hidden, so a recycled
            // holder does not keep it.
            adIcon.setVisibility(View.GONE);
        }

        public void bindEmpty() {
            content.setVisibility(View.GONE);
            adIcon.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // Does nothing until a tool id has been bound.
            if (TextUtils.isEmpty(toolId)) {
                return;
            }
            switch (toolId) {
                case "edit_video":
                    // When the package is installed, its entry activity starts in a new task;
                    // otherwise its store listing opens through ACTION_VIEW.
                    if (SystemUtils.isPackageInstalled(activity, "media.moviestudio.video.maker")) {
                        Intent launcher = new Intent();
                        launcher.setComponent(new ComponentName("media.moviestudio.video.maker", "com.prisario.videoeditor.activity.WelcomeActivity"));
                        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(launcher);
                    } else {
                        Uri link = Uri.parse("https://play.google.com/store/apps/details?id=media.moviestudio.video.maker");
                        Intent reviewIntent = new Intent(Intent.ACTION_VIEW, link);
                        activity.startActivity(reviewIntent);
                    }
                    break;
                case "multi_fit":
                    // Each photo tool launches only from the Runnable given to
                    // AdManager.showFeatureAd, so the picker opens when that Runnable runs.
                    AdManager.showFeatureAd(activity, false, new Runnable() {
                        @Override
                        public void run() {
                            // On every photo-tool path, setLaunchingExternal(true) is set just
                            // before the picker opens.
                            AppContext.getInstance().setLaunchingExternal(true);
                            // Arguments per tool: multi_fit passes 0, mode 4, up to 18 photos;
                            // photo_collage 1, mode 1, 18; photo_edit 0, mode 0, 1; freestyle 0,
                            // mode 2, 9.
                            MediaManager.selectPhoto(activity, 0, new PhotoSelectParams().setMode(4).setMaxCount(18).setListener(photoSelectListener));
                        }
                    });
                    break;
                case "photo_collage":
                    AdManager.showFeatureAd(activity, false, new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getInstance().setLaunchingExternal(true);
                            MediaManager.selectPhoto(activity, 1, new PhotoSelectParams().setMode(1).setMaxCount(18).setListener(photoSelectListener));
                        }
                    });
                    break;
                case "photo_edit":
                    AdManager.showFeatureAd(activity, false, new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getInstance().setLaunchingExternal(true);
                            MediaManager.selectPhoto(activity, 0, new PhotoSelectParams().setMode(0).setMaxCount(1).setListener(photoSelectListener));
                        }
                    });
                    break;
                case "freestyle":
                    AdManager.showFeatureAd(activity, false, new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getInstance().setLaunchingExternal(true);
                            MediaManager.selectPhoto(activity, 0, new PhotoSelectParams().setMode(2).setMaxCount(9).setListener(photoSelectListener));
                        }
                    });
                    break;
                default:
                    // Every other id, the video tools in this list, opens SelectVideoActivity with
                    // that id after the ad step; view is the clicked item view captured from
                    // onClick.
                    AdManager.showFeatureAd(activity, false, new Runnable() {
                        @Override
                        public void run() {
                            SelectVideoActivity.start(view.getContext(), toolId);
                        }
                    });
                    break;
            }
        }
    }
}
