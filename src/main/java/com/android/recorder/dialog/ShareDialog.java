/*
 * Lets the user send one or more recorded files to another app chosen from a grid of share
 * targets. setFile or setFiles and setMimeType feed the state that setupViews uses to ask the
 * package manager for matching activities. Choosing a target calls shareToApp, which builds a send
 * intent for that component with file URIs from SystemUtils.getFileUri, launches it through a
 * chooser, closes the dialog and passes TRUE to the callback. files and filePaths are rebuilt
 * together by each setter, so they always hold the same number of entries.
 */
package com.android.recorder.dialog;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.adapter.ShareAdapter;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class ShareDialog extends BaseDialog<Boolean> implements ShareAdapter.ShareItemListener {
    /**
     * Used for the package query, URI building and startActivity.
     */
    private final Context context2;
    /**
     * Paths of the files in files, kept in the same order.
     */
    private final ArrayList<String> filePaths;
    private TextView tipsView;
    private ShareAdapter shareAdapter;
    private List<RecorderFile> files;
    /**
     * Used both for the target query and for the intent sent to the chosen app.
     */
    private String mimeType = "image/*";
    /**
     * Makes the tips view visible, provided it has been bound.
     */
    private final Runnable showTipsTask = new Runnable() {
        @Override
        public void run() {
            if (tipsView != null) {
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    };

    public ShareDialog(Context context) {
        super(context);
        context2 = context;
        filePaths = new ArrayList<>();
    }

    /**
     * Returns an empty list for null or empty input.
     */
    private ArrayList<Uri> toUris(List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (paths != null && paths.size() != 0) {
            for (String path : paths) {
                uris.add(SystemUtils.getFileUri(context2, path));
            }
        }
        return uris;
    }

    @SuppressLint("WrongConstant")
    private List<ResolveInfo> queryShareTargets() {
        Intent intent = new Intent();
        int cnt = filePaths != null ? filePaths.size() : 0;
        intent.setType(mimeType);
        intent.setAction(cnt == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return context2.getPackageManager().queryIntentActivities(intent, 0);
    }

    @Override
    public void onItemClick(String pkgName, String componentName) {
        shareToApp(pkgName, componentName);
    }

    @Override
    public void onMoreClick() {
        clearSelection();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_layout;
    }

    @Override
    public void dismiss() {
        if (tipsView != null) {
            tipsView.setVisibility(View.INVISIBLE);
        }
        super.dismiss();
    }

    @Override
    protected void setupViews() {
        RecyclerView recyclerView = findViewById(R.id.share_cv);
        tipsView = findViewById(R.id.share_tips);
        tipsView.setText(R.string.share_tips);
        // The share targets are laid out four per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context2, 4));
        shareAdapter = new ShareAdapter(context2);
        shareAdapter.addResolveInfos(queryShareTargets());
        recyclerView.setAdapter(shareAdapter);
        shareAdapter.setListener(this);
        findViewById(R.id.share_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getWindowMode() {
        return 2;
    }

    /**
     * Replaces any earlier selection with this single file rather than adding to it.
     */
    public void setFile(RecorderFile file) {
        if (files == null) {
            files = new ArrayList<>();
        } else {
            files.clear();
        }
        files.add(file);
        filePaths.clear();
        filePaths.add(file.getPath());
    }

    /**
     * Copies the given list, so later changes to the caller's list are not seen here.
     */
    public void setFiles(List<RecorderFile> files) {
        if (this.files == null) {
            this.files = new ArrayList<>(files);
        } else {
            this.files.clear();
            this.files.addAll(files);
        }
        filePaths.clear();
        for (RecorderFile file : files) {
            filePaths.add(file.getPath());
        }
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    // 发送分享到应用
    public void shareToApp(String pkgName, String componentName) {
        // With files still null, the intent carries no action and no stream.
        Intent intent = new Intent();
        intent.setType(mimeType);
        intent.setComponent(new ComponentName(pkgName, componentName));
        if (files != null) {
            // One file is sent as a single URI extra, and several are sent as a list of URIs.
            if (files.size() == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, SystemUtils.getFileUri(context2, filePaths.get(0)));
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_STREAM, toUris(filePaths));
            }
        }
        // Asks for read and write URI grants on API 24 and above.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // NEW_TASK allows the launch from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context2.startActivity(Intent.createChooser(intent, "分享"));
        dismiss();
        // callback is reported only after the chooser has started and the dialog has closed.
        if (callback != null) {
            callback.onResult(Boolean.TRUE);
        }
    }

    /**
     * Called from onMoreClick; turns off the adapter's show-more state.
     */
    public void clearSelection() {
        shareAdapter.setShowMore(false);
    }

    @Override
    public void show() {
        super.show();
    }
}
