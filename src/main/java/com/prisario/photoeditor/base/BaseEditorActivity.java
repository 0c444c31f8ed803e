package com.prisario.photoeditor.base;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.dialog.download.ActionCallback;
import app.dialog.download.NativeAdDialog;

public abstract class BaseEditorActivity extends BaseActivity {

    private NativeAdDialog dialogFragment;
    protected boolean statusBarLight;

    @Override
    protected boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, ColorIds.status_bar);
    }

    /**
     * The dialog is built once; saveOnExit and callback from the first call stay bound and later
     * values are ignored. A call while it is already added does nothing, so it never shows
     * twice.
     */
    public void showExitDialog(boolean saveOnExit, ActionCallback callback) {
        if (dialogFragment != null && dialogFragment.isAdded()) {
            return;
        }
        if (dialogFragment == null) {
            dialogFragment = NativeAdDialog.newInstanceWithNativeAd(saveOnExit);
            dialogFragment.setCallback(callback);
        }
        dialogFragment.showNow(getSupportFragmentManager(), NativeAdDialog.class.getSimpleName());
    }
}
