/*
 * Lets the user restyle the current text sticker's fill, border, shadow and background from one
 * panel. Four tabs choose which property is edited. Two horizontal lists offer solid colors, led
 * by a none entry, and gradients. A seek bar sets that property's progress value. The field
 * selectedTab is the shared state: updateUi, the seek bar listener and every view holder's
 * updateCheck and onClick branch on it. Color taps record a StickerEditAction with before and
 * after snapshots into EditHistory, while seek bar drags are recorded only when liveUpdate is
 * true.
 */
package app.photo.editor.textcolor;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.R;
import app.photo.editor.edit.history.EditHistory;
import app.photo.editor.edit.history.StickerEditAction;
import photoeditor.ui.panel.SlidePanel;

import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.color.ColorLibrary;
import com.prisario.photoeditor.utils.color.ColorType;
import com.prisario.photoeditor.utils.color.GradientPair;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel content built from R.layout.layout_text_color. The constructor wires everything, and
 * onRefresh brings it back in line with whichever sticker is current.
 */
public class TextStylePanel extends BasePanel2 implements View.OnClickListener {
    private RecyclerView colorList;
    private RecyclerView gradientList;
    private LinearLayoutManager colorLayoutManager;
    private LinearLayoutManager gradientLayoutManager;
    private ColorAdapter colorAdapter;
    private GradientAdapter gradientAdapter;
    private SeekBar sizeSeekBar;
    private ImageView iconView;
    /**
     * Identity of the active tab view. Every branch compares it with == against the four tab
     * fields, and initViews sets it to fillTab before anything reads it.
     */
    private View selectedTab;
    private View fillTab;
    private View borderTab;
    private View shadowTab;
    private View backgroundTab;
    private TextView valueText;
    private SlidePanel listener;
    /**
     * When true, each seek bar drag is wrapped in an undoable StickerEditAction. When false,
     * progress still changes the sticker but nothing is added to EditHistory.
     */
    private boolean liveUpdate;
    private StickerView stickerView;
    /**
     * Holds the snapshot taken at drag start until drag stop commits it. It is null between drags
     * and whenever no drag was recorded.
     */
    private StickerEditAction pendingAction;

    /**
     * Order matters: initViews inflates the views and creates both adapters, and updateUi reads
     * them right after, so calling updateUi first would dereference null fields.
     */
    public TextStylePanel(AppCompatActivity activity, SlidePanel stylePanel, StickerView stickerView, boolean liveUpdate) {
        super(activity);
        this.listener = stylePanel;
        this.stickerView = stickerView;
        this.liveUpdate = liveUpdate;
        initViews();
        updateUi();
    }

