/*
 * Shows the steps to enable developer options and then the show-touch option, each as a quoted
 * menu path next to an example image. setupViews builds these texts with joinStringResources,
 * loads both images through Glide, and attaches a RecyclerView whose BrandAdapter starts empty.
 * Tapping the help view calls showHelp, which hands eight brand keys to the adapter.
 * BrandViewHolder.bind then turns each key into a brand title and that brand's menu path. Tapping
 * the examples view opens DeveloperExamplesActivity instead.
 */
package com.android.recorder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;
import com.bumptech.glide.Glide;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class ShowTouchTipActivity2 extends BaseActivity implements View.OnClickListener {

    private BrandAdapter adapter;

    /**
     * Glide fills the view from the resource id, and the decoded bitmap is recycled without being
     * displayed.
     */
    private void loadImage(Context context, ImageView imageView, int imageResourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResourceId);
        Glide.with(context)
                .load(imageResourceId)
                .into(imageView);
        bitmap.recycle();
    }

    /**
     * 将字符串资源数组连接为可读帮助格式
     *
     * @param values 字符串资源ID数组
     * @return 连接后拼接成的长字符串
     */
    private static String joinStringResources(Context context, Integer... values) {
        // This works like a plain string join, but each argument is a string resource id resolved
        // through the given Context. It is static so the view holder can call it with its item's
        // context. Ids for (settings, about, build number) give "Settings">"About">"Build number",
        // and no ids give an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        int length = values.length;
        if (length <= 0) {
            return "";
        }
        stringBuilder.append("\"");
        // Every id except the last is followed by the quoted > separator. The last one is appended
        // with only a closing quote.
        for (int i = 0; i < length - 1; i++) {
            stringBuilder.append(context.getResources().getString(values[i]));
            stringBuilder.append("\">\"");
        }
        stringBuilder.append(context.getResources().getString(values[length - 1])).append("\"");
        return stringBuilder.toString();
    }

    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        AppSettings.getInstance().setShowBridge(true);
        CustomToolbarLayout toolbar = findViewById(R.id.custom_tool_bar);
        toolbar.setupToolbar(this, getResources().getString(R.string.show_touch_tip_title));
        // The title and back icon are set in two calls here. Back runs the normal onBackPressed.
        toolbar.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.getToolbar().setTitleTextColor(Color.BLACK);


        Integer settingsStepId;
        TextView turnOnDeveloperOptionText = findViewById(R.id.turn_on_developer_option_text);
        // settingsStepId is assigned inside the argument list so the same settings id can be
        // reused as the first step of the show-touch path below.
        turnOnDeveloperOptionText.setText(joinStringResources(this, settingsStepId = R.string.step_settings, R.string.step_about, R.string.step_build_number));
        findViewById(R.id.turn_on_developer_option_help).setOnClickListener(this);
        findViewById(R.id.turn_on_developer_option_examples).setOnClickListener(this);
        loadImage(this, (AppCompatImageView) findViewById(R.id.turn_on_developer_option_image), R.drawable.show_tip_1);

        RecyclerView turnOnDeveloperOptionRecycler = findViewById(R.id.turn_on_developer_option_recycler);
        turnOnDeveloperOptionRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is kept in a field because showHelp fills it later. Until then the list
        // shows no rows.
        turnOnDeveloperOptionRecycler.setAdapter(adapter = new BrandAdapter(this));


        TextView showTouchModeText = findViewById(R.id.show_touch_mode_text);
        // This path runs settings, developer option, show touch, with the settings id captured
        // above.
        showTouchModeText.setText(joinStringResources(this, settingsStepId, R.string.developer_option, R.string.show_touch));
        loadImage(this, (AppCompatImageView) findViewById(R.id.show_touch_mode_image), R.drawable.show_tip_2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_touch_tip_layout_2;
    }

    @Override
    public void onClick(View v) {
        // Only the help and examples views register this listener, and each id leads to a single
        // action.
        int id = v.getId();
        if (id == R.id.turn_on_developer_option_help) {
            showHelp();
        } else if (id == R.id.turn_on_developer_option_examples) {
            AndroidUtil.start(this, DeveloperExamplesActivity.class);
        }
    }

    private void showHelp() {
        // These strings double as keys. They must match the case labels in BrandViewHolder.bind
        // exactly, including capitalisation. Tapping help again replaces the list with the same
        // eight entries.
        List<String> items = new ArrayList<>();
        items.add("Samsung");
        items.add("Oppo");
        items.add("HuaWei");
        items.add("XiaoMi");
        items.add("Pixel");
        items.add("Motorola");
        items.add("Asus");
        items.add("Lg");
        adapter.setItems(items);
    }

    /**
     * Holds one brand row: a title ending in a colon, and the quoted menu path for that brand.
     */
    private static class BrandViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;
        private final TextView describeText;

        public BrandViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            describeText = itemView.findViewById(R.id.describe);
        }

        @SuppressLint("SetTextI18n")
        public void bind(String name) {
            // A key with no matching case leaves both text views as they were.
            switch (name) {
                case "Samsung":
                    titleText.setText(itemView.getContext().getResources().getString(R.string.SAMSUNG) + ":");
                    describeText.setText(joinStringResources(itemView.getContext(), R.string.step_settings, R.string.step_about, R.string.step_software_info, R.string.step_build_number));
                    break;
                case "Oppo":
                    titleText.setText(itemView.getContext().getResources().getString(R.string.OPPO) + ":");
                    describeText.setText(joinStringResources(itemView.getContext(), R.string.step_settings, R.string.step_about, R.string.step_version_number, R.string.step_build_number));
                    break;
                case "HuaWei":
                    titleText.setText(itemView.getContext().getResources().getString(R.string.HUAWEI) + ":");
                    describeText.setText(joinStringResources(itemView.getContext(), R.string.step_settings, R.string.step_system, R.string.step_about, R.string.step_build_number));
                    break;
                case "XiaoMi":
                    titleText.setText(itemView.getContext().getResources().getString(R.string.XIAOMI) + ":");
                    describeText.setText(joinStringResources(itemView.getContext(), R.string.step_settings, R.string.step_my_device, R.string.step_all_specs, R.string.step_miui_version_number));
                    break;
                case "Pixel":
                    titleText.setText(itemView.getContext().getResources().getString(R.string.Pixel) + ":");
                    describeText.setText(joinStringResources(itemView.getContext(), R.string.step_settings, R.string.step_about, R.string.step_build_number));
                    break;
                case "Motorola":
                    titleText.setText(itemView.getContext().getResources().getString(R.string.Motorola) + ":");
                    describeText.setText(joinStringResources(itemView.getContext(), R.string.step_settings, R.string.step_about, R.string.step_zui_version_number));
                    break;
                case "Asus":
                    titleText.setText(itemView.getContext().getResources().getString(R.string.ASUS) + ":");
                    describeText.setText(joinStringResources(itemView.getContext(), R.string.step_settings, R.string.step_about, R.string.step_software_info, R.string.step_build_number));
                    break;
                case "Lg":
                    titleText.setText(itemView.getContext().getResources().getString(R.string.LG) + ":");
                    describeText.setText(joinStringResources(itemView.getContext(), R.string.step_settings, R.string.step_about, R.string.step_software_info, R.string.step_build_number));
                    break;
            }
        }
    }

    /**
     * The adapter keeps its own list and copies the entries in, so later changes to the list
     * passed to setItems do not reach it.
     */
    public static class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<String> items = new ArrayList<>();
        private final Context context;

        public BrandAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<String> items) {
            // The old entries are always cleared first. An empty list therefore empties the
            // adapter, and a non-empty one replaces all rows.
            this.items.clear();
            if (CollectionUtils.size(items) > 0) {
                this.items.addAll(items);
            }
            // Every row is redrawn, since the whole list may have changed.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions outside the current list are ignored instead of indexing past its end.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            // onCreateViewHolder only creates BrandViewHolder, so this cast matches every holder
            // this adapter makes.
            if (holder instanceof BrandViewHolder) {
                ((BrandViewHolder) holder).bind(items.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated against the parent for its layout params but not attached. The
            // RecyclerView attaches rows itself.
            return new BrandViewHolder(LayoutInflater.from(context).inflate(R.layout.item_show_touch_2, parent, false));
        }
    }
}
