/*
 * Shows the result of a finished recording or screenshot and lets the user play, delete, edit or
 * share it. The start methods store the source type in a static field and launch with path, error
 * and operation extras. setupViews and onNewIntent both call loadIntent, which looks the file up,
 * and then handleOperation. That method closes UI left from an earlier intent, then opens the
 * delete dialog, editor or share dialog directly, or shows the result popup filled by bindViews
 * and updateViews. Closing the popup, or the dialogs it opens, finishes the activity.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.event.RefreshEvent;
import com.android.recorder.dialog.ShareDialog;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.ActivityLauncher;
import com.android.recorder.settings.ActivityLauncher2;
import com.android.recorder.settings.DialogUtils;
import com.android.recorder.settings.ImageLoader;
import com.android.recorder.settings.RecorderFileActions;
import com.android.recorder.view.CustomPopup;
import com.android.recorder.window.FloatWindowController;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.adv.listener.OnAdListener;
import com.lb.library.AndroidUtil;
import com.lb.library.ClickGuard;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import tool.video.screen.recorder.R;

public class RecorderResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 for a video, 1 for an image. It is static rather than an extra, so start must set it
     * before loadIntent reads it, and a later start overwrites it for any running instance.
     */
    private static int sourceType;
    private String path = "";
    private boolean isError = false;
    private RecorderFile file;
    private CustomPopup popup;
    private View contentView;
    private LinearLayout rootLayout;
    private AppCompatImageView previewImage;
    private AppCompatImageView closeButton;
    private TextView saveTitle;
    private AppCompatImageView editImage;
    /**
     * Kept only so handleOperation can clear its dismiss listener before closing it when a new
     * intent arrives.
     */
    private com.lb.library.dialog.CommonDialog.CommonParams deleteTask;
    private ShareDialog shareDialog;

    /**
     * Empty means show the result popup; "Delete", "Edit" or "Share" runs that action without the
     * popup. handleOperation switches on it, so it must not be null; both start methods always put
     * a non-null value.
     */
    private String operation = "";
    private View nativeAdLine;
    private NativeAdsContainer adsContainer;

    /**
     * Relies on the view fields set by bindViews, so it must run after it. An image (sourceType 1)
     * hides play and uses vector_edit; a video shows play and uses ic_cut. In error mode the title
     * becomes the error text, close and the control row are hidden, and the error tip and its OK
     * button are shown.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(operation)) {
            ImageLoader.loadImage(previewImage, path);
            if (sourceType == 1) {
                contentView.findViewById(R.id.play).setVisibility(View.GONE);
                saveTitle.setText(R.string.save_img);
            } else {
                contentView.findViewById(R.id.play).setVisibility(View.VISIBLE);
                saveTitle.setText(R.string.save_video);
            }
            editImage.setImageResource(sourceType == 1 ? R.drawable.vector_edit : R.drawable.ic_cut);
            if (isError) {
                saveTitle.setText(getResources().getString(R.string.recorder_error));
                contentView.findViewById(R.id.error_ok).setOnClickListener(this);
            }
            closeButton.setVisibility(isError ? View.GONE : View.VISIBLE);
            contentView.findViewById(R.id.control).setVisibility(isError ? View.GONE : View.VISIBLE);
            contentView.findViewById(R.id.error_tip).setVisibility(isError ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.error_ok).setVisibility(isError ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Routes every clickable popup view to onClick and caches the views that updateViews uses;
     * like updateViews, it acts only when operation is empty.
     */
    private void bindViews() {
        if (TextUtils.isEmpty(operation)) {
            contentView.setOnClickListener(this);
            contentView.findViewById(R.id.play).setOnClickListener(this);
            contentView.findViewById(R.id.ll_delete).setOnClickListener(this);
            contentView.findViewById(R.id.ll_edit).setOnClickListener(this);
            contentView.findViewById(R.id.ll_share).setOnClickListener(this);
            contentView.findViewById(R.id.preview).setOnClickListener(this);
            previewImage = contentView.findViewById(R.id.preview);
            closeButton = contentView.findViewById(R.id.close);
            closeButton.setOnClickListener(this);
            saveTitle = contentView.findViewById(R.id.save_title);
            editImage = contentView.findViewById(R.id.edit);
            initAds();
        }
    }

    /**
     * A null intent keeps the previous path, flag and file. The store queried depends on the
     * static sourceType: 0 reads the video table, any other value queries images.
     */
    private void loadIntent(Intent intent) {
        if (intent == null) return;
        path = intent.getStringExtra("path");
        isError = intent.getBooleanExtra("error", false);
        file = sourceType == 0 ? RecorderFileDao.getInstance().findVideoByPath(path) :
                MediaStoreHelper.getInstance().queryImage(this, path);
        this.operation = intent.getStringExtra("operation");
    }

    public static void start(Context context, int type, String path, boolean isError) {
        startWithOperation(context, type, path, isError, "");
    }

    public static void startWithOperation(Context context, int type, String path, boolean isError, String operation) {

        sourceType = type;

        Intent intent = new Intent(context, RecorderResultActivity.class);
        // NEW_TASK is required when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("operation", operation);
        intent.putExtra("path", path);
        intent.putExtra("error", isError);
        context.startActivity(intent);
    }

    /**
     * Runs only in default mode. The ad container and its divider line are made visible only after
     * onAdLoaded reports success.
     */
    private void initAds() {
        if (ActivityLauncher2.isDefaultMode()) {
            nativeAdLine = contentView.findViewById(R.id.layout_record_result_admob_native_line);
            adsContainer = contentView.findViewById(R.id.native_ads_container);
            adsContainer.setOnAdListener(new OnAdListener() {
                @Override
                public void onAdRequested() {

                }

                @Override
                public void onAdLoaded(boolean isLoadSuccess) {
                    if (isLoadSuccess) {
                        if (nativeAdLine != null) {
                            nativeAdLine.setVisibility(View.VISIBLE);
                        }
                        adsContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdOpened() {

                }
            });
        }
    }

    private void handleOperation() {
        // Drop the old listeners first so closing the previous UI does not finish the activity
        if (contentView != null) {
            popup.setOnDismissListener(null);
            popup.dismissPopup();
        }

        // deleteTask is set only by an earlier Delete operation. Its listener is cleared before
        // BaseDialog.dismissAll so closing the old dialog does not finish the activity.
        if (deleteTask != null) {
            deleteTask.onDismissListener = null;
            com.android.recorder.dialog.BaseDialog.dismissAll();
        }

        if (shareDialog != null) {
            shareDialog.setOnDismissListener(null);
            shareDialog.dismiss();
        }

        switch (operation) {
            case "Delete":
                // Any dismiss of the delete dialog finishes the activity; sourceType 0 tells the
                // dialog the file is a video.
                deleteTask = DialogUtils.createSingleDeleteDialogWithDismiss(this, file,
                        sourceType == 0, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                break;
            case "Edit":
                // Unlike Delete and Share, Edit sets no listener that finishes this activity.
                RecorderFileActions.openPhotoEditorWithPermission(this, file);
                break;
            case "Share":
                shareDialog = new ShareDialog(this);
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                shareDialog.setMimeType(sourceType == 0 ? "video/*" : "image/*");
                shareDialog.setFile(file);
                shareDialog.show();
                break;
            default:
                showPopup();
                break;
        }
    }

    private void showPopup() {
        // The layout depends on default mode, and bindViews must run before updateViews. The width
        // is 90% of screen width in portrait, otherwise 80% of screen height; for example, a 1080
        // px wide portrait screen gives 972 px.
        contentView = View.inflate(this, ActivityLauncher2.isDefaultMode() ? R.layout.shot_pop_up_layout_2 : R.layout.shot_pop_up_layout, null);
        bindViews();
        updateViews();
        popup = new CustomPopup.CustomPopupBuilder(this)
                .setContentView(contentView)
                .setNotFullScreen(true)
                .setDimBackground(true)
                .setDimAmount(0.5f)
                .setSize((int) (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ScreenUtils.getScreenWidth(this) * .9f : ScreenUtils.getScreenHeight(this) * .8f), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                }).build();
        // Shown after 300 ms; the isDestroyed check skips showing it if the activity has gone
        // meanwhile. With auto-dismiss on, the popup closes 2000 ms after showing, and its dismiss
        // listener then finishes the activity.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                popup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                if (FloatWindowController.getInstance().isAutoDismissResult()) {
                    MainHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popup != null) {
                                popup.dismissPopup();
                            }
                        }
                    }, 2000);
                }
            }
        }, 300);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        makeBarsTransparent();
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_record_activity;
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        rootLayout = findViewById(R.id.root);
        loadIntent(getIntent());
        handleOperation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntent(intent);
        handleOperation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is acted on only for screenshots: the activity finishes and the
        // Screenshot page opens.
        if (sourceType == 1 && requestCode == 3) {
            finish();
            ActivityLauncher.openPageFromShortcut("Screenshot");
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickGuard does not allow are dropped, so quick repeats do nothing.
        if (!ClickGuard.isClickAllowed()) return;
        int id = view.getId();
        if (id == R.id.close || id == R.id.error_ok) {
            finish();
        } else if (file != null) {
            if ((id == R.id.play) || (id == R.id.preview)) {
                // Clears the selected flag and posts RefreshEvent so lists refresh before
                // leaving.
                if (file.getMimeType().contains("video")) {
                    file.setSelected(false);
                    RecorderFileDao.getInstance().updateVideo(file);
                    EventBus.getDefault().post(new RefreshEvent());
                    // The player opens only when VideoPlayActivity reports isPaused; the activity
                    // finishes either way.
                    if (VideoPlayActivity.isPaused()) {
                        VideoPlayActivity.open(this, file, "home", true);
                    }
                } else {
                    file.setSelected(false);
                    RecorderFileDao.getInstance().updateImage(file);
                    EventBus.getDefault().post(new RefreshEvent());
                    GalleryActivity.startWithFlags(this, file, "Screenshot", false);
                }
                finish();
            } else if (id == R.id.ll_delete) {
                DialogUtils.createSingleDeleteDialogWithCallback(this, file,
                        sourceType == 0, new RecorderFileActions.CompleteListener() {
                            @Override
                            public void onComplete() {
                                finish();
                            }
                        });
            } else if (id == R.id.ll_edit) {
                // Videos go to trimming and the activity ends at once; images open the photo
                // editor and the activity stays open.
                if (sourceType == 0) {
                    RecorderFileActions.trimVideoFile(this, file, "home");
                    AndroidUtil.end(this);
                } else {
                    RecorderFileActions.openPhotoEditor(this, file);
                }
            } else if (id == R.id.ll_share) {
                // Unlike the Share operation, this dialog gets no dismiss listener, so closing it
                // does not finish the activity.
                shareDialog = new ShareDialog(this);
                shareDialog.setMimeType(sourceType == 0 ? "video/*" : "image/*");
                shareDialog.setFile(file);
                shareDialog.show();
            }
        } else {
            finish();
        }
    }
}