    /**
     * Syncs the icon, gradient list visibility, check marks, seek bar and scroll positions with
     * the selected tab and the current sticker. The gradient list is shown only for fill and
     * shadow, the same two tabs GradientViewHolder.onClick acts on.
     */
    private void updateUi() {
        if (selectedTab == shadowTab) {
            iconView.setImageResource(R.drawable.ic_shadow_progress);
        } else {
            iconView.setImageResource(R.drawable.ic_color_progress);
        }
        if (selectedTab == fillTab || selectedTab == shadowTab) {
            gradientList.setVisibility(View.VISIBLE);
        } else {
            gradientList.setVisibility(View.GONE);
        }
        colorAdapter.refreshCheck();
        gradientAdapter.refreshCheck();
        // With no current sticker, only the icon, visibility and check marks are updated, and the
        // seek bar keeps its last state.
        if (stickerView.getCurrentTextSticker() != null) {
            TextSticker textSticker = stickerView.getCurrentTextSticker();
            // offset that moves the selected item towards the middle of the list
            int x = ScreenUtils.getScreenWidth(activity) / 2;
            if (selectedTab == fillTab) {
                // The all-zero pair is the none entry at position 0 of the color list, so a
                // property set to none leaves the seek bar disabled while its progress is still
                // shown.
                sizeSeekBar.setEnabled(!textSticker.getFillColor().equals(new GradientPair(0, 0)));
                sizeSeekBar.setProgress(textSticker.getFillProgress());
                // When fill is disabled, the method returns before scrolling, so both lists stay
                // where they were; enabled state and progress above are already applied.
                if (!textSticker.isFillEnabled())
                    return;
                GradientPair color = textSticker.getFillColor();
                // positionOf gives -1 when the color is absent from a list, for example a gradient
                // looked up in the solid list; Math.max clamps that to 0, so that list scrolls to
                // its first item. On a 1080 px wide screen x is 540, putting the item's start 540
                // px from the list's start.
                colorLayoutManager.scrollToPositionWithOffset(Math.max(colorAdapter.positionOf(color), 0), x);
                gradientLayoutManager.scrollToPositionWithOffset(Math.max(gradientAdapter.positionOf(color), 0), x);
            } else if (selectedTab == borderTab) {
                sizeSeekBar.setEnabled(!textSticker.getBorderColor().equals(new GradientPair(0, 0)));
                sizeSeekBar.setProgress(textSticker.getBorderProgress());
                GradientPair color = textSticker.getBorderColor();
                colorLayoutManager.scrollToPositionWithOffset(Math.max(colorAdapter.positionOf(color), 0), x);
            } else if (selectedTab == shadowTab) {
                sizeSeekBar.setEnabled(!textSticker.getShadowColor().equals(new GradientPair(0, 0)));
                sizeSeekBar.setProgress(textSticker.getShadowProgress());
                GradientPair color = textSticker.getShadowColor();
                colorLayoutManager.scrollToPositionWithOffset(Math.max(colorAdapter.positionOf(color), 0), x);
                gradientLayoutManager.scrollToPositionWithOffset(Math.max(gradientAdapter.positionOf(color), 0), x);
            } else if (selectedTab == backgroundTab) {
                sizeSeekBar.setEnabled(!textSticker.getBackgroundColor().equals(new GradientPair(0, 0)));
                sizeSeekBar.setProgress(textSticker.getBackgroundProgress());
                GradientPair color = textSticker.getBackgroundColor();
                colorLayoutManager.scrollToPositionWithOffset(Math.max(colorAdapter.positionOf(color), 0), x);
            }
        }
    }

