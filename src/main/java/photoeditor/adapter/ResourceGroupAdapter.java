/*
 * Lists downloadable background groups, with position 0 shown as a fixed "none" entry, and ties
 * each other row to DownloadManager's state for that group. bind loads the group cover from a
 * cached local file if one exists; otherwise it loads the remote URL and starts a download into
 * that cache path. updateState asks DownloadManager for the group state, registers the holder as a
 * download listener under the group name and puts the accent border on the selected row. A tap
 * with state 0 goes to onGroupDownload, a tap with state 1 or 2 is ignored, and any other state
 * goes to onGroupClick.
 */
package photoeditor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.lb.library.DimenUtils;
import com.lb.library.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import app.res.DrawableIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

public class ResourceGroupAdapter extends RecyclerView.Adapter<ResourceGroupAdapter.GroupViewHolder> {

    private AppCompatActivity activity;
    private OnGroupSelectListener listener;
    private List<ResourceBean.GroupBean> groups;
    /**
     * Corner radius in pixels converted from 5dp and shared by both drawables.
     */
    private int cornerRadius;
    /**
     * Each drawable is built once in the constructor and set on every row that needs it.
     */
    private GradientDrawable background;
    private GradientDrawable selectedBorder;

    public ResourceGroupAdapter(AppCompatActivity activity, OnGroupSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        cornerRadius = DimenUtils.dp2px(activity, 5.0F);
        background = new GradientDrawable();
        // An opaque dark grey fill, used only behind the "none" entry at position 0.
        background.setColor(0xFF3B3B3B);
        background.setCornerRadius(cornerRadius);

        selectedBorder = new GradientDrawable();
        // Stroke only, with no fill, so when set as a foreground it outlines the row without
        // covering the image. Its width is 2dp in the accent color.
        selectedBorder.setStroke(DimenUtils.dp2px(this.activity, 2.0F), ContextCompat.getColor(this.activity, ColorIds.accent));
        selectedBorder.setCornerRadius(cornerRadius);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemResourceGroup, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateState(position);
        }
    }

    @Override
    public int getItemCount() {
        // Groups stay null until setGroups is called, which gives zero rows.
        return groups == null ? 0 : groups.size();
    }

    public void setGroups(List<ResourceBean.GroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void refreshAll() {
        // The "check" payload sends every row to updateState, which checks the download state and
        // redraws the border as well as the selection.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public interface OnGroupSelectListener {
        int getSelected();

        void onGroupClick(int groupId, ResourceBean.GroupBean group);

        void onGroupDownload(ResourceBean.GroupBean group);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameLayout container;
        private ImageView image;
        private TextView title;
        private DownloadProgressView progress;

        /**
         * The group last bound here. The download callbacks compare its name with the event tag,
         * and it stays null until the first bind.
         */
        private ResourceBean.GroupBean group;

        public GroupViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ResourceIds.groupContainer);
            this.image = itemView.findViewById(ResourceIds.groupImage);
            this.title = itemView.findViewById(ResourceIds.groupTitle);
            this.progress = itemView.findViewById(ResourceIds.groupProgress);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Position 0 still stores its list element, but the "none" branch does not display
            // that element's data.
            this.group = groups.get(position);
            if (position == 0) {
                container.setBackground(background);
                title.setText(activity.getString(StringIds.groupNone));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, image);
                image.setImageResource(DrawableIds.groupNone);
            } else {
                container.setBackground(null);
                title.setText(FrameTypeUtils.getGroupTitle(activity, group.getGroup_name()));
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                // The cache file is named by the hash code of the relative background URL. For
                // example, a URL whose hashCode is 123 maps to localDir + "123".
                String imagePath = DownloadPaths.localDir + group.getGroup_bg_url().hashCode();
                if (new File(imagePath).exists()) {
                    ImageLoader.loadImage(activity, imagePath, image, 5);
                } else {
                    ImageLoader.loadImage(activity, DownloadPaths.baseUrl + group.getGroup_bg_url(), image, 5);
                    // This bind shows the remote image while the same URL downloads to imagePath,
                    // so the exists check above finds the file on a later bind.
                    DownloadManager.startDownload(DownloadPaths.baseUrl + group.getGroup_bg_url(), imagePath, true, null);
                }
            }
            updateState(position);
        }

        public void updateState(int position) {
            // Stays null for unselected rows and for the "none" row, which removes an outline left
            // on a recycled view.
            GradientDrawable border = null;
            if (position == 0) {
                progress.setVisibility(View.GONE);
                container.setForeground(border);
                return;
            }

            // The resource folder and the list of expected URLs are rebuilt here and again in
            // onClick. Both must be built the same way so a tap acts on the state the row shows.
            String resourcePath = DownloadManager.rootPath + "/Background/" + group.getGroup_name();
            List<String> needModels = new ArrayList<>();
            for (ResourceBean.GroupBean.DataListBean info : group.getDataList())
                needModels.add(DownloadPaths.baseUrl + info.getUrl());
            int state = DownloadManager.getGroupState(group.getGroup_name(), resourcePath, needModels);
            progress.setState(state);
            // The holder is registered on each update, so a recycled holder is also subscribed to
            // its new group; the callbacks below ignore events for other names.
            DownloadManager.addListener(group.getGroup_name(), this);
            // Only state 3 hides the progress view; every other state keeps it visible.
            if (state == 3) {
                progress.setVisibility(View.GONE);
            } else {
                progress.setVisibility(View.VISIBLE);
            }
            if (listener.getSelected() == position) {
                border = selectedBorder;
            }
            container.setForeground(border);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The "none" entry reports a null group and skips the download state check.
            if (position == 0) {
                listener.onGroupClick(position, null);
                return;
            }

            String resourcePath = DownloadManager.rootPath + "/Background/" + group.getGroup_name();
            List<String> needModels = new ArrayList<>();
            for (ResourceBean.GroupBean.DataListBean info : group.getDataList())
                needModels.add(DownloadPaths.baseUrl + info.getUrl());
            int state = DownloadManager.getGroupState(group.getGroup_name(), resourcePath, needModels);
            // Taps on rows in state 1 or 2 are ignored.
            if (state == 2 || state == 1) {
                return;
            }
            if (state == 0) {
                listener.onGroupDownload(group);
            } else {
                listener.onGroupClick(position, group);
            }

        }

        @Override
        public void onDownloadStart(String tag) {
            // Events whose tag is not this holder's current group name are dropped, because a
            // recycled holder may still be registered under earlier names.
            if (group == null || !StringUtils.isEqual(group.getGroup_name(), tag)) {
                return;
            }
            progress.setState(2);
            progress.setProgress(0.0f);
        }

        @Override
        public void onDownloadProgress(String tag, long now, long max) {
            if (group == null || !StringUtils.isEqual(group.getGroup_name(), tag)) {
                return;
            }
            progress.setState(2);
            // The fraction of bytes received, e.g. now 512 of max 2048 gives 0.25.
            progress.setProgress((float) now / (float) max);
        }

        @Override
        public void onDownloadStateChanged(String tag, int res) {
            if (group == null || !StringUtils.isEqual(group.getGroup_name(), tag)) {
                return;
            }
            // Result 2 resets the progress view to state 0 and shows an error, result 0 sets state
            // 3 (which updateState hides), and any other result resets it to state 0.
            if (res == 2) {
                progress.setState(0);
                DownloadManager.showDownloadError(activity);
            } else if (res == 0) {
                progress.setState(3);
            } else {
                progress.setState(0);
            }
        }
    }
}
