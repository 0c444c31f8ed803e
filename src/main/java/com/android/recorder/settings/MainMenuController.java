/*
 * Holds the main screen's toolbar menu items and sets their visibility from the current tab and
 * edit mode. initMenuItems must run with the inflated menu before the other calls have any effect;
 * until then the item fields are null and each update checks for that. Tab ids match those in
 * MainTabController: 3000 video, 3001 photo, 3002 settings, 3004 tools.
 */
package com.android.recorder.settings;

import android.view.Menu;
import android.view.MenuItem;

import com.android.recorder.activity.MainActivity;

import tool.video.screen.recorder.R;

public class MainMenuController {
    private final MainActivity mainActivity;

    private MenuItem warningItem;
    private MenuItem giftItem;
    private MenuItem appWallItem;
    private MenuItem shareItem;
    private MenuItem deleteItem;
    private MenuItem selectAllButtonItem;
    private MenuItem selectAllItem;

    public MainMenuController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Every listed id must exist in the menu, because findItem returns null for a missing id and
     * the following setVisible would throw; all items start hidden.
     */
    public void initMenuItems(Menu menu) {
        warningItem = menu.findItem(R.id.warning);
        warningItem.setVisible(false);

        giftItem = menu.findItem(R.id.menu_gift);
        giftItem.setVisible(false);

        appWallItem = menu.findItem(R.id.layout_appwall);
        appWallItem.setVisible(false);

        shareItem = menu.findItem(R.id.choices_share);
        shareItem.setVisible(false);

        deleteItem = menu.findItem(R.id.choices_delete);
        deleteItem.setVisible(false);

        selectAllButtonItem = menu.findItem(R.id.select_all_button);
        selectAllButtonItem.setVisible(false);

        selectAllItem = menu.findItem(R.id.select_all);
        selectAllItem.setVisible(false);
    }

    public void updateMenuVisibility(boolean editorStatus, int currentFragment) {
        switch (currentFragment) {
            case 3000:
                if (warningItem != null) {
                    if (editorStatus) {
                        warningItem.setVisible(false);
                    } else {
                        // Milliseconds since the timestamp returned by AppSettings.getMainWarning.
                        long interval = System.currentTimeMillis() - AppSettings.getInstance().getMainWarning();
                        boolean isBatteryOptimized = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(mainActivity);
                        // The warning appears only when the app is not exempt from battery
                        // optimization and at least 30 minutes (1,800,000 ms) have passed.
                        // Otherwise, for example 10 minutes after the stored time, its current
                        // visibility is left unchanged rather than hidden.
                        if (!isBatteryOptimized && interval >= 1000 * 60 * 30L) {
                            warningItem.setVisible(true);
                        }
                    }
                }
                if (giftItem != null) {
                    giftItem.setVisible(!editorStatus);
                }
                if (appWallItem != null) {
                    appWallItem.setVisible(false);
                }
                break;
            case 3001:
                if (warningItem != null) {
                    warningItem.setVisible(false);
                }
                if (giftItem != null) {
                    giftItem.setVisible(!editorStatus);
                }
                if (appWallItem != null) {
                    appWallItem.setVisible(false);
                }
                break;
            // Settings and tools show the app-wall item instead of the gift item outside edit
            // mode.
            case 3002:
            case 3004:
                if (warningItem != null) {
                    warningItem.setVisible(false);
                }
                if (giftItem != null) {
                    giftItem.setVisible(false);
                }
                if (appWallItem != null) {
                    appWallItem.setVisible(!editorStatus);
                }
                break;
        }
        // The edit-mode items follow editorStatus for every tab, including ids the switch does not
        // list.
        if (shareItem != null) {
            shareItem.setVisible(editorStatus);
        }
        if (deleteItem != null) {
            deleteItem.setVisible(editorStatus);
        }
        if (selectAllButtonItem != null) {
            selectAllButtonItem.setVisible(editorStatus);
        }
    }

    public void setWarningVisible(boolean visible) {
        if (warningItem != null) {
            warningItem.setVisible(visible);
        }
    }

    public void updateSelectAllIcon() {
        if (selectAllButtonItem != null) {
            // Shows the checked icon while MainActivity reports the current fragment as editing,
            // the unchecked one otherwise.
            selectAllButtonItem.setIcon(mainActivity.isCurrentFragmentEditing() ? R.drawable.vector_checked_fang_3 : R.drawable.vector_uncheck_fang_3);
        }
    }

}