    private void initViews() {
        // contentView is the field inherited from BasePanel2; it is inflated here without a
        // parent.
        contentView = activity.getLayoutInflater().inflate(R.layout.layout_text_color, null);
        fillTab = contentView.findViewById(R.id.tab_fill);
        borderTab = contentView.findViewById(R.id.tab_border);
        shadowTab = contentView.findViewById(R.id.tab_shadow);
        backgroundTab = contentView.findViewById(R.id.tab_background);
        // 16 dp converted to pixels, used as the spacing value for both lists' item decorations.
        int spanSize = DimenUtils.dp2px(activity, 16f);
        colorList = contentView.findViewById(R.id.color_recycler_view);
        // The list's size is declared independent of its adapter contents, so check refreshes
        // don't trigger a relayout of the list itself.
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, spanSize, spanSize));
        colorLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
        gradientList = contentView.findViewById(R.id.gradient_recycler_view);
        gradientList.setHasFixedSize(true);
        gradientList.addItemDecoration(new SpaceItemDecoration(0, true, false, spanSize, spanSize));
        gradientLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        gradientList.setLayoutManager(gradientLayoutManager);
        gradientAdapter = new GradientAdapter();
        gradientList.setAdapter(gradientAdapter);
        iconView = contentView.findViewById(R.id.progress_icon);
        sizeSeekBar = contentView.findViewById(R.id.progress_seek_bar);
        valueText = contentView.findViewById(R.id.progress_value);
        fillTab.setOnClickListener(this);
        borderTab.setOnClickListener(this);
        shadowTab.setOnClickListener(this);
        backgroundTab.setOnClickListener(this);
        // The fill tab is selected before the listeners run and before the constructor calls
        // updateUi, so fill is what the panel first shows.
        selectTab(fillTab);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Takes the before snapshot when a drag starts, only in live mode and only if a
                // sticker is selected at that moment.
                if (liveUpdate && stickerView.getCurrentTextSticker() != null) {
                    pendingAction = new StickerEditAction(stickerView.getCurrentTextSticker());
                    pendingAction.saveBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The pendingAction check skips commits for drags that began with no sticker
                // selected; after committing, the field is cleared so the next drag starts fresh.
                if (liveUpdate && stickerView.getCurrentTextSticker() != null && pendingAction != null) {
                    pendingAction.saveAfter();
                    EditHistory.getInstance().addAction(pendingAction);
                    pendingAction = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes flagged fromUser are written into the sticker; progress set from
                // code, as in updateUi and the view holders, only updates the label below.
                if (fromUser && stickerView.getCurrentTextSticker() != null) {
                    TextSticker textSticker = stickerView.getCurrentTextSticker();
                    // Each tab maps to its own progress setter, and refresh plus invalidate redraw
                    // the sticker on every step of the drag.
                    if (selectedTab == fillTab) {
                        textSticker.setFillProgress(progress);
                    } else if (selectedTab == borderTab) {
                        textSticker.setBorderProgress(progress);
                    } else if (selectedTab == shadowTab) {
                        textSticker.setShadowProgress(progress);
                    } else if (selectedTab == backgroundTab) {
                        textSticker.setBackgroundProgress(progress);
                    }
                    textSticker.refresh();
                    stickerView.invalidate();
                }
                // The value label follows every change, whether it came from the user or from
                // code.
                valueText.setText(progress + "");
            }
        });
    }

    /**
     * Clears the previous tab's selected state, which is null only on the first call, then marks
     * the new one. onClick uses this selected state to ignore taps on the tab that is already
     * active.
     */
    private void selectTab(View view) {
        if (selectedTab != null)
            selectedTab.setSelected(false);
        selectedTab = view;
        selectedTab.setSelected(true);
    }

    /**
     * These three overrides only call the BasePanel2 versions.
     */
    @Override
    public void onCreateContent(ViewGroup container) {
        super.onCreateContent(container);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    /**
     * Re-syncs with the current sticker, for example after another sticker has been selected.
     */
    @Override
    public void onRefresh() {
        updateUi();
    }

    /**
     * Tapping the active tab returns early without refreshing; an unrecognized id also returns
     * before updateUi.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_fill) {
            if (fillTab.isSelected())
                return;
            selectTab(fillTab);
        } else if (id == R.id.tab_border) {
            if (borderTab.isSelected())
                return;
            selectTab(borderTab);
        } else if (id == R.id.tab_shadow) {
            if (shadowTab.isSelected())
                return;
            selectTab(shadowTab);
        } else if (id == R.id.tab_background) {
            if (backgroundTab.isSelected())
                return;
            selectTab(backgroundTab);
        } else {
            return;
        }
        updateUi();
    }

    /**
     * Solid color swatch in the color list; its background shows only the pair's first color.
     */
    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private GradientPair color;
        private ImageView checkIcon;

        public ColorViewHolder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.check_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(GradientPair color) {
            this.color = color;
            itemView.setBackgroundColor(color.getFirstColor());
            updateCheck(getAdapterPosition());
        }

        /**
         * The check mark shows when this swatch equals the selected tab's property. For fill it
         * also requires fill to be enabled, so a disabled fill shows no check even when its stored
         * color matches.
         */
        public void updateCheck(int adapterPosition) {
            boolean checked = false;
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                if (selectedTab == fillTab) {
                    if (color.equals(textSticker.getFillColor()) && textSticker.isFillEnabled()) {
                        checked = true;
                    }
                } else if (selectedTab == borderTab) {
                    checked = color.equals(textSticker.getBorderColor());
                } else if (selectedTab == shadowTab) {
                    checked = color.equals(textSticker.getShadowColor());
                } else if (selectedTab == backgroundTab) {
                    checked = color.equals(textSticker.getBackgroundColor());
                }
            }
            checkIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                StickerEditAction action = new StickerEditAction(textSticker);
                action.saveBefore();
                if (selectedTab == fillTab) {
                    if (color.equals(textSticker.getFillColor())) {
                        return;
                    }
                    sizeSeekBar.setEnabled(true);
                    // A progress of 0, as left by the none entry, is raised to 100 for fill and
                    // border and to 50 for shadow and background, with the seek bar moved to the
                    // same value.
                    if (textSticker.getFillProgress() == 0) {
                        textSticker.setFillProgress(100);
                        sizeSeekBar.setProgress(100);
                    }
                    // Only the fill branch calls refresh on the sticker; the other setters are
                    // followed only by the invalidate below.
                    textSticker.setFillColor(color).refresh();
                } else if (selectedTab == borderTab) {
                    if (color.equals(textSticker.getBorderColor())) {
                        return;
                    }
                    sizeSeekBar.setEnabled(true);
                    if (textSticker.getBorderProgress() == 0) {
                        textSticker.setBorderProgress(100);
                        sizeSeekBar.setProgress(100);
                    }
                    textSticker.setBorderColor(color);
                } else if (selectedTab == shadowTab) {
                    if (color.equals(textSticker.getShadowColor())) {
                        return;
                    }
                    sizeSeekBar.setEnabled(true);
                    if (textSticker.getShadowProgress() == 0) {
                        textSticker.setShadowProgress(50);
                        sizeSeekBar.setProgress(50);
                    }
                    textSticker.setShadowColor(color);
                } else if (selectedTab == backgroundTab) {
                    if (color.equals(textSticker.getBackgroundColor())) {
                        return;
                    }
                    sizeSeekBar.setEnabled(true);
                    if (textSticker.getBackgroundProgress() == 0) {
                        textSticker.setBackgroundProgress(50);
                        sizeSeekBar.setProgress(50);
                    }
                    textSticker.setBackgroundColor(color);
                }
                // Redraws, then takes the after snapshot and adds the finished action to
                // EditHistory.
                stickerView.invalidate();
                action.saveAfter();
                EditHistory.getInstance().addAction(action);
                // Gradient check marks are refreshed only for fill and shadow, the tabs where that
                // list is visible.
                if (selectedTab == fillTab || selectedTab == shadowTab) {
                    colorAdapter.refreshCheck();
                    gradientAdapter.refreshCheck();
                } else {
                    colorAdapter.refreshCheck();
                }
            }
        }
    }

    /**
     * Two-color swatch drawn as a top-left to bottom-right GradientDrawable, built anew on every
     * full bind.
     */
    private class GradientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private GradientPair color;
        private ImageView checkIcon;
        private GradientDrawable gradientBackground;

        public GradientViewHolder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.check_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(GradientPair color) {
            this.color = color;
            gradientBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{color.getFirstColor(), color.getSecondColor()});
            itemView.setBackground(gradientBackground);
            updateCheck();
        }

        /**
         * Same check rule as the solid swatches: equality with the selected tab's property, and
         * for fill an enabled fill as well.
         */
        public void updateCheck() {
            boolean checked = false;
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                if (selectedTab == fillTab) {
                    if (color.equals(textSticker.getFillColor()) && textSticker.isFillEnabled()) {
                        checked = true;
                    }
                } else if (selectedTab == borderTab) {
                    checked = color.equals(textSticker.getBorderColor());
                } else if (selectedTab == shadowTab) {
                    checked = color.equals(textSticker.getShadowColor());
                } else if (selectedTab == backgroundTab) {
                    checked = color.equals(textSticker.getBackgroundColor());
                }
            }
            checkIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                StickerEditAction action = new StickerEditAction(textSticker);
                action.saveBefore();
                if (selectedTab == fillTab) {
                    if (color.equals(textSticker.getFillColor())) {
                        return;
                    }
                    sizeSeekBar.setEnabled(true);
                    if (textSticker.getFillProgress() == 0) {
                        textSticker.setFillProgress(100);
                        sizeSeekBar.setProgress(100);
                    }
                    textSticker.setFillColor(color).refresh();
                } else if (selectedTab == shadowTab) {
                    if (color.equals(textSticker.getShadowColor())) {
                        return;
                    }
                    sizeSeekBar.setEnabled(true);
                    if (textSticker.getShadowProgress() == 0) {
                        textSticker.setShadowProgress(50);
                        sizeSeekBar.setProgress(50);
                    }
                    textSticker.setShadowColor(color);
                }
                stickerView.invalidate();
                action.saveAfter();
                EditHistory.getInstance().addAction(action);
                if (selectedTab == fillTab || selectedTab == shadowTab) {
                    colorAdapter.refreshCheck();
                    gradientAdapter.refreshCheck();
                } else {
                    colorAdapter.refreshCheck();
                }
            }
        }
    }

    /**
     * The entry at position 0 of the color list, holding the all-zero pair. Picking it zeroes the
     * selected property's progress and disables the seek bar.
     */
    private class NoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private GradientPair color;
        private ImageView icon;
        private FrameLayout frame;
        private GradientDrawable normalBackground;
        private GradientDrawable selectedBorder;

        public NoneViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.none_frame);
            icon = itemView.findViewById(R.id.none_icon);
            itemView.setOnClickListener(this);
            // Both drawables use 5 dp rounded corners: a filled background that is always shown,
            // and a 2 dp stroke in R.color.select_stroke used only as the checked state.
            normalBackground = new GradientDrawable();
            normalBackground.setCornerRadius(DimenUtils.dp2px(activity, 5f));
            normalBackground.setColor(-12895429);
            selectedBorder = new GradientDrawable();
            selectedBorder.setCornerRadius(DimenUtils.dp2px(activity, 5f));
            selectedBorder.setStroke(DimenUtils.dp2px(activity, 2f),
                    ContextCompat.getColor(activity, R.color.select_stroke));
        }

        public void bind(GradientPair color) {
            this.color = color;
            frame.setBackground(normalBackground);
            updateCheck(getAdapterPosition());
        }

        public void updateCheck(int adapterPosition) {
            boolean checked = false;
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                if (selectedTab == fillTab) {
                    if (color.equals(textSticker.getFillColor()) && textSticker.isFillEnabled()) {
                        checked = true;
                    }
                } else if (selectedTab == borderTab) {
                    checked = color.equals(textSticker.getBorderColor());
                } else if (selectedTab == shadowTab) {
                    checked = color.equals(textSticker.getShadowColor());
                } else if (selectedTab == backgroundTab) {
                    checked = color.equals(textSticker.getBackgroundColor());
                }
            }
            // The checked state is drawn as the stroke in the frame's foreground rather than as an
            // icon.
            frame.setForeground(checked ? selectedBorder : null);
        }

        @Override
        public void onClick(View v) {
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                StickerEditAction action = new StickerEditAction(textSticker);
                action.saveBefore();
                // Each branch sets the seek bar to 0 and disables it, zeroes that property's
                // progress and stores the all-zero color, the same state updateUi reproduces when
                // it sees that color.
                if (selectedTab == fillTab) {
                    if (color.equals(textSticker.getFillColor())) {
                        return;
                    }
                    sizeSeekBar.setProgress(0);
                    sizeSeekBar.setEnabled(false);
                    textSticker.setFillProgress(0);
                    textSticker.setFillColor(color).refresh();
                } else if (selectedTab == borderTab) {
                    if (color.equals(textSticker.getBorderColor())) {
                        return;
                    }
                    sizeSeekBar.setProgress(0);
                    sizeSeekBar.setEnabled(false);
                    textSticker.setBorderProgress(0);
                    textSticker.setBorderColor(color);
                } else if (selectedTab == shadowTab) {
                    if (color.equals(textSticker.getShadowColor())) {
                        return;
                    }
                    sizeSeekBar.setProgress(0);
                    sizeSeekBar.setEnabled(false);
                    textSticker.setShadowProgress(0);
                    textSticker.setShadowColor(color);
                } else if (selectedTab == backgroundTab) {
                    if (color.equals(textSticker.getBackgroundColor())) {
                        return;
                    }
                    sizeSeekBar.setProgress(0);
                    sizeSeekBar.setEnabled(false);
                    textSticker.setBackgroundProgress(0);
                    textSticker.setBackgroundColor(color);
                }
                stickerView.invalidate();
                action.saveAfter();
                EditHistory.getInstance().addAction(action);
                // As in the other holders, gradient checks are refreshed only for fill and shadow.
                if (selectedTab == fillTab || selectedTab == shadowTab) {
                    colorAdapter.refreshCheck();
                    gradientAdapter.refreshCheck();
                } else {
                    colorAdapter.refreshCheck();
                }
            }
        }
    }

    /**
     * Holds the gradient pairs copied from ColorLibrary at construction; the list is not changed
     * afterwards.
     */
    private class GradientAdapter extends RecyclerView.Adapter<GradientViewHolder> {
        private List<GradientPair> gradients = new ArrayList<>();

        public GradientAdapter() {
            gradients.addAll(ColorLibrary.getInstance(activity).getPairs(ColorType.GRADIENT_COLOR));
        }

        // rebinds only the check state through the "check" payload
        private void refreshCheck() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return gradients.size();
        }

        /**
         * indexOf relies on GradientPair.equals and returns -1 when the pair is absent, which
         * updateUi clamps to 0.
         */
        public int positionOf(GradientPair color) {
            return gradients.indexOf(color);
        }

        @Override
        public void onBindViewHolder(GradientViewHolder holder, int position) {
            holder.bind(gradients.get(position));
        }

        @Override
        public void onBindViewHolder(GradientViewHolder holder, int position, List<Object> payloads) {
            // Empty payloads mean a full bind, and the super call routes to the two-argument
            // onBindViewHolder. The "check" payload runs only updateCheck and keeps the existing
            // drawable.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateCheck();
            }
        }

        @Override
        public GradientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GradientViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_gradient, parent, false));
        }
    }

    /**
     * Solid colors from ColorLibrary, with the none entry inserted at position 0. View type 0
     * marks that entry and 1 marks every swatch, and both bind methods cast holders by that same
     * type.
     */
    private class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GradientPair> colors = new ArrayList<>();

        public ColorAdapter() {
            colors.addAll(ColorLibrary.getInstance(activity).getPairs(ColorType.COLOR));
            // position 0 is the empty entry that clears the color
            colors.add(0, new GradientPair(0, 0));
        }

        // rebinds only the check state through the "check" payload
        private void refreshCheck() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 gets type 0, matching the entry inserted at index 0 in the
            // constructor.
            return position == 0 ? 0 : 1;
        }

        /**
         * Returns 0 for the all-zero pair, since it sits at index 0, and -1 for colors not in this
         * list.
         */
        public int positionOf(GradientPair color) {
            return colors.indexOf(color);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ((NoneViewHolder) holder).bind(colors.get(position));
            } else {
                ((ColorViewHolder) holder).bind(colors.get(position));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Full binds go through super to the two-argument method; payload binds only refresh
            // the check state of whichever holder type is at the position.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);

            } else {
                if (getItemViewType(position) == 0) {
                    ((NoneViewHolder) holder).updateCheck(position);
                } else {
                    ((ColorViewHolder) holder).updateCheck(position);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 gets the item_none layout. Solid swatches reuse item_gradient, which supplies
            // the check_icon view ColorViewHolder looks up.
            if (viewType == 0) {
                return new NoneViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_none, parent, false));
            }
            return new ColorViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_gradient, parent, false));
        }
    }
}
