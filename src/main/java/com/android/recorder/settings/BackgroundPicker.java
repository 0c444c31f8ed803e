/*
 * Drives a settings screen for the floating ball's look: a choice between a built-in image and a
 * user-picked image, plus size and opacity sliders. The constructor reads the state from
 * AppSettings into fields, and each change is written back to AppSettings straight away. After a
 * change, refreshSelection sets which slot looks chosen and applyLayout sets sizes and alpha. A
 * custom image comes from two steps, the gallery picker and then CropImageActivityEx, and their
 * results reach this class only when the activity passes them to onActivityResult. Taps and slider
 * drags are refused with a toast while recording is not idle or a countdown is running.
 */
package com.android.recorder.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.recorder.activity.CropImageActivityEx;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.view.VolumeProgress;
import com.android.recorder.window.FloatWindowController;
import com.prisario.appwall.view.RoundedImageView;
import com.lb.library.AppContext;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

import java.io.File;

import tool.video.screen.recorder.R;

public class BackgroundPicker implements View.OnClickListener, VolumeProgress.OnProgressChangeListener, VolumeProgress.TouchEnableCallback {

    private final Activity activity;

    // 头像控件布局高度。单位：（dp）
    private static final float DEFAULT_PROFILE_SIZE = 48f;
    // 布尔值，标识当前是否使用默认图片
    private boolean useDefault;
    // 保存图片的目录
    public static final String imageDir = AppContext.getInstance().getContext().getFilesDir().getParent() + "/Image/";
    /**
     * An empty value means there is no custom image; it is set from the crop output and cleared by
     * the delete button.
     */
    private String imagePath;
    // 进度值
    private int sizeValue, alphaValue;
    // 获取头像结果请求码
    private static final int REQUEST_CODE_PICK_IMAGE = 3000;
    /**
     * Only these two codes are handled in onActivityResult, and a successful pick result starts
     * the crop request.
     */
    private static final int REQUEST_CODE_CROP_IMAGE = 3001;

    // 选中时，头像背景框
    private AppCompatImageView defaultCheck, customCheck;
    // 待写入图片路径
    private String fileName;

    private RoundedImageView defaultImage, customImage;
    private AppCompatImageView defaultUnselectImage, customUnselectImage;
    private TextView defaultSelectedText;
    private AppCompatImageView customSelectedBackground,customImageDelete;
    private VolumeProgress sizeProgress;
    private TextView sizeProgressText;
    private VolumeProgress alphaProgress;
    private TextView alphaProgressText;
    private View customCheckLayout;

    /**
     * bindViews must run first because every later step touches the bound views. The custom slot
     * starts disabled when no image path is saved.
     */
    public BackgroundPicker(Activity activity) {
        this.activity = activity;
        bindViews();
        useDefault = AppSettings.getInstance().isCustomFloatBallStyleDefault();
        imagePath = AppSettings.getInstance().getCustomFloatBallImagePath();
        sizeValue = AppSettings.getInstance().getCustomFloatBallSize();
        alphaValue = AppSettings.getInstance().getCustomFloatBallAlpha();
        refreshSelection();
        applyLayout();
        updateProgressLabels(true);
        setCustomEnabled(!TextUtils.isEmpty(imagePath));
    }

    private void bindViews() {
        // default
        View defaultCheckLayout = activity.findViewById(R.id.default_check_layout);
        defaultCheckLayout.setOnClickListener(this);

        customCheckLayout = activity.findViewById(R.id.custom_check_layout);
        customCheckLayout.setOnClickListener(this);

        defaultImage = activity.findViewById(R.id.default_image);
        defaultImage.setOnClickListener(this);
        defaultSelectedText = activity.findViewById(R.id.default_selected_text);
        defaultUnselectImage = activity.findViewById(R.id.default_unselect_image);
        defaultCheck = activity.findViewById(R.id.default_check);

        customImage = activity.findViewById(R.id.custom_image);
        customImage.setOnClickListener(this);
        customSelectedBackground = activity.findViewById(R.id.custom_selected_background);
        customUnselectImage = activity.findViewById(R.id.custom_unselect_image);
        customImageDelete = activity.findViewById(R.id.custom_image_delete);
        customImageDelete.setOnClickListener(this);
        customCheck = activity.findViewById(R.id.custom_check);

        sizeProgress = activity.findViewById(R.id.size_progress);
        sizeProgress.setOnProgressChangeListener(this);
        sizeProgress.setOnTouchEnableCallback(this);
        sizeProgressText = activity.findViewById(R.id.size_progress_text);
        alphaProgress = activity.findViewById(R.id.alpha_progress);
        alphaProgress.setOnProgressChangeListener(this);
        alphaProgress.setOnTouchEnableCallback(this);
        alphaProgressText = activity.findViewById(R.id.alpha_progress_text);
    }

