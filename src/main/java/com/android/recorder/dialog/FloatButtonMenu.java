/*
 * Shows a popup as wide as the screen next to a floating button, listing up to four items that can
 * replace the selected one, together with the selected item's icon. setSelection must be called
 * before show(), because createMenuView reads selectedItem and updateItems reads checkedItems.
 * Each show re-inflates the view, fills the slots, measures the view, dims the activity window to
 * half alpha and places the menu against the anchor. Tapping an item reports the file path, the
 * selected item and the chosen item, then dismisses. Dismissal restores full alpha and notifies
 * the listener.
 */
package com.android.recorder.dialog;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.lb.library.CollectionUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class FloatButtonMenu implements PopupWindow.OnDismissListener, View.OnClickListener {
    private final AppCompatActivity activity;
    private final String filePath;
    private final PopupWindow popupWindow;
    private MenuListener listener;
    private View menuView;
    private View contentView;
    private View selectedItemLayout;
    /**
     * These three arrays run in parallel. Index i holds the layout, icon and label of slot i, and
     * slot i shows availableItems.get(i).
     */
    private View[] itemLayouts;
    private AppCompatImageView[] itemIcons;
    private TextView[] itemTexts;

    private String selectedItem;
    /**
     * This list is rebuilt on each show and read again in onClick, so a slot index maps to the
     * same item that was shown in it.
     */
    private final List<String> availableItems;
    private List<String> checkedItems;
    private final int menuWidth;

    public FloatButtonMenu(AppCompatActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
        this.availableItems = new ArrayList<>();
        this.menuWidth = ScreenUtils.getScreenWidth(activity);
        this.popupWindow = new PopupWindow(activity);
        setupPopup();
    }

    private void setupPopup() {
        // Being focusable and outside-touchable lets a touch outside the popup or the back key
        // dismiss it, which runs onDismiss and restores the window alpha.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(menuWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOnDismissListener(this);
    }

    @SuppressLint("InflateParams")
    private void createMenuView() {
        menuView = LayoutInflater.from(activity).inflate(R.layout.dialog_float_button_function_3, null);
        // A tap on the full-width background reaches onClick and dismisses the menu. A tap inside
        // the content area is returned early in onClick.
        menuView.setOnClickListener(this);
        contentView = menuView.findViewById(com.prisario.ffmpegtrimlib.R.id.content);
        contentView.setOnClickListener(this);

        selectedItemLayout = menuView.findViewById(R.id.selected_item_layout);
        AppCompatImageView selectedItemIcon = menuView.findViewById(R.id.selected_item_icon);
        selectedItemIcon.setImageResource(FloatMenuPopup.getIconRes(selectedItem));

        itemLayouts = new View[4];
        itemIcons = new AppCompatImageView[4];
        itemTexts = new TextView[4];

        itemLayouts[0] = menuView.findViewById(R.id.recording_menu_layout_1);
        itemLayouts[0].setOnClickListener(this);
        itemIcons[0] = menuView.findViewById(R.id.recording_menu_icon_1);
        itemTexts[0] = menuView.findViewById(R.id.recording_menu_text_1);

        itemLayouts[1] = menuView.findViewById(R.id.recording_menu_layout_2);
        itemLayouts[1].setOnClickListener(this);
        itemIcons[1] = menuView.findViewById(R.id.recording_menu_icon_2);
        itemTexts[1] = menuView.findViewById(R.id.recording_menu_text_2);

        itemLayouts[2] = menuView.findViewById(R.id.recording_menu_layout_3);
        itemLayouts[2].setOnClickListener(this);
        itemIcons[2] = menuView.findViewById(R.id.recording_menu_icon_3);
        itemTexts[2] = menuView.findViewById(R.id.recording_menu_text_3);

        itemLayouts[3] = menuView.findViewById(R.id.recording_menu_layout_4);
        itemLayouts[3].setOnClickListener(this);
        itemIcons[3] = menuView.findViewById(R.id.recording_menu_icon_4);
        itemTexts[3] = menuView.findViewById(R.id.recording_menu_text_4);

        popupWindow.setContentView(menuView);
    }

    private void updateItems() {
        // If there are no checked items, every entry of ALL_ITEMS is offered. Otherwise each
        // checked item is left out, and the order of ALL_ITEMS is kept.
        int checkedSize = CollectionUtils.size(checkedItems);
        availableItems.clear();
        if (checkedSize == 0) {
            availableItems.addAll(FloatMenuPopup.ALL_ITEMS);
        } else {
            for (String item : FloatMenuPopup.ALL_ITEMS) {
                if (checkedItems.contains(item)) continue;
                availableItems.add(item);
            }
        }

        int available = CollectionUtils.size(availableItems);
        for (int i = 0; i < itemLayouts.length; i++) {
            // Slots past the number of available items are hidden. For example, with 3 available
            // items, slot 3 fails 3 <= 2 and is set to GONE. Items beyond the fourth are never
            // shown.
            if (i <= available - 1) {
                String item = availableItems.get(i);
                itemLayouts[i].setVisibility(View.VISIBLE);
                itemIcons[i].setImageResource(FloatMenuPopup.getIconRes(item));
                itemTexts[i].setText(FloatMenuPopup.getLabelRes(item));
            } else {
                itemLayouts[i].setVisibility(View.GONE);
            }
        }

        // The view is measured and laid out by hand with UNSPECIFIED specs so that
        // contentView.getWidth() and menuView.getHeight() hold real sizes before show() uses them
        // to place the menu. This happens before the view is attached to any window.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        menuView.layout(0, 0, menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
    }

    /**
     * Lowering the alpha of the activity's own window fades the screen behind the menu. onDismiss
     * sets it back to 1.0.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setListener(MenuListener listener) { this.listener = listener; }

    public void setSelection(String selected, List<String> checked) {
        this.selectedItem = selected;
        this.checkedItems = checked;
    }

    public void show(View anchorView) {
        // Calling show() again while the menu is visible does nothing, so the view is not
        // re-inflated under the open window.
        if (isShowing()) return;
        setWindowAlpha(0.5f);
        int[] coords = new int[2];
        anchorView.getLocationOnScreen(coords);
        createMenuView();
        updateItems();

        // Line the menu up with the anchor, depending on which half of the screen it is in
        if (coords[0] < menuWidth / (float) 2) {
            // When the anchor is in the left half of the screen, left padding equal to the
            // anchor's x moves the content so it starts where the anchor starts.
            menuView.setPadding(coords[0], 0, 0, 0);
        } else {
            // When the anchor is in the right half, the content's right edge is lined up with the
            // anchor's right edge. For example, x=900, an anchor width of 100 and a content width
            // of 600 give padding 400, so the content spans 400 to 1000. The selected-item row is
            // then padded by 600-100=500, so its icon follows the anchor at the right end.
            menuView.setPadding(coords[0] + anchorView.getWidth() - contentView.getWidth(), 0, 0, 0);
            selectedItemLayout.setPadding(contentView.getWidth() - anchorView.getWidth(), 0, 0, 0);
        }

        // The menu's bottom edge is lined up with the anchor's bottom edge. For example, an anchor
        // at y=1500 with height 100 and a menu of height 600 give 1000, so the menu spans 1000 to
        // 1600.
        int offsetY = coords[1] - menuView.getHeight() + anchorView.getHeight();
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, 0, offsetY);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.prisario.ffmpegtrimlib.R.id.content) return;
        for (int i = 0; i < itemLayouts.length; i++) {
            // The bound on availableItems keeps a hidden slot from reading past the end of the
            // list. The popup is dismissed whether or not an item matched.
            if (itemLayouts[i] == view && i < CollectionUtils.size(availableItems)) {
                if (listener != null) {
                    listener.onItemSelected(filePath, selectedItem, availableItems.get(i));
                }
                break;
            }
        }
        popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1.0f);
        if (listener != null) {
            listener.onMenuDismissed(filePath);
        }
    }

    public interface MenuListener {
        void onItemSelected(String filePath, String selectedItem, String item);
        void onMenuDismissed(String filePath);
    }
}
