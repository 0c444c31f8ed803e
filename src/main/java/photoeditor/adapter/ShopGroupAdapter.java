/*
 * Lists resource groups in the shop. Each row shows a title, an item count, a preview image, a
 * download-state button and a "new" tag. The mode picks the count text and the download folder.
 * Each row's holder registers itself with DownloadManager, keyed by the group name, for its
 * current group and unregisters when it is rebound. A button tap in state 2 hands the group to
 * ShopActivity; other taps open the details screen. refreshCheckState redraws only the download
 * state of every row through a payload, skipping a full rebind.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.ResourceIds;
import app.res.LayoutIds;
import app.res.StringIds;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean.GroupBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.NewTagView;

import java.util.ArrayList;
import java.util.List;

public class ShopGroupAdapter extends RecyclerView.Adapter<ShopGroupAdapter.GroupViewHolder> {
    private Fragment fragment;
    private ShopActivity activity;
    private List<GroupBean> groups;
    /**
     * Only 0, 1 and 2 are handled in bind. Any other value leaves the count text null and keeps
     * the folder from the holder's previous bind.
     */
    private int mode;

    public ShopGroupAdapter(ShopActivity activity,Fragment fragment, int mode) {
        this.activity = activity;
        this.fragment=fragment;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.bind(position);
    }

    public void refreshCheckState(){
            // The "check" payload sends each row to the payload branch of onBindViewHolder, which
            // only recomputes its download state.
            notifyItemRangeChanged(0, getItemCount(), "check");
    }
    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position,
            List<Object> payloads) {
        // With no payload, the base implementation falls back to the two-argument
        // onBindViewHolder, which does the full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshDownloadState();
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.shopGroupItem, parent, false));
    }

    public void setGroups(List<GroupBean> groups) {
        // Keeps the caller's list reference and redraws every row.
        this.groups = groups;
        notifyDataSetChanged();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, DownloadListener {
        private ImageView preview;
        private TextView title;
        private ButtonProgressView progressButton;
        private GroupBean group;
        private NewTagView newTag;
        private TextView count;
        /**
         * Set in bind and read by refreshDownloadState; bind must run first for each group.
         */
        private String downloadDir;

        GroupViewHolder(View itemView) {
            super(itemView);
            newTag=itemView.findViewById(ResourceIds.newTag);
            preview = itemView.findViewById(ResourceIds.preview);
            title = itemView.findViewById(ResourceIds.title);
            count = itemView.findViewById(ResourceIds.count);
            progressButton = itemView.findViewById(ResourceIds.progressButton);
            itemView.setOnClickListener(this);
            progressButton.setOnClickListener(this);

        }

        public void bind(int position) {
            // A recycled row stops listening for the group it showed before.
            if (group != null) {
                // A row being reused stops listening for the group it showed before.
                DownloadManager.removeListener(group.getGroup_name(), this);
            }
            group = groups.get(position);
            String countStr = null;
            switch (mode) {
                case 0:
                    countStr = String.format(activity.getString(StringIds.backgroundCount), group.getDataList().size());
                    // Mode 0 stores groups under "/Background/<group name>"; modes 1 and 2 use
                    // "/Sticker/".
                    downloadDir = DownloadManager.rootPath + "/Background/" + group.getGroup_name();
                    break;
                case 1:
                case 2:
                    countStr = String.format(activity.getString(StringIds.stickerCount), group.getDataList().size());
                    downloadDir = DownloadManager.rootPath + "/Sticker/" + group.getGroup_name();
                    break;
            }

            title.setText(FrameTypeUtils.getGroupTitle(activity, group.getGroup_name()));
            count.setText(countStr);
            ImageLoader.loadImage(activity, DownloadPaths.baseUrl + group.getPreview_bg_url(), preview);
            refreshDownloadState();
        }

        public void refreshDownloadState() {
            List<String> downloadUrlList = new ArrayList<>();
            for (GroupBean.DataListBean dataBean : group.getDataList()) {
                downloadUrlList.add(DownloadPaths.baseUrl + dataBean.getUrl());
            }
            // The state comes from the group name, its folder and the full URL of every item.
            // States 0 and 2 register this holder as a listener and show button state 0. State 3
            // shows button state 2, the only state onClick treats as selectable. Anything else
            // shows state 0 without listening.
            int downloadState = DownloadManager.getGroupState(group.getGroup_name(), downloadDir, downloadUrlList);
            switch (downloadState) {
                case 0:
                case 2:
                    DownloadManager.addListener(group.getGroup_name(), this);
                    progressButton.setState(0);
                    break;
                case 3:
                    progressButton.setState(2);
                    break;
                default:
                    progressButton.setState(0);
                    break;
            }
            // New tag for groups uploaded within the last 30 days that are not downloaded yet
            boolean show = System.currentTimeMillis() - group.getUploadTime() < 2592000000L
                    && downloadState != 3;
            // uploadTime is compared as epoch milliseconds because it is subtracted from
            // currentTimeMillis.
            newTag.setVisibility(show ? View.VISIBLE : View.GONE);

        }

        @Override
        public void onDownloadStart(String path) {

        }

        @Override
        public void onDownloadProgress(String path, long loadedSize, long totalSize) {

        }

        @Override
        public void onDownloadStateChanged(String path, int downloadState) {
            // These are the listener's numbers, not getGroupState's: 1 and 2 reset the button to
            // state 0, while 0 sets it to state 2 and hides the "new" tag.
            if (downloadState == 2
                    || downloadState == 1) {
                progressButton.setState(0);
            } else if (downloadState == 0) {
                progressButton.setState(2);
                newTag.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // A button tap in state 0 falls to the else branch and opens details. State 2 selects
            // the group. Any other state does nothing.
            if (v.getId() == ResourceIds.progressButton && progressButton.getState() != 0) {
                if (progressButton.getState() == 2) {
                    String groupName = group.getGroup_name();
                    activity.onGroupSelected(mode, groupName);
                }
            } else {
                // Taps on the row itself also land here, opening the details screen for this group
                // and mode.
                ShopDetailsActivity.startFromFragment(fragment,mode, group, 37);
            }
        }
    }
}
