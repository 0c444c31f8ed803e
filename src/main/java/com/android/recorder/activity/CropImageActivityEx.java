package com.android.recorder.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.android.recorder.settings.SystemUtils;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.view.crop.CropImageView;

import tool.video.screen.recorder.R;

/**
 * Crops the image given as the intent data to a square and writes it as PNG to the file of the
 * MediaStore.EXTRA_OUTPUT Uri, then finishes with RESULT_OK. Cancel, back, an unreadable image or a
 * failed write finish with RESULT_CANCELED.
 */
public class CropImageActivityEx extends BaseActivity implements View.OnClickListener,
        CropImageView.OnCropImageCompleteListener {

    /**
     * Longest side the picked image is decoded at.
     */
    private static final int MAX_SIZE = 1280;

    private CropImageView cropImageView;
    private Uri outputUri;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_image_ex;
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        cropImageView = rootView.findViewById(R.id.crop_image_view);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setOnCropImageCompleteListener(this);
        rootView.findViewById(R.id.crop_image_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_confirm).setOnClickListener(this);
        runInBackground();
    }

    @Override
    protected Object loadData() {
        Uri data = getIntent().getData();
        String path = data == null ? null : SystemUtils.getFilePathFromUri(this, data);
        return TextUtils.isEmpty(path) ? null : BitmapFiles.decodeScaled(path, MAX_SIZE);
    }

    @Override
    protected void onDataLoaded(Object result) {
        if (result == null) {
            finish();
            return;
        }
        cropImageView.setImageBitmap((Bitmap) result);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_image_cancel) {
            finish();
        } else if (v.getId() == R.id.crop_image_confirm && cropImageView.getImageBitmap() != null) {
            cropImageView.getCroppedImageAsync();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        if (result.getBitmap() != null && outputUri != null
                && BitmapFiles.save(result.getBitmap(), outputUri.getPath())) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        cropImageView.setOnCropImageCompleteListener(null);
        super.onDestroy();
    }
}
