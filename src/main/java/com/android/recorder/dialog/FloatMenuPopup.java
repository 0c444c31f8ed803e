/*
 * Shows a full-width popup menu beside an anchor view and picks the down or up layout by which
 * half of the screen the anchor is in. It also owns the shared item vocabulary. ALL_ITEMS fixes
 * the slot order, the static block builds several preset lists, and getIconRes and getLabelRes map
 * item strings to resources for this class and for CompactFloatMenu. The flow matches the compact
 * menu: setSelection first, then show, which dims the activity window, inflates the layout, fills
 * up to four slots, measures the view and places it. Item taps go to the listener, and onDismiss
 * restores the window.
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

/**
 * 正常浮动悬浮窗
 */
public class FloatMenuPopup implements PopupWindow.OnDismissListener, View.OnClickListener {
    private PopupWindow popupWindow;
    private final AppCompatActivity activity;
    private View menuView;
    private List<String> visibleItems;
    private AppCompatImageView[] itemIcons;
    private View[] itemLayouts;
    private TextView[] itemTexts;
    private String selectedItem;
    private View selectedItemLayout;
    /**
     * Read once in the constructor; later changes to the screen size do not update it.
     */
    private final float screenHeight;
    private final String tag;
    private FloatMenuListener listener;
    private List<String> excludedItems;
    /**
     * Filled in the static block at the end of the class; these are plain ArrayLists shared by
     * every user of the class.
     */
    public static final List<String> ALL_ITEMS;
    public static final List<String> DEFAULT_ITEMS;
    public static final List<String> BRUSH_FIRST_ITEMS;
    public static final List<String> NO_BRUSH_ITEMS;
    public static final List<String> BRUSH_TOOLS_SETTINGS_ITEMS;

    public interface FloatMenuListener {

        void onItemSelected(String tag, String oldItem, String selectedItem);
        void onMenuDismissed(String tag);
    }

    public FloatMenuPopup(AppCompatActivity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
        visibleItems = new ArrayList<>();
        screenHeight = ScreenUtils.getScreenHeight(activity);
        popupWindow = new PopupWindow(this.activity);
        setupPopupWindow();
    }

    public static int getIconRes(String item) {
        // A null item throws NullPointerException in the switch; any unknown string falls back to
        // the home icon, just as getLabelRes falls back to the home label.
        switch (item) {
            case "camera": return R.drawable.ic_camera_float_menu;
            case "screenshot": return R.drawable.ic_screenshot_float_menu;
            case "brush": return R.drawable.ic_brush_float_menu;
            case "tools": return R.drawable.ic_record_tool;
            case "settings": return R.drawable.ic_record_setting;
            default: return R.drawable.ic_record_home;
        }
    }

    public static int getLabelRes(String item) {
        switch (item) {
            case "camera": return R.string.camera;
            case "screenshot": return R.string.screenshot;
            case "brush": return R.string.brush;
            case "tools": return R.string.tools;
            case "settings": return R.string.settings;
            default: return R.string.home;
        }
    }

    private void setupPopupWindow() {
        // Focusable so the popup receives input; the full screen width lets the selected row's
        // left padding match the anchor's screen x.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ScreenUtils.getScreenWidth(activity));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOnDismissListener(this);
    }

