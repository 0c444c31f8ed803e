/*
 * Shows a font's thumbnail with a status line and a progress bar while that font downloads. The
 * font comes in through the arguments bundle and is read when the view is created. Download
 * callbacks drive the UI only when their path equals the font's download path. State 0 shows the
 * success text, fills the bar and schedules the dialog to close after 4 seconds; any other state
 * closes it at once. The close button also closes it.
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
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.ImageLoader;
import com.lb.library.DimenUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StringUtils;

public class FontDownloadDialog extends BaseDialogFragment<BActivity> implements
        View.OnClickListener, DownloadListener {

    private FontEntity font;
    /**
     * Posted on the progress bar after a success, and removed in onDestroyView so it cannot fire
     * once the view is torn down. dismissAllowingStateLoss does not throw if the host's state has
     * already been saved.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };
    private TextView statusText;
    private ProgressBar progressBar;


    public static FontDownloadDialog newInstance(FontEntity font) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_FONT", font);
        FontDownloadDialog fragment = new FontDownloadDialog();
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

        // A negative y moves the window 32dp up from where it would otherwise sit.
        layoutParams.y = -DimenUtils.dp2px(activity, 32);
    }

    @Override
    public void onDownloadProgress(String path, long loadedSize, long totalSize) {
        if (font != null && StringUtils.isEqual(path, font.getDownloadPath())) {
            // Scales the loaded fraction to the bar's maximum: 512 of 2048 bytes on a bar with max
            // 100 gives 0.25 × 100, which is 25.
            progressBar.setProgress((int) ((loadedSize / (float) totalSize) * progressBar.getMax()));
        }
    }

    @Override
    public void onDownloadStart(String path) {
        if (font != null && StringUtils.isEqual(path, font.getDownloadPath())) {
            statusText.setText(StringIds.downloading);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadStateChanged(String path, int downloadState) {
        if (font != null && StringUtils.isEqual(path, font.getDownloadPath())) {
            // Only state 0 counts as success here; every other value closes the dialog right away.
            if (downloadState == 0) {
                statusText.setText(StringIds.downloadSuccess);
                progressBar.setProgress(100);
                // Removing before posting means a repeated success callback restarts the 4-second
                // wait rather than queueing a second close.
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
            font = arguments.getParcelable("KEY_FONT");
        }
        // Inflated without a parent because the dialog window hosts the returned view.
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.downloadDialog, null);
        view.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        ImageView imageView = view.findViewById(ResourceIds.thumbView);
        // The thumbnail URL is the shared base URL followed by the font's thumbnail path.
        ImageLoader.loadImage(activity, DownloadPaths.baseUrl + font.getThumbPath(), imageView, 8);
        statusText = view.findViewById(ResourceIds.statusText);
        progressBar = view.findViewById(ResourceIds.progressBar);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending auto-close so it does not run against a destroyed view.
        progressBar.removeCallbacks(dismissTask);
        super.onDestroyView();
    }
}
