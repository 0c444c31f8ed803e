/*
 * Shows a help screen for turning on a touch-display option. It has an explanation line, an
 * example image, and two tappable rows that each expand or collapse a detail panel with its own
 * image and steps. setupViews binds every view once, loads the three images through Glide, fills
 * each step text through joinSteps, and registers the activity as the click listener of both rows.
 * onClick routes by view id into toggleDetail, which flips a panel's visibility and the row's
 * selected state together. Both panels start hidden, so the first tap on either row opens it.
 */
package com.android.recorder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;
import com.bumptech.glide.Glide;

import tool.video.screen.recorder.R;

public class ShowTouchTipActivity extends BaseActivity implements View.OnClickListener {

    private CustomToolbarLayout toolbar;
    private TextView explainText;
    private AppCompatImageView diagrammaticImage; //顶部界面概要图片
    private LinearLayout noFindLayout; //无法找到界面布局
    private LinearLayout noFindDetailLayout; //无法找到界面详情布局
    private AppCompatImageView noDiagrammaticImage; //没找到正确演示图
    private TextView noStepText; //默认帮助信息
    private TextView samsungBrand; //三星厂商字符
    private TextView samsungSteps; //三星厂商帮助信息
    private TextView oppoBrand;
    private TextView oppoSteps; //OPPO帮助信息
    private TextView huaweiBrand;
    private TextView huaweiSteps; //HUAWEI帮助信息
    private TextView xiaomiBrand;
    private TextView xiaomiSteps; //XIAOMI帮助信息
    private TextView pixelBrand;
    private TextView pixelSteps; //Pixel帮助信息
    private TextView motorolaBrand;
    private TextView motorolaSteps; //Motorola帮助信息
    private TextView asusBrand;
    private TextView asusSteps; //ASUS帮助信息
    private TextView lgBrand;
    private TextView lgSteps; //LG帮助信息
    private LinearLayout findLayout;//找到界面布局
    private AppCompatImageView noFindCheck; //无法找到界面选择按钮
    private AppCompatImageView findCheck; //界面选择按钮
    private LinearLayout findDetailLayout;//找到界面详情布局
    private AppCompatImageView yesDiagrammaticImage; //找到正确演示图

    /**
     * 初始化品牌控件
     */
    private void initBrandViews() {
        // Brand title views are only looked up here. Each steps view gets a quoted menu path
        // joined by ">". Pixel, for example, gets settings, about, build number. Samsung, ASUS and
        // LG receive the same four-step path.
        samsungBrand = findViewById(R.id.SAMSUNG);
        oppoBrand = findViewById(R.id.OPPO);
        huaweiBrand = findViewById(R.id.HUAWEI);
        xiaomiBrand = findViewById(R.id.XIAOMI);
        pixelBrand = findViewById(R.id.Pixel);
        motorolaBrand = findViewById(R.id.Motorola);
        asusBrand = findViewById(R.id.ASUS);
        lgBrand = findViewById(R.id.LG);

        samsungSteps = findViewById(R.id.step_SAMSUNG);
        samsungSteps.setText(joinSteps(getString(R.string.step_settings), getString(R.string.step_about), getString(R.string.step_software_info), getString(R.string.step_build_number)));

        oppoSteps = findViewById(R.id.step_OPPO);
        oppoSteps.setText(joinSteps(getString(R.string.step_settings), getString(R.string.step_about), getString(R.string.step_version_number), getString(R.string.step_build_number)));

        huaweiSteps = findViewById(R.id.step_HUAWEI);
        huaweiSteps.setText(joinSteps(getString(R.string.step_settings), getString(R.string.step_system), getString(R.string.step_about), getString(R.string.step_build_number)));

        xiaomiSteps = findViewById(R.id.step_XIAOMI);
        xiaomiSteps.setText(joinSteps(getString(R.string.step_settings), getString(R.string.step_my_device), getString(R.string.step_all_specs), getString(R.string.step_miui_version_number)));

        pixelSteps = findViewById(R.id.step_Pixel);
        pixelSteps.setText(joinSteps(getString(R.string.step_settings), getString(R.string.step_about), getString(R.string.step_build_number)));

        motorolaSteps = findViewById(R.id.step_Motorola);
        motorolaSteps.setText(joinSteps(getString(R.string.step_settings), getString(R.string.step_about), getString(R.string.step_zui_version_number)));

        asusSteps = findViewById(R.id.step_ASUS);
        asusSteps.setText(joinSteps(getString(R.string.step_settings), getString(R.string.step_about), getString(R.string.step_software_info), getString(R.string.step_build_number)));

        lgSteps = findViewById(R.id.step_LG);
        lgSteps.setText(joinSteps(getString(R.string.step_settings), getString(R.string.step_about), getString(R.string.step_software_info), getString(R.string.step_build_number)));
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The ImageView is filled by Glide from the resource id. The bitmap decoded here is recycled
     * right after the Glide request is queued and is never shown.
     */
    private void loadImage(Context context, ImageView imageView, int imageResourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResourceId);
        int imageViewWidth = bitmap.getWidth();
        int imageViewHeight = bitmap.getHeight();
        Glide.with(context)
                .load(imageResourceId)
                .into(imageView);
        bitmap.recycle();
    }

