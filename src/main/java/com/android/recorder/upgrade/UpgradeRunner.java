/*
 * Starts the upgrade chain; each upgrade() runs its superclass's step first.
 */
package com.android.recorder.upgrade;

public class UpgradeRunner {

    public static void runUpgrades() {
        new LegacyStorageUpgradeTask().upgrade();
    }
}
