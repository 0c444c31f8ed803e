/*
 * Base for upgrade steps. The constructor reads the saved app version, and isApplicable(i) is true
 * only when that version differs from 173, is below i, and i is at most 173. For example, a saved
 * version of 110 makes isApplicable(111) true.
 */
package com.android.recorder.upgrade;

import com.android.recorder.settings.AppSettings;

public class UpgradeTask {

    public void upgrade() {
    }

    public boolean isApplicable(int i) {
        return this.upgradeNeeded && this.savedVersion < i && 173 >= i;
    }

    protected int savedVersion;
    protected boolean upgradeNeeded = false;

    public UpgradeTask() {
        this.savedVersion = AppSettings.getInstance().getAppVersion();
        if (this.savedVersion != 173) {
            this.upgradeNeeded = true;
        }
    }
}