    /**
     * Derives every selection visual from useDefault and imagePath alone, so it can be called
     * again after any change to them.
     */
    private void refreshSelection() {
        if (useDefault) {
            defaultImage.setImageResource(R.drawable.btn_bg);
        } else {
            defaultImage.setImageDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        }
        defaultSelectedText.setVisibility(useDefault ? View.VISIBLE : View.GONE);
        defaultUnselectImage.setVisibility(useDefault ? View.GONE : View.VISIBLE);
        if (useDefault) {
            // While the built-in image is chosen, the custom slot shows an add icon if nothing is
            // saved yet, or a dim square with a screenshot icon if an image is saved but not in
            // use.
            if (TextUtils.isEmpty(imagePath)) {
                customImage.setImageResource(R.drawable.bg_line_recording_menu_item_small);
                customUnselectImage.setImageResource(R.drawable.vector_add);
            } else {
                customImage.setImageDrawable(new ColorDrawable(Color.parseColor("#33000000")));
                customUnselectImage.setImageResource(R.drawable.ic_screenshot);
            }
        } else {
            // The saved file is loaded only while it is the chosen style.
            ImageLoader.loadThumbnailWithPlaceholder(customImage, imagePath, R.drawable.default_picture_icon);
        }
        customSelectedBackground.setVisibility(useDefault ? View.GONE : View.VISIBLE);
        customUnselectImage.setVisibility(useDefault ? View.VISIBLE : View.GONE);
        customImageDelete.setVisibility(useDefault ? View.GONE : View.VISIBLE);

        defaultCheck.setSelected(useDefault);
        customCheck.setSelected(!useDefault);
    }

    private void applyLayout() {
        // The slider scales a 48 dp base, e.g. sizeValue 50 gives 48 × 1.5 = 72 dp for both slots.
        int imageSize = DimenUtils.dp2px(activity, DEFAULT_PROFILE_SIZE * (1f + sizeValue / 100f));
        // Maps 0..100 onto 0.15..1.0, so the ball never becomes fully invisible: alphaValue 0
        // gives 0.15.
        float alphaFraction = 0.15f + alphaValue / 100f * 0.85f;
        // 现在默认样式
        ViewGroup.LayoutParams defaultParams = defaultImage.getLayoutParams();
        defaultParams.width = imageSize;
        defaultParams.height = imageSize;
        defaultImage.setLayoutParams(defaultParams);
        defaultImage.setCornerRadius(imageSize / 2f);
        // Only the chosen slot previews the opacity, and the other slot stays opaque.
        defaultImage.setAlpha(useDefault ? alphaFraction : 1f);
        defaultSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f * (1f + sizeValue / 100f));

        ViewGroup.LayoutParams customParams = customImage.getLayoutParams();
        customParams.width = imageSize;
        customParams.height = imageSize;
        customImage.setLayoutParams(customParams);
        customImage.setCornerRadius(imageSize / 2f);
        customImage.setAlpha(useDefault ? 1f : alphaFraction);

        ViewGroup.LayoutParams customBgParams = customSelectedBackground.getLayoutParams();
        customBgParams.width = imageSize;
        customBgParams.height = imageSize;
        customSelectedBackground.setLayoutParams(customBgParams);
        customSelectedBackground.setAlpha(useDefault ? 1f : alphaFraction);

