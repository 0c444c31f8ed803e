/*
 * Shows a frame's preview with a status line and a progress bar while that frame downloads. The
 * frame comes in through the arguments bundle under "KEY_FRAME" and is read in onCreateView.
 * Download callbacks are handled only when their path matches the frame's download path. State 0
 * shows the success text, fills the bar and schedules the dialog to close after 4 seconds; any
 * other state closes it at once. The close button closes it too.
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
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.ImageLoader;
import com.lb.library.DimenUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StringUtils;

public class FrameDownloadDialog extends BaseDialogFragment<BActivity> implements
        View.OnClickListener, DownloadListener {

    private FrameBean.Frame frame;
    /**
     * Closes the dialog without throwing even if the host state is already saved. It is posted on
     * the progress bar so it runs on the UI thread, and it is removed when the view is destroyed.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };
    private TextView statusText;
    private ProgressBar progressBar;


    public static FrameDownloadDialog newInstance(FrameBean.Frame frame) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_FRAME", frame);
        FrameDownloadDialog fragment = new FrameDownloadDialog();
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

        // Shifts the window up by 32dp after the base class has set its other parameters.
        layoutParams.y = -DimenUtils.dp2px(activity, 32);
    }

    @Override
    public void onDownloadProgress(String path, long loadedSize, long totalSize) {
        if (frame != null && StringUtils.isEqual(path, frame.getDownloadPath())) {
            // Maps the downloaded fraction onto the bar's range: 300 of 1200 bytes on a bar with
            // max 100 gives 25.
            progressBar.setProgress((int) ((loadedSize / (float) totalSize) * progressBar.getMax()));
        }
    }

    @Override
    public void onDownloadStart(String path) {
        if (frame != null && StringUtils.isEqual(path, frame.getDownloadPath())) {
            statusText.setText(StringIds.downloading);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadStateChanged(String path, int downloadState) {
        if (frame != null && StringUtils.isEqual(path, frame.getDownloadPath())) {
            // State 0 is the only success case; any other state ends the dialog immediately.
            if (downloadState == 0) {
                statusText.setText(StringIds.downloadSuccess);
                progressBar.setProgress(100);
                // Clears an earlier pending close first, so only one close is ever queued and a
                // repeated success restarts the 4-second wait.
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
            // The frame must be read here, before the preview URL below is built from it.
            frame = arguments.getParcelable("KEY_FRAME");
        }
        // No parent is given because the dialog window becomes the container of the returned view.
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.downloadDialog, null);
        view.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        ImageView imageView = view.findViewById(ResourceIds.thumbView);
        // The image URL is the shared base URL joined with the frame's preview path.
        ImageLoader.loadImage(activity, DownloadPaths.baseUrl + frame.getPreview(), imageView, 8);
        statusText = view.findViewById(ResourceIds.statusText);
        progressBar = view.findViewById(ResourceIds.progressBar);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops any queued auto-close so it does not outlive the view it was posted on.
        progressBar.removeCallbacks(dismissTask);
        super.onDestroyView();
    }
}
