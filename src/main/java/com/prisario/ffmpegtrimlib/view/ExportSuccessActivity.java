/*
 * Shows the result of an export: it reads the output path and duration passed by open, shows a
 * thumbnail, the duration with the file size, and the path, then lays out a four-column grid of
 * share targets. loadEditItems fills mEditItems before the ShareAdapter is built on that same
 * list. A tapped item's title is mapped by getSharePackageName to an app package: a matching title
 * goes to ShareUtils.shareToThird, and any other title goes to the system chooser in shareMore.
 * getFileMimeType decides both the share MIME type and which target list is built.
 */
package com.prisario.ffmpegtrimlib.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.android.recorder.view.CustomToolbarLayout;
import com.prisario.ffmpegtrimlib.R;
import com.prisario.ffmpegtrimlib.util.TimeUtils;
import com.prisario.ffmpegtrimlib.util.Utils;
import com.lb.library.ClickGuard;
import com.lb.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportSuccessActivity extends AppCompatActivity implements View.OnClickListener {

    protected ImageView mVideoPreview;
    /**
     * Filled once in onCreate by loadEditItems and handed to ShareAdapter by reference, so the
     * grid shows whatever this list holds.
     */
    protected final List<EditItem> mEditItems = new ArrayList<>();
    protected String mFilePath;

    /**
     * The "FilePath" and "FileDuration" extra keys must match the keys that onCreate reads back.
     */
    public static void open(Context context, String outPath, long duration) {
        Intent intent = new Intent(context, ExportSuccessActivity.class);
        intent.putExtra("FilePath", outPath);
        intent.putExtra("FileDuration", duration);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStatusNavigationBarBlack();
        setContentView(R.layout.vt_activity_export_success);

        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).attachToActivity(this, getResources().getString(R.string.vt_successfully), R.drawable.vt_vector_back);

        mFilePath = getIntent().getStringExtra("FilePath");
        // A missing duration extra falls back to 0.
        long totalTime = getIntent().getLongExtra("FileDuration", 0);
        findViewById(R.id.rl_video).setOnClickListener(this);
        findViewById(R.id.trim_btn).setOnClickListener(this);
        findViewById(R.id.go_home).setOnClickListener(this);
        mVideoPreview = findViewById(R.id.murge_video_preview);
        // Glide decodes a preview from the file path, sized to 200 by 200 pixels through override.
        Glide.with(getApplicationContext()).load(mFilePath).override(200, 200).into(mVideoPreview);
        ((TextView) findViewById(R.id.video_size)).setText(TimeUtils.format(totalTime, "mm:ss.S") + ("(" + Utils.getAutoFileOrFilesSize(mFilePath) + ")"));
        ((TextView) findViewById(R.id.video_path)).setText(mFilePath);
        // Must run before the adapter is created, because ShareAdapter keeps this list and takes
        // its item count from it.
        loadEditItems();
        RecyclerView mRecyclerView = findViewById(R.id.share_recycler);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        ShareAdapter adapter = new ShareAdapter(this, mEditItems);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position, EditItem item) {
                // Without a path, neither sharing route has a file to send.
                if (TextUtils.isEmpty(mFilePath)) {
                    return;
                }
                // Taps that ClickGuard.isClickAllowed refuses are dropped.
                if (ClickGuard.isClickAllowed()) {
                    // Titles come from loadEditItems, where the "Share" entry carries the
                    // localized vt_share text; unless that text equals one of the labels matched
                    // below, it gets an empty package name and opens the general chooser.
                    String packageName = getSharePackageName(item.getTitle());
                    if (TextUtils.isEmpty(packageName)) {
                        shareMore();
                    } else {
                        ShareUtils.shareToThird(ExportSuccessActivity.this, getFileMimeType(), packageName, mFilePath);
                    }
                }
            }
        });
    }

    /**
     * Used as the share MIME type and checked by loadEditItems for "audio" to pick the shorter
     * audio list; here it returns the video wildcard.
     */
    protected String getFileMimeType() {
        return "video/*";
    }

    public void setStatusNavigationBarBlack() {
        // 0xFF161616 is an opaque ARGB dark gray, applied to both the status bar and the
        // navigation bar.
        StatusBarUtil.setStatusBarColor(this, false, 0xFF161616);
        StatusBarUtil.setNavigationBarColor(this, 0xFF161616, false);
    }

    protected void loadEditItems() {
        String[] shareNames;
        int[] drawables;
        // Titles and icons are paired by index, so each pair of arrays must keep the same order,
        // and shareNames must not be longer than drawables.
        if (getFileMimeType().contains("audio")) {
            shareNames = new String[]{"Share", "Whatsapp", "Messenger", "Gmail"};
            drawables = new int[]{R.drawable.vt_share, R.drawable.vt_whatsapp, R.drawable.vt_messenger, R.drawable.vt_gmail};
        } else {
            // share_name must hold at most eight entries in the order of the icons below, with
            // "Share" first so it pairs with vt_share.
            shareNames = getResources().getStringArray(R.array.share_name);
            drawables = new int[]{R.drawable.vt_share, R.drawable.vt_youtube, R.drawable.vt_whatsapp, R.drawable.vt_facebook, R.drawable.vt_twitter, R.drawable.vt_instagram, R.drawable.vt_messenger, R.drawable.vt_gmail};
        }
        for (int i = 0; i < shareNames.length; i++) {
            // Only the literal "Share" entry is swapped for the localized label; other names are
            // kept as given because getSharePackageName matches on them.
            if ("Share".equals(shareNames[i])) {
                mEditItems.add(new EditItem(getResources().getString(R.string.vt_share), drawables[i]));
            } else {
                mEditItems.add(new EditItem(shareNames[i], drawables[i]));
            }
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Tapping the preview and tapping the trim button both lead to play.
        if (i == R.id.rl_video || i == R.id.trim_btn) {
            play();

        } else if (i == R.id.go_home) {
            goHome();
        }

    }

    public void play() {
    }

    public void goHome() {

    }

    /**
     * An exact, case-sensitive match on the label; any other label, including the localized share
     * label, yields "", which the click handler takes as the cue for shareMore.
     */
    protected String getSharePackageName(String shareName) {
        String shareToPackageName;
        switch (shareName) {
            case "Facebook":
                shareToPackageName = "com.facebook.katana";
                break;
            case "Whatsapp":
                shareToPackageName = "com.whatsapp";
                break;
            case "Messenger":
                shareToPackageName = "com.facebook.orca";
                break;
            case "Gmail":
                shareToPackageName = "com.google.android.gm";
                break;
            case "Instagram":
                shareToPackageName = "com.instagram.android";
                break;
            case "Twitter":
                shareToPackageName = "com.twitter.android";
                break;
            case "Youtube":
                shareToPackageName = "com.google.android.youtube";
                break;
            default:
                shareToPackageName = "";
                break;
        }
        return shareToPackageName;
    }

    protected void shareMore() {
        File f = new File(mFilePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), f);
        } else {
            uri = Uri.fromFile(f);
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType(getFileMimeType());
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vt_share_to));
        i.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.vt_share_to));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser title is read back from EXTRA_TITLE, which holds the vt_share_to text set
        // just above.
        startActivity(Intent.createChooser(i, i.getStringExtra(Intent.EXTRA_TITLE)));
    }

}
