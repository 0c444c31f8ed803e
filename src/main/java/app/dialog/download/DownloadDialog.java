/*
 * Shows download progress for one template. The static factory stores the template in the
 * arguments, and onCreateView reads it back, loads its preview and keeps the status text and
 * progress bar. The download callbacks act only when their url equals the template's download
 * path, so events for other downloads are ignored. On success the dialog schedules a delayed
 * dismiss; any other state code, or the close button, dismisses it at once.
 */
package app.dialog.download;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.ImageLoader;
import com.lb.library.DimenUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.StringUtils;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class DownloadDialog extends BaseDialog<BActivity> implements View.OnClickListener, DownloadListener {

    /**
     * The template travels in the arguments bundle under "KEY_TEMPLATE" so that onCreateView can
     * read it back; a dialog built without this factory has no arguments.
     */
    public static DownloadDialog newInstance(TemplateBean.Template paramTemplate) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_TEMPLATE", paramTemplate);
        DownloadDialog downloadDialog = new DownloadDialog();
        downloadDialog.setArguments(bundle);
        return downloadDialog;
    }

    /**
     * The success path and onDestroyView share this one instance, so the same pending dismiss can
     * be posted and later removed. dismissAllowingStateLoss lets it run even after the host has
     * saved its state.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };
    private TemplateBean.Template template;
    private TextView statusText;
    private ProgressBar progressBar;

    @Override
    protected void adjustWindowParams(WindowManager.LayoutParams layoutParams) {
        super.adjustWindowParams(layoutParams);
        // A negative y shifts the window up from its default position by 32dp converted to pixels.
        layoutParams.y = -DimenUtils.dp2px(activity, 32.0F);
    }

    @Override
    public void onDownloadProgress(String url, long loaded, long total) {
        if (null != this.template && StringUtils.isEqual(url, this.template.getDownloadPath())) {
            // Maps bytes done onto the bar's range: with 512 of 1024 bytes loaded and a max of
            // 100, 0.5 × 100 gives 50.
            this.progressBar.setProgress((int) (1.0F * (float) loaded / total * this.progressBar.getMax()));
        }
    }

    @Override
    public void onDownloadStart(String url) {
        if (null != this.template && StringUtils.isEqual(url, this.template.getDownloadPath())) {
            this.statusText.setText(ResourceIds2.downloading);
            this.progressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadStateChanged(String url, int code) {
        if (null != this.template && StringUtils.isEqual(url, this.template.getDownloadPath())) {
            if (code == 0) {
                // close the dialog a moment after a successful download
                this.statusText.setText(ResourceIds2.download_complete);
                this.progressBar.setProgress(100);
                // Removing a dismiss that is already queued keeps a repeated success report from
                // scheduling a second one.
                this.progressBar.removeCallbacks(this.dismissTask);
                this.progressBar.postDelayed(this.dismissTask, 4000L);
            } else {
                // Any code other than 0 closes the dialog right away, without showing a message.
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View p1) {
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if (getArguments() != null)
            this.template = (getArguments().getParcelable("KEY_TEMPLATE"));
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_template_download, null);
        view.findViewById(ResourceIds.btn_download_close).setOnClickListener(this);
        ImageView imageView = (ImageView) view.findViewById(ResourceIds.iv_template_preview);
        // The preview address is the shared base url joined with the template's preview path.
        ImageLoader.loadImage(activity, DownloadPaths.baseUrl + this.template.getPreview(), imageView, 8);
        this.statusText = (TextView) view.findViewById(ResourceIds.tv_download_status);
        this.progressBar = (ProgressBar) view.findViewById(ResourceIds.pb_download);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops a queued dismiss so that it does not fire after the view is torn down.
        this.progressBar.removeCallbacks(this.dismissTask);
        super.onDestroyView();
    }

    @Override
    protected Drawable createBackground() {
        // The background has 14dp rounded corners; -1 is the ARGB int for opaque white.
        return DrawableUtils.createRoundRectDrawable(DimenUtils.dp2px(activity, 14.0F), -1);
    }
}
