/*
 * Builds a background-editing panel for the multi-fit screen with two tab pages: one page holds
 * two seek bars and the other a horizontal list of preset colors. Each seek bar change and each
 * color tap is written straight to the MultiFitListener host, and then the activity is asked to
 * refresh the background. The only setting the panel keeps itself is the index of the checked
 * color. The owner creates the panel, adds its root to a FrameLayout with attachTo, and raises it
 * with bringToFront.
 */
package app.photoeditor.multifit.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.BannerPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiFitBackgroundPanel {
    private MultiFitActivity activity;
    private View rootView;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private SeekBar firstSeekBar;
    private SeekBar secondSeekBar;
    private TextView firstValueText;
    private TextView secondValueText;
    private RecyclerView colorList;
    private MultiFitListener multiFitHost;
    private int[] colors;
    private ColorAdapter colorAdapter;
    /**
     * Index into colors of the row that shows the check mark. It starts at 1, so the second color
     * is marked before any tap, and it is never read back from the host's fill color.
     */
    private int selectedColorIndex = 1;

    public MultiFitBackgroundPanel(MultiFitActivity activity, MultiFitListener multiFitHost) {
        this.activity = activity;
        this.multiFitHost = multiFitHost;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.multifit_background_panel, null);
        // Consuming every touch keeps taps on the panel's empty areas from reaching views stacked
        // beneath it in the same FrameLayout.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(ResourceIds.background_panel_action).setVisibility(View.GONE);
        tabLayout = rootView.findViewById(ResourceIds.background_tab_layout);
        viewPager = (MyViewPager) rootView.findViewById(ResourceIds.background_view_pager);
        // Swiping is turned off here, so the tabs set up below are what switch between the two
        // pages.
        viewPager.setScroll(false);
        viewPager.setAnimation(false);
        View mirror = LayoutInflater.from(activity).inflate(LayoutIds.multifit_background_seek_page, null);
        View gradient = LayoutInflater.from(activity).inflate(LayoutIds.multifit_background_color_page, null);

        // Views and titles are paired by index: page 0 (seek bars) gets the adjust title and page
        // 1 (colors) gets the color title, and setupWithViewPager builds one tab per page from
        // them.
        List<View> viewList = new ArrayList<>();
        viewList.add(mirror);
        viewList.add(gradient);
        List<String> titles = new ArrayList<>();
        titles.add(activity.getString(StringIds.tab_adjust));
        titles.add(activity.getString(StringIds.tab_color));
        viewPager.setAdapter(new BannerPagerAdapter(viewList, titles));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity,
                DimenUtils.dp2px(activity, 60), DimenUtils.dp2px(activity, 2)));
        ViewUtils.applyTabStyle(tabLayout);

        firstSeekBar = (SeekBar) mirror.findViewById(ResourceIds.first_seekbar);
        secondSeekBar = (SeekBar) mirror.findViewById(ResourceIds.second_seekbar);
        firstValueText = (TextView) mirror.findViewById(ResourceIds.first_value_text);
        secondValueText = (TextView) mirror.findViewById(ResourceIds.second_value_text);
        // This runs on every progress step, whether it comes from the user or from code, because
        // fromUser is not checked. The label, the host value and the background redraw therefore
        // follow the bar throughout a drag.
        firstSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                firstValueText.setText(String.valueOf(progress));
                multiFitHost.setFirstProgress(progress);
                activity.refreshBackground();
            }
        });
        secondSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                secondValueText.setText(String.valueOf(progress));
                multiFitHost.setSecondProgress(progress);
                activity.refreshBackground();
            }
        });

        // The adapter's item count is this array's length, so the list shows exactly one row per
        // color in the resource array.
        colors = activity.getResources().getIntArray(ArrayIds.background_colors);
        int padding = DimenUtils.dp2px(activity, 16);
        colorList = (RecyclerView) gradient.findViewById(ResourceIds.color_recycler);
        colorList.setHasFixedSize(true);
        // color
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, padding, padding));
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
    }


    public void attachTo(FrameLayout contentLayout) {
        contentLayout.addView(rootView);
    }

    public void bringToFront(FrameLayout contentLayout) {
        contentLayout.bringChildToFront(rootView);
    }

    /**
     * A full bind paints a row's color and its check mark, while a bind that carries a payload
     * only redraws the check mark.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.multifit_color_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
            // With no payload, the base class falls through to the two-argument overload and bind
            // runs. Any payload, such as the "check" sent by refresh, skips recoloring and only
            // updates the check mark.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.bind(position);
        }

        private void refresh() {
            // Marks every row as changed with a payload, so a new selection only moves the check
            // marks and the row colors stay as they are.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView colorView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(ResourceIds.color_item_check);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            itemView.setBackgroundColor(colors[position]);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            colorView.setVisibility(selectedColorIndex == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Order matters here. The host and the background get the new color first, and
            // selectedColorIndex is stored before refresh so the rebinding rows compare against
            // the new index. For example, tapping row 3 hides the check on row 1 and shows it on
            // row 3.
            int position = getAdapterPosition();
            multiFitHost.setFillColor(colors[position]);
            activity.refreshBackground();
            selectedColorIndex = position;
            colorAdapter.refresh();
        }
    }
}