    @SuppressLint("InflateParams")
    private void inflateMenu(int[] location) {
        // Anchors whose y is at or past screenHeight / 2 use the _down layout and all others the
        // _up layout. show repeats the same test for placement, so the two tests must stay in
        // step. With screenHeight 2000, an anchor at y 1000 takes the first branch.
        if (location[1] >= screenHeight / 2) {
            menuView = LayoutInflater.from(activity).inflate(R.layout.dialog_float_button_function_down, null);
        } else {
            menuView = LayoutInflater.from(activity).inflate(R.layout.dialog_float_button_function_up, null);
        }
        menuView.setOnClickListener(this);
        // The content area gets its own listener so that onClick can ignore taps on it.
        menuView.findViewById(com.prisario.ffmpegtrimlib.R.id.content).setOnClickListener(this);
        selectedItemLayout = menuView.findViewById(R.id.selected_item_layout);
        AppCompatImageView selectedIcon = menuView.findViewById(R.id.selected_item_icon);
        // Requires setSelection first, because getIconRes cannot take null.
        selectedIcon.setImageResource(getIconRes(selectedItem));
        // Four fixed slots, so at most four of the visible items appear.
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

        // Slots are filled before measuring so that GONE slots are left out of the height that
        // show uses for placement.
        updateItems();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        menuView.measure(widthSpec, heightSpec);
        menuView.layout(0, 0, menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        popupWindow.setContentView(menuView);
    }

    private void updateItems() {
        // visibleItems is rebuilt from scratch on each call, so calling this again from show after
        // inflateMenu yields the same rows.
        int oldSize = CollectionUtils.size(excludedItems);
        visibleItems.clear();
        // With no exclusions ALL_ITEMS is used in order, so the four slots show screenshot, home,
        // tools and settings.
        if(oldSize==0){
            visibleItems.addAll(ALL_ITEMS);
        }else {
            for(String item : ALL_ITEMS){
                // Exclusion keeps ALL_ITEMS order: excluding home and tools leaves screenshot,
                // settings, brush and camera.
                if(!excludedItems.contains(item)){
                    visibleItems.add(item);
                }
            }
        }
        int newSize = CollectionUtils.size(visibleItems);
        for (int i = 0; i < itemLayouts.length; i++) {
            if(i <= newSize - 1) {
                String item = visibleItems.get(i);
                itemLayouts[i].setVisibility(View.VISIBLE);
                itemIcons[i].setImageResource(getIconRes(item));
                itemTexts[i].setText(getLabelRes(item));
            }else {
                itemLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setListener(FloatMenuListener listener) {
        this.listener = listener;
    }

    public void setSelection(String selected, List<String> excluded) {
        this.selectedItem = selected;
        this.excludedItems = excluded;
    }

    public void show(View anchor) {
        if (isShowing()) {
            return;
        }
        // Half alpha dims the activity until onDismiss sets it back to 1.
        setWindowAlpha(0.5f);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        inflateMenu(location);
        updateItems();
        // Padding by the anchor's screen x lines the selected icon up with the anchor inside the
        // full-width popup.
        selectedItemLayout.setPadding(location[0], 0, 0, 0);
        if (location[1] >= screenHeight / 2) {
            // Lower half: the menu's bottom lines up with the anchor's bottom. For example, anchor
            // y 1200, anchor height 100 and menu height 500 give a top of 1200 - 500 + 100 = 800.
            popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, location[1] - menuView.getHeight() + anchor.getHeight());
        } else {
            // Upper half: the menu's top sits at the anchor's top.
            popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, location[1]);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == com.prisario.ffmpegtrimlib.R.id.content){
            return;
        }
        for (int i = 0; i < itemLayouts.length; i++) {
            // The size check stops a hidden slot from indexing past visibleItems.
            if (itemLayouts[i] == v && i < CollectionUtils.size(visibleItems)) {
                if(listener != null) {
                    listener.onItemSelected(tag, selectedItem, visibleItems.get(i));
                }
                break;
            }
        }
        // Any click that reaches here, whether on an item or on the surrounding menu view, closes
        // the popup.
        popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1);
        if(listener != null){
            listener.onMenuDismissed(tag);
        }
    }

    static {
        // Slot order for both menus; changing this list changes what every menu shows.
        ALL_ITEMS = new ArrayList<>();
        ALL_ITEMS.add("screenshot");
        ALL_ITEMS.add("home");
        ALL_ITEMS.add("tools");
        ALL_ITEMS.add("settings");
        ALL_ITEMS.add("brush");
        ALL_ITEMS.add("camera");
        DEFAULT_ITEMS = new ArrayList<>();
        DEFAULT_ITEMS.add("screenshot");
        DEFAULT_ITEMS.add("home");
        DEFAULT_ITEMS.add("tools");
        DEFAULT_ITEMS.add("settings");
        DEFAULT_ITEMS.add("brush");
        DEFAULT_ITEMS.add("camera");
        BRUSH_FIRST_ITEMS = new ArrayList<>();
        BRUSH_FIRST_ITEMS.add("brush");
        BRUSH_FIRST_ITEMS.add("tools");
        BRUSH_FIRST_ITEMS.add("settings");
        BRUSH_FIRST_ITEMS.add("screenshot");
        BRUSH_FIRST_ITEMS.add("home");
        BRUSH_FIRST_ITEMS.add("camera");
        NO_BRUSH_ITEMS = new ArrayList<>();
        NO_BRUSH_ITEMS.add("screenshot");
        NO_BRUSH_ITEMS.add("home");
        NO_BRUSH_ITEMS.add("tools");
        NO_BRUSH_ITEMS.add("settings");
        BRUSH_TOOLS_SETTINGS_ITEMS = new ArrayList<>();
        BRUSH_TOOLS_SETTINGS_ITEMS.add("brush");
        BRUSH_TOOLS_SETTINGS_ITEMS.add("tools");
        BRUSH_TOOLS_SETTINGS_ITEMS.add("settings");
    }
}
