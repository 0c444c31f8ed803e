/*
 * Shows a resource group's background image with a status line and a progress bar while the group
 * downloads. The group comes in through the arguments bundle under "KEY_GROUP_BEAN". Unlike the
 * font and frame dialogs, callbacks are matched on the group name rather than on a download path.
 * State 0 shows the success text, fills the bar and closes the dialog after 4 seconds; any other
 * state closes it immediately. The close button also closes it.
 */
package app.dialog.download;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.ResourceIds;
import app.res.LayoutIds;
import app.res.StringIds;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.photoeditor.entity.ResourceBean.GroupBean;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.ImageLoader;
import com.lb.library.DimenUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StringUtils;

public class GroupDownloadDialog extends BaseDialogFragment<BActivity> implements
        View.OnClickListener, DownloadListener {

    private GroupBean group;
    /**
     * Runs on the UI thread because it is posted on the progress bar. It is cancelled in
     * onDestroyView, and dismissAllowingStateLoss avoids an exception if the host state is already
     * saved.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };
    private TextView statusText;
    private ProgressBar progressBar;


    public static GroupDownloadDialog newInstance(GroupBean group) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_GROUP_BEAN", group);
        GroupDownloadDialog fragment = new GroupDownloadDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Drawable getWindowBackground() {
        return DrawableUtils.createRoundRectDrawable(DimenUtils.dp2px(activity, 14), Color.WHITE);
    }

    @Override
    protected void setupWindowParams(WindowManager.LayoutParams layoutParams) {
        super.setupWindowParams(layoutParams);

        // Raises the window by 32dp on top of the base class's placement.
        layoutParams.y = -DimenUtils.dp2px(activity, 32);
    }

    @Override
    public void onDownloadProgress(String path, long loadedSize, long totalSize) {
        // Download callbacks for a group use the group name as their key, so the comparison is
        // against the name. Example: 700 of 1400 bytes on a bar with max 100 gives 50.
        if (group != null && StringUtils.isEqual(path, group.getGroup_name())) {
            progressBar.setProgress((int) ((loadedSize / (float) totalSize) * progressBar.getMax()));
        }
    }

    @Override
    public void onDownloadStart(String path) {
        if (group != null && StringUtils.isEqual(path, group.getGroup_name())) {
            statusText.setText(StringIds.downloading);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadStateChanged(String path, int downloadState) {
        if (group != null && StringUtils.isEqual(path, group.getGroup_name())) {
            // Success is state 0 only; every other state closes the dialog straight away.
            if (downloadState == 0) {
                statusText.setText(StringIds.downloadSuccess);
                progressBar.setProgress(100);
                // Removing any pending close before posting keeps at most one auto-close queued
                // and restarts the 4-second delay.
                progressBar.removeCallbacks(dismissTask);
                progressBar.postDelayed(dismissTask, 4000);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The group is needed right below to build the background image URL.
            group = arguments.getParcelable("KEY_GROUP_BEAN");
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.downloadDialog, null);
        view.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        ImageView imageView = view.findViewById(ResourceIds.thumbView);
        // The image URL is the shared base URL plus the group's background path.
        ImageLoader.loadImage(activity, DownloadPaths.baseUrl + group.getGroup_bg_url(), imageView, 8);
        statusText = view.findViewById(ResourceIds.statusText);
        progressBar = view.findViewById(ResourceIds.progressBar);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops a queued auto-close from running after the view is gone.
        progressBar.removeCallbacks(dismissTask);
        super.onDestroyView();
    }
}
