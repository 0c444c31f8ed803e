/*
 * Shows a full-width popup menu centred vertically on an anchor view. It offers up to four items
 * from FloatMenuPopup.ALL_ITEMS, minus an exclusion list, together with the current item's icon.
 * Callers set the selection and exclusions with setSelection and then call show. Each show
 * inflates a fresh layout, fills and measures it, dims the activity window to half alpha and
 * places the popup. Tapping an item reports the tag, the previous item and the chosen item to the
 * listener, any tap outside the content area dismisses the menu, and onDismiss restores full alpha
 * and notifies the listener.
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
 * 紧凑型浮动按钮菜单，显示在锚点视图的垂直居中位置
 */
public class CompactFloatMenu implements PopupWindow.OnDismissListener, View.OnClickListener {
    private PopupWindow popupWindow;
    private final AppCompatActivity activity;
    private View menuView;
    /**
     * Items actually shown, rebuilt by updateItems; index i matches slot i of the item arrays.
     */
    private List<String> visibleItems;
    private AppCompatImageView[] itemIcons;
    private View[] itemLayouts;
    private TextView[] itemTexts;
    private String selectedItem;
    private View selectedItemLayout;
    private final String tag;
    private CompactFloatMenuListener listener;
    private List<String> excludedItems;

    public interface CompactFloatMenuListener {

        void onItemSelected(String tag, String oldItem, String selectedItem);
        void onMenuDismissed(String tag);
    }

    public CompactFloatMenu(AppCompatActivity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
        visibleItems = new ArrayList<>();
        popupWindow = new PopupWindow(this.activity);
        setupPopupWindow();
    }

    private void setupPopupWindow() {
        // Focusable so the popup takes input while showing; the full screen width lets the left
        // padding set in show line the row up with the anchor's x position.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ScreenUtils.getScreenWidth(activity));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOnDismissListener(this);
    }

    @SuppressLint("InflateParams")
    private void inflateMenu() {
        // Inflated with no parent, so every show replaces the old view tree with a new one.
        menuView = LayoutInflater.from(activity).inflate(R.layout.dialog_float_button_function_2, null);
        menuView.setOnClickListener(this);
        menuView.findViewById(com.prisario.ffmpegtrimlib.R.id.content).setOnClickListener(this);
        selectedItemLayout = menuView.findViewById(R.id.selected_item_layout);
        AppCompatImageView selectedIcon = menuView.findViewById(R.id.selected_item_icon);
        // selectedItem must be set through setSelection first, because a switch on a null String
        // in getIconRes throws NullPointerException.
        selectedIcon.setImageResource(FloatMenuPopup.getIconRes(selectedItem));
        // Four fixed slots, so any visible items past the fourth are never shown.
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
        int oldSize = CollectionUtils.size(excludedItems);
        visibleItems.clear();
        // With no exclusions every item of ALL_ITEMS is used in order, so the four slots show
        // screenshot, home, tools and settings.
        if(oldSize==0){
            visibleItems.addAll(FloatMenuPopup.ALL_ITEMS);
        }else {
            // Keeps ALL_ITEMS order: excluding screenshot and home, for example, leaves tools,
            // settings, brush and camera.
            for(String item : FloatMenuPopup.ALL_ITEMS){
                if(!excludedItems.contains(item)){
                    visibleItems.add(item);
                }
            }
        }
        int newSize = CollectionUtils.size(visibleItems);
        for (int i = 0; i < itemLayouts.length; i++) {
            // Slots beyond the number of visible items are set to GONE, so they take no space in
            // the measured height.
            if(i <= newSize - 1) {
                String item = visibleItems.get(i);
                itemLayouts[i].setVisibility(View.VISIBLE);
                itemIcons[i].setImageResource(FloatMenuPopup.getIconRes(item));
                itemTexts[i].setText(FloatMenuPopup.getLabelRes(item));
            }else {
                itemLayouts[i].setVisibility(View.GONE);
            }
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring and laying out here gives menuView a real height before it is attached, which
        // show needs in order to centre the popup.
        menuView.measure(widthSpec, heightSpec);
        menuView.layout(0, 0, menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setListener(CompactFloatMenuListener listener) {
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
        // Dims the whole activity window; onDismiss sets it back to 1.
        setWindowAlpha(0.5f);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        inflateMenu();
        updateItems();
        // Left padding equal to the anchor's screen x lines the selected icon up with the anchor
        // inside the full-width popup.
        selectedItemLayout.setPadding(location[0], 0, 0, 0);
        // Centres the menu on the anchor: with anchor y 800, anchor height 100 and menu height
        // 500, the popup top is 800 - (500 - 100) / 2 = 600.
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, location[1] - (menuView.getHeight() - anchor.getHeight()) / 2);
    }

    @Override
    public void onClick(View v) {
        // Taps on the content area are swallowed, so they neither select an item nor dismiss the
        // menu.
        if(v.getId() == com.prisario.ffmpegtrimlib.R.id.content){
            return;
        }
        for (int i = 0; i < itemLayouts.length; i++) {
            // Matches the tapped view to its slot; the size check keeps a hidden slot from
            // indexing past visibleItems.
            if (itemLayouts[i] == v && i < CollectionUtils.size(visibleItems)) {
                if(listener != null) {
                    listener.onItemSelected(tag, selectedItem, visibleItems.get(i));
                }
                break;
            }
        }
        // Item taps and taps on the surrounding menu view both end here and close the popup.
        popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1);
        if(listener != null){
            listener.onMenuDismissed(tag);
        }
    }
}