    /**
     * 点击控件是否显示详情
     *
     * @param layout 布局
     * @param view   按钮
     */
    private void toggleDetail(LinearLayout layout, View view) {
        // True when the panel is currently GONE, meaning this tap should open it. A panel in the
        // INVISIBLE state counts as open and is set to GONE.
        boolean isVisible = layout.getVisibility() == View.GONE;
        if (isVisible) {
            layout.setVisibility(View.VISIBLE);
            // The row's selected state tracks whether its panel is open, and toggling switches
            // both in one step.
            view.setSelected(true);
        } else {
            layout.setVisibility(View.GONE);
            view.setSelected(false);
        }
    }

    /**
     * 将字符串数组连接为可读帮助格式
     *
     * @param values 字符串数组
     * @return 连接后拼接成的长字符串
     */
    private String joinSteps(String... values) {
        StringBuilder stringBuilder = new StringBuilder();
        int length = values.length;
        if (length <= 0) {
            return "";
        }
        // Each value is wrapped in double quotes and neighbours are joined by >. So (Settings,
        // About, Build number) gives "Settings">"About">"Build number". A single value gives just
        // that value in quotes, and no values gives an empty string.
        stringBuilder.append("\"");
        // The loop stops one short of the last value, so the final value gets a closing quote
        // instead of a trailing separator.
        for (int i = 0; i < length - 1; i++) {
            stringBuilder.append(values[i]);
            stringBuilder.append("\">\"");
        }
        stringBuilder.append(values[length - 1]).append("\"");
        return stringBuilder.toString();
    }

    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        AppSettings.getInstance().setShowBridge(true);
        toolbar = findViewById(R.id.custom_tool_bar);
        // The back icon routes through onBackClicked to onBackPressed.
        toolbar.applyToolbar(this, getResources().getString(R.string.show_touch_tip_title), R.drawable.vector_back_black, v -> {
            this.onBackClicked(v);
        });
        toolbar.getToolbar().setTitleTextColor(Color.BLACK);

        // The explanation resource is a format pattern whose placeholder receives the app name.
        String string = String.format(getResources().getString(R.string.show_touch_tip_explain), getResources().getString(R.string.app_name));
        explainText = findViewById(R.id.sTT_explain);
        explainText.setText(string);

        diagrammaticImage = findViewById(R.id.sTT_diagrammatic);
        loadImage(this, diagrammaticImage, R.drawable.click);

        noFindLayout = findViewById(R.id.sTT_noFind);
        noFindCheck = findViewById(R.id.sTT_noFind_check);
        noFindLayout.setOnClickListener(this);

        noFindDetailLayout = findViewById(R.id.showTouch_noFind_layout);
        // The panel is forced to GONE here, which is the state toggleDetail reads when it decides
        // that the first tap opens it.
        noFindDetailLayout.setVisibility(View.GONE);
        noDiagrammaticImage = findViewById(R.id.sTT_no_diagrammatic);
        loadImage(this, noDiagrammaticImage, R.drawable.show_tip_1);

        noStepText = findViewById(R.id.sTT_no_step_example);
        // A generic path used when no brand entry applies: settings, about, build number.
        noStepText.setText(joinSteps(getString(R.string.step_settings), getString(R.string.step_about), getString(R.string.step_build_number)));

        initBrandViews();

        findLayout = findViewById(R.id.showTouch_find);
        findCheck = findViewById(R.id.sTT_find_check);
        findLayout.setOnClickListener(this);

        findDetailLayout = findViewById(R.id.showTouch_find_layout);
        findDetailLayout.setVisibility(View.GONE);
        yesDiagrammaticImage = findViewById(R.id.sTT_yes_diagrammatic);
        loadImage(this, yesDiagrammaticImage, R.drawable.show_tip_2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_touch_tip_layout;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only the two row layouts register this listener. Any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.sTT_noFind:
                toggleDetail(noFindDetailLayout, v);
                break;
            case R.id.showTouch_find:
                toggleDetail(findDetailLayout, v);
                break;
        }
    }
}
