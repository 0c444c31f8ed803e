package com.android.recorder.upgrade;

import android.os.Build;

import com.android.recorder.settings.AppSettings;

/**
 * Extends ImageDateFixTask so that super.upgrade() runs the date fix before this step.
 */
public class LegacyStorageUpgradeTask extends ImageDateFixTask {

    @Override
    public void upgrade() {
        super.upgrade();

        // Applies only when the stored version is below 115.
        if (isApplicable(115)) {
            // Below API 29, audio source values of 2 and above are reset to 1
            if (Build.VERSION.SDK_INT < 29 && AppSettings.getInstance().getAudioSource() >= 2) {
                AppSettings.getInstance().setAudioSource(1);
            }
        }
    }
}
