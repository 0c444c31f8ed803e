/*
 * Shows a back-navigable screen listing phone brands in a vertical RecyclerView. Each entry is
 * drawn by the brand adapter nested in ShowTouchTipActivity2.
 */
package com.android.recorder.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class DeveloperExamplesActivity extends BaseActivity {

  @Override
  protected int getLayoutId() {
    return R.layout.activity_developer_examples;
  }

  @Override protected void setupViews(View contentView, Bundle savedInstanceState) {
    // Sets the show-bridge flag in AppSettings each time this screen is set up.
    AppSettings.getInstance().setShowBridge(true);
    CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_tool_bar);
    toolbarLayout.setupToolbar(this,
        getResources().getString(R.string.examples));
    toolbarLayout.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    toolbarLayout.getToolbar().setTitleTextColor(Color.BLACK);
    RecyclerView recyclerView = findViewById(R.id.turn_on_developer_option_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Declared final, and filled and attached in the lines below before the list becomes visible.
    final ShowTouchTipActivity2.BrandAdapter adapter =
        new ShowTouchTipActivity2.BrandAdapter(this);
    // Fixed list of eight brand names, handed to the adapter in this order.
    List<String> brands = new ArrayList<>();
    brands.add("Samsung");
    brands.add("Oppo");
    brands.add("HuaWei");
    brands.add("XiaoMi");
    brands.add("Pixel");
    brands.add("Motorola");
    brands.add("Asus");
    brands.add("Lg");
    adapter.setItems(brands);
    // The adapter is set after setItems, so the first layout pass already has all eight items.
    recyclerView.setAdapter(adapter);
  }
}
