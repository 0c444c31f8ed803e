/*
 * Shows the saved images whose paths arrive in ShareParams, with a horizontal strip that switches
 * the large preview when there is more than one. The strip's adapter asks getSelected for the
 * highlighted item and reports taps through onSelect, which updates the index and reloads the
 * preview. Sharing maps each path to its MediaStore entry through getContentUri, drops paths that
 * have no entry, and sends one ACTION_SEND or ACTION_SEND_MULTIPLE intent through the chooser.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.manager.IGoHomeDelegate;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.PhotoPathAdapter;

/**
 * Shows the images an editor has just saved and shares them, all at once, through the system's
 * chooser. Its home action runs the saving tool's go-home hook, which closes this screen.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, PhotoPathAdapter.OnPathSelectListener {
    /**
     * Never null after initView; a missing params object or path list becomes an empty list.
     */
    private List<String> paths;
    /**
     * Index in paths of the image in the preview; it starts at 0, matching the first image loaded
     * in initView.
     */
    private int selected;
    private ImageView preview;
    /**
     * Null when the caller gave none; the home button is then hidden, which keeps its click from
     * reaching a null delegate.
     */
    private IGoHomeDelegate goHomeDelegate;

    public static void start(Activity activity, ShareParams params) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareParams.EXTRA_PARAMS, params);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_share;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ShareParams params = getIntent().getParcelableExtra(ShareParams.EXTRA_PARAMS);
        paths = params == null || params.getPaths() == null ? new ArrayList<String>() : params.getPaths();
        TextView title = findViewById(ResourceIds.share_title);
        // Without a caller-supplied title the default saved-image string is shown.
        title.setText(params != null && params.getTitle() != null ? params.getTitle() : getString(StringIds.share_saved));
        findViewById(ResourceIds.share_back).setOnClickListener(this);
        findViewById(ResourceIds.share_button).setOnClickListener(this);
        goHomeDelegate = params == null ? null : params.getGoHomeDelegate();
        View home = findViewById(ResourceIds.share_home);
        home.setOnClickListener(this);
        home.setVisibility(goHomeDelegate == null ? View.GONE : View.VISIBLE);
        preview = findViewById(ResourceIds.share_preview);
        RecyclerView list = findViewById(ResourceIds.share_recycler);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        list.setAdapter(new PhotoPathAdapter(this, paths, this));
        // One image needs no strip to choose from.
        list.setVisibility(paths.size() > 1 ? View.VISIBLE : View.GONE);
        // With no paths the preview stays empty and share sends nothing.
        if (!paths.isEmpty()) {
            ImageLoader.loadFullImage(this, paths.get(0), preview);
        }
    }

    @Override
    public int getSelected() {
        return selected;
    }

    @Override
    public void onSelect(int position, String path) {
        selected = position;
        ImageLoader.loadFullImage(this, path, preview);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.share_back) {
            onBackPressed();
        } else if (id == ResourceIds.share_button) {
            share();
        } else if (id == ResourceIds.share_home) {
            // The delegate receives a callback that finishes this screen, to run when it is done.
            goHomeDelegate.goHome(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    private void share() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            Uri uri = getContentUri(path);
            if (uri != null) {
                uris.add(uri);
            }
        }
        // Nothing is sent when no path has a MediaStore entry.
        if (uris.isEmpty()) {
            return;
        }
        Intent intent;
        // One image goes as a single EXTRA_STREAM uri with ACTION_SEND; two or more go as a list
        // with ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/*");
        // Lets the receiving app read the content uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(StringIds.share_chooser_title)));
    }

    /**
     * The MediaStore uri of a saved image, which other apps may read; null when the image is not
     * there.
     */
    private Uri getContentUri(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // Looks the file up by its DATA column and appends the first matching row's _ID to the
        // images uri; try-with-resources closes the cursor on every path.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            // A failed query is logged and treated as no entry, so that image is left out of the
            // share.
            e.printStackTrace();
        }
        return null;
    }
}
