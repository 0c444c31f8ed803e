/*
 * Builds a two-tab panel that edits the fit view's shadow. The first page holds size and opacity
 * seek bars, and the second a horizontal strip of color swatches. Seek bar changes go straight to
 * the view and are echoed as text. The swatch list keeps its selection in the outer
 * selectedColorIndex. A tap sets the view's shadow color, stores the index and has the adapter
 * redraw only the check marks of every item.
 */
package app.editor.background;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import app.editor.frame.CanvasFragment;
import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import photoeditor.adapter.BannerPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShadowPanel {
    private PhotoEditorActivity activity;
    private CanvasFragment callback;
    private FitView fitView;
    private OverlayContainer overlay;
    private View panelView;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private SeekBar shadowSizeBar;
    private SeekBar shadowOpacityBar;
    private TextView shadowSizeText;
    private TextView shadowOpacityText;
    private int[] colors;
    private RecyclerView colorList;
    private ColorAdapter colorAdapter;
    /**
     * Starts at 1, so the second swatch shows a check before any tap. With fewer than two colors,
     * no swatch is checked.
     */
    private int selectedColorIndex = 1;

    public ShadowPanel(PhotoEditorActivity editorActivity, CanvasFragment fragment, FitView fitView, OverlayContainer overlay) {
        this.activity = editorActivity;
        this.callback = fragment;
        this.fitView = fitView;
        this.overlay = overlay;
        panelView = this.activity.getLayoutInflater().inflate(LayoutIds.shadowPanel, null);
        // Consume touches so they do not reach the views below the panel
        panelView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabLayout = panelView.findViewById(ResourceIds.tabLayout);
        viewPager = panelView.findViewById(ResourceIds.viewPager);
        viewPager.setScroll(false);
        viewPager.setAnimation(false);
        View sizePage = LayoutInflater.from(editorActivity).inflate(LayoutIds.shadowSizePage, null);
        View colorPage = LayoutInflater.from(editorActivity).inflate(LayoutIds.shadowColorPage, null);
        // The page list and the title list are index-aligned with the size page first, so each
        // tab's title matches its page.
        List<View> views = new ArrayList<>();
        views.add(sizePage);
        views.add(colorPage);
        List<String> titles = new ArrayList<>();
        titles.add(editorActivity.getString(StringIds.shadowSizeTitle));
        titles.add(editorActivity.getString(StringIds.shadowColorTitle));
        viewPager.setAdapter(new BannerPagerAdapter(views, titles));
        // Called after setAdapter, so the tabs are built from the two pages already in place.
        tabLayout.setupWithViewPager(viewPager);
        // The dp values are converted to pixels so the indicator keeps the same physical size on
        // any screen density.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(editorActivity,
                DimenUtils.dp2px(editorActivity, 60.0f),
                DimenUtils.dp2px(editorActivity, 2.0f)));
        ViewUtils.applyTabStyle(tabLayout);
        shadowSizeBar = sizePage.findViewById(ResourceIds.shadowSizeSeekBar);
        shadowOpacityBar = sizePage.findViewById(ResourceIds.shadowOpacitySeekBar);
        shadowSizeText = sizePage.findViewById(ResourceIds.shadowSizeText);
        shadowOpacityText = sizePage.findViewById(ResourceIds.shadowOpacityText);
        shadowSizeBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                shadowSizeText.setText(String.valueOf(progress));
                // The label and the view get the same raw progress value, with no scaling here.
                fitView.setShadowSize(progress);
            }
        });
        shadowOpacityBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                shadowOpacityText.setText(String.valueOf(progress));
                // Opacity is also passed as the raw progress, and no conversion happens in this
                // panel.
                fitView.setShadowOpacity(progress);
            }
        });
        // Item count, bound background and tapped color all index this array, so its order defines
        // the swatch positions.
        colors = editorActivity.getResources().getIntArray(ArrayIds.shadowColors);
        int spacing = DimenUtils.dp2px(editorActivity, 16.0f);
        colorList = colorPage.findViewById(ResourceIds.colorRecyclerView);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        // Orientation 0 is the library's horizontal constant, giving a sideways strip of swatches.
        colorList.setLayoutManager(new LinearLayoutManager(editorActivity, 0, false));
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
    }

    public void attachTo(FrameLayout container) {
        container.addView(panelView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(panelView);
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        public ColorAdapter() {
        }

        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.shadowColorItem, parent, false));
        }

        public void onBindViewHolder(final ColorHolder holder, int position) {
            holder.bindColor(position);
        }

        /**
         * Empty payloads mean a full rebind, routed through super to the two-argument overload.
         * Any payload, such as "check" from refreshSelection, only updates the check icon and
         * leaves the background color untouched.
         */
        public void onBindViewHolder(final ColorHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateCheck(position);
            }
        }

        public int getItemCount() {
            return colors.length;
        }

        // Rebinds only the check marks via the "check" payload
        private void refreshSelection() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView checkIcon;

        public ColorHolder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(ResourceIds.checkIcon);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            itemView.setBackgroundColor(colors[position]);
            // A full bind also sets the check, so a recycled holder never keeps a stale mark from
            // another position.
            updateCheck(position);
        }

        public void updateCheck(int position) {
            // Every holder compares against the single shared index, so at most one swatch shows
            // the icon.
            boolean selected = selectedColorIndex == position;
            checkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * The color goes to the view and the index is stored before the refresh, so rebinding
         * holders compare against the new index. For example, tapping position 3 hides the check
         * on 1 and shows it on 3.
         */
        public void onClick(View v) {
            int pos = getAdapterPosition();
            fitView.setShadowColor(colors[pos]);
            selectedColorIndex = pos;
            colorAdapter.refreshSelection();
        }
    }
}