        // 删除按钮随图片大小向左下方偏移
        ConstraintLayout.LayoutParams deleteParams = (ConstraintLayout.LayoutParams) customImageDelete.getLayoutParams();
        // The negative margins push the delete button further out as the image grows, e.g.
        // sizeValue 50 gives 16 + 4 = 20 dp.
        deleteParams.leftMargin = -DimenUtils.dp2px(activity, 16f + ((sizeValue * 8)/100f));
        deleteParams.bottomMargin = -DimenUtils.dp2px(activity, 16f  + ((sizeValue * 8)/100f));
        customImageDelete.setLayoutParams(deleteParams);
    }

    /**
     * Pass false when the change came from the slider itself, so its progress is not set back
     * while the user drags it.
     */
    private void updateProgressLabels(boolean updateProgress) {
        if (updateProgress) {
            sizeProgress.setProgress(sizeValue);
        }
        // The cast truncates, e.g. sizeValue 50 shows "150%" and alphaValue 0 shows "15%", the
        // same factors that applyLayout uses.
        sizeProgressText.setText((int) (100f * (1f + sizeValue / 100f)) + "%");
        if (updateProgress) {
            alphaProgress.setProgress(alphaValue);
        }
        alphaProgressText.setText((int) (100f * (0.15f + alphaValue / 100f * 0.85f)) + "%");
    }

    /**
     * If no app handles the pick intent, the exception is caught and nothing is shown.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } catch (Exception e) {
        }
    }

    /**
     * A disabled custom slot is also drawn at half opacity.
     */
    private void setCustomEnabled(boolean enabled) {
        customCheckLayout.setEnabled(enabled);
        customCheckLayout.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Uses the same idle test as onClick; returning false refuses the touch and shows the toast.
     */
    @Override
    public boolean isTouchEnabled() {
        boolean idleState = RecordManager.getInstance().isIdle() && !FloatWindowController.getInstance().isCountdownRunning();
        if (!idleState) {
            ToastUtils.show(activity, R.string.not_modify_when_recording);
        }
        return idleState;
    }

    /**
     * 进度改变
     */
    @Override
    public void onProgressChanged(VolumeProgress volumeProgress, int p) {
        // Each step of a drag is saved to AppSettings at once, not only when the drag ends.
        if (sizeProgress == volumeProgress) {
            AppSettings.getInstance().setCustomFloatBallSize(p);
            sizeValue = p;
            applyLayout();
            updateProgressLabels(false);
        } else if (alphaProgress == volumeProgress) {
            AppSettings.getInstance().setCustomFloatBallAlpha(p);
            alphaValue = p;
            applyLayout();
            updateProgressLabels(false);
        }
    }

    /**
     * 活动结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param intent      返回的数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 回调获取图片结果
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // A null intent, as when the picker is cancelled, is ignored. The resolved path only
            // tells whether the picked item can be read, and the crop screen gets the original
            // Uri.
            if (null != intent) {
                String filePath = SystemUtils.getFilePathFromUri(activity, intent.getData());
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.show(activity, R.string.skin_result_null);
                } else {
                    Bundle bundle = new Bundle();
                    // The timestamped name lets each crop write a new file; it is kept in a field
                    // so that the crop result can adopt it later.
                    fileName = imageDir + System.currentTimeMillis() + ".png";
                    File dir = new File(imageDir);
                    if (!dir.exists()) {
                        // If the directory cannot be created, the crop is not started and no
                        // message is shown.
                        if (!dir.mkdirs()) {
                            return;
                        }
                    }
                    bundle.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
                    Intent cropIntent = new Intent(activity, CropImageActivityEx.class);
                    cropIntent.putExtras(bundle);
                    cropIntent.setData(intent.getData());
                    activity.startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            // A cancelled crop leaves the previous selection and path unchanged.
            if (resultCode == Activity.RESULT_OK) {
                useDefault = false;
                imagePath = fileName;
                AppSettings.getInstance().setCustomFloatBallStyleDefault(false);
                AppSettings.getInstance().setCustomFloatBallImagePath(imagePath);
                refreshSelection();
                applyLayout();
                setCustomEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // While recording or counting down, no click below changes anything.
        boolean idleState = RecordManager.getInstance().isIdle() && !FloatWindowController.getInstance().isCountdownRunning();
        if (!idleState) {
            ToastUtils.show(activity, R.string.not_modify_when_recording);
            return;
        }
        int vId = v.getId();
        if (vId == R.id.default_check_layout || vId == R.id.default_image) {
            if (useDefault) {
                return;
            }
            AppSettings.getInstance().setCustomFloatBallStyleDefault(true);
            useDefault = true;
            refreshSelection();
            applyLayout();
            return;
        }
        if (vId == R.id.custom_check_layout || vId == R.id.custom_image) {
            // Tapping the slot picks a new image when none is saved or when the custom image is
            // already in use; otherwise it switches to the saved image without asking again.
            if (TextUtils.isEmpty(imagePath) || !useDefault) {
                pickImage();
                return;
            }
            AppSettings.getInstance().setCustomFloatBallStyleDefault(false);
            useDefault = false;
            refreshSelection();
            applyLayout();
        } else if (vId == R.id.custom_image_delete) {
            // Only the stored path is cleared, and the selection falls back to the built-in image.
            useDefault = true;
            imagePath = "";
            AppSettings.getInstance().setCustomFloatBallStyleDefault(true);
            AppSettings.getInstance().setCustomFloatBallImagePath(imagePath);
            refreshSelection();
            applyLayout();
            setCustomEnabled(false);
        }
    }
}
