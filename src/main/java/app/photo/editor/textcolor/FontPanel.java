/*
 * Shows a panel for picking a text template or a font for the text sticker currently selected in
 * the StickerView. initViews builds a horizontal template list and a three-column font grid whose
 * items can be dragged to reorder them. loadData then fills both lists on a background thread and
 * notifies the adapters on the UI thread. Taps change the current sticker through runWithHistory,
 * which adds an undo step only when recordHistory is set. Highlights are refreshed with a "check"
 * payload that rebinds only selection state. While attached, the panel listens on EventBus so a
 * FontLoadedEvent reloads the lists.
 */
package app.photo.editor.textcolor;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.prisario.photoeditor.view.recycler.drag.DragCallback;
import com.prisario.photoeditor.view.recycler.drag.DragListener;
import com.prisario.photoeditor.view.recycler.drag.DragViewHolder;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextConfigs;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.lb.library.DimenUtils;
import com.lb.library.thread.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.config.event.FontLoadedEvent;
import app.photo.editor.data.font.FontStore;
import app.photo.editor.edit.history.EditHistory;
import app.photo.editor.edit.history.StickerEditAction;
import app.config.online.OnlineConfig;
import photoeditor.ui.panel.StickerPanel;

import java.util.Collections;
import java.util.List;

public class FontPanel extends BasePanel2 implements View.OnClickListener {
    private StickerPanel host;
    StickerView stickerView;
    /**
     * Fixed at construction; when false, template and font changes are applied without adding
     * anything to EditHistory.
     */
    private boolean recordHistory;

    private RecyclerView templateRecycler;
    /**
     * Null until the loadData background task assigns it; TemplateAdapter.getItemCount reports 0
     * until then.
     */
    private List<TextConfig> templates;
    private TemplateAdapter templateAdapter;

    RecyclerView fontRecycler;
    /**
     * Null until loaded, replaced by FontSelectTask, and reordered in place by dragging; the
     * adapter, the drag listener and onItemClear all read this same list.
     */
    List<FontEntity> fonts;
    FontAdapter fontAdapter;

    public FontPanel(AppCompatActivity activity, StickerPanel host, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.host = host;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        initViews();
        // Must run after initViews, because refreshAll uses both adapters that initViews creates.
        refreshAll();
        OnlineConfig.loadFontConfig();
    }

    private void refreshAll() {
        // Sends the "check" payload to both lists so only the selection highlight is rebound, not
        // the thumbnails.
        templateAdapter.refreshChecked();
        fontAdapter.refreshChecked();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.fontPanel, null);
        View ad  = contentView.findViewById(ResourceIds.shopButton) ;
        ad.setOnClickListener(this);
        templateRecycler = contentView.findViewById(ResourceIds.templateList);
        fontRecycler = contentView.findViewById(ResourceIds.fontList);

        // The 4 dp item spacing is converted to pixels for the current screen density.
        templateRecycler.addItemDecoration(new GridSpacingDecoration(DimenUtils.dp2px(activity, 4)));
        templateRecycler.setHasFixedSize(true);
        templateRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        templateRecycler.setAdapter(templateAdapter = new TemplateAdapter());

        fontRecycler.setHasFixedSize(true);
        fontRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        fontRecycler.setAdapter(fontAdapter = new FontAdapter());

        // Dragging moves an item by repeated neighbour swaps, which shifts the items in between by
        // one. For example, source 1 and target 4 swap (1,2), (2,3) and (3,4), so the dragged font
        // ends at index 4 and the old items 2 to 4 move to 1 to 3. The new order is saved in
        // FontHolder.onItemClear.
        ItemTouchHelper helper = new ItemTouchHelper(new DragCallback(new DragListener() {
            @Override
            public boolean onItemMove(int source, int target) {
                if (source < target) {
                    for (int i = source; i < target; i++) {
                        Collections.swap(fonts, i, i + 1);
                    }
                } else {
                    for (int i = source; i > target; i--) {
                        Collections.swap(fonts, i, i - 1);
                    }
                }
                return true;
            }

            @Override
            public boolean canDrag(int position) {
                // Every font position may be dragged.
                return true;
            }
        }));
        helper.attachToRecyclerView(fontRecycler);
        // Called last, because the UI runnable in loadData notifies both adapters and they must
        // already be assigned.
        loadData();
    }

    private void loadData() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both fields are written on the background thread; the adapters only see the new
                // lists once the posted UI runnable notifies them.
                templates = TextConfigs.loadConfigs(activity);
                fonts = FontStore.getInstance().getFonts();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        templateAdapter.notifyDataSetChanged();
                        fontAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no text sticker is current. Otherwise it sets and re-renders the font,
     * redraws the view and moves the font highlight. Callers run it inside runWithHistory so the
     * change can be undone.
     */
    final void applyFont(FontEntity font) {
        TextSticker sticker = stickerView.getCurrentTextSticker();
        if (sticker != null) {
            sticker.setFont(font).refresh();
            stickerView.invalidate();
            fontAdapter.refreshChecked();
        }
    }

    // Wraps the change in an undo step when history recording is enabled.
    public void runWithHistory(TextSticker sticker, Runnable runnable) {
        if (!recordHistory) {
            runnable.run();
            stickerView.invalidate();
        } else {
            // The order matters. saveBefore runs before the change and saveAfter runs after it and
            // after the redraw, so the action holds both states of the sticker before it is added
            // to the history.
            StickerEditAction editAction = new StickerEditAction(sticker);
            editAction.saveBefore();
            runnable.run();
            stickerView.invalidate();
            editAction.saveAfter();
            EditHistory.getInstance().addAction(editAction);
        }
    }

    public void selectFont(FontEntity font) {
        // The font list is reloaded off the UI thread; FontSelectTask then applies the given font
        // to the current sticker and scrolls the grid to it.
        BackgroundExecutor.getExecutor().execute(new FontSelectTask(this, font));
    }



    private class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextConfig templateConfig;
        private ImageView thumbView;

        public TemplateHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.templateThumb);
            itemView.setOnClickListener(this);
        }

        public void bindTemplate(int position) {
            // Keeps the bound template so the later selection check and click use this row's
            // config.
            this.templateConfig = templates.get(position);
            ImageLoader.loadImage(activity, templateConfig.getPreviewIcon(), thumbView);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            TextSticker sticker = stickerView.getCurrentTextSticker();
            // A template counts as selected when it equals the current sticker's text config; a
            // sticker with no config highlights nothing.
            boolean selected = sticker != null && sticker.getTextConfig() != null && templateConfig.equals(sticker.getTextConfig());
            ((FrameLayout) itemView).setForeground(selected ? ContextCompat.getDrawable(activity, DrawableIds.templateSelected) : null);
        }

        @Override
        public void onClick(View v) {
            final TextSticker sticker = stickerView.getCurrentTextSticker();
            // Without a current text sticker the tap is ignored.
            if (sticker == null) {
                return;
            }
            runWithHistory(sticker, new Runnable() {
                @Override
                public void run() {
                    sticker.setTextConfig(templateConfig);
                    stickerView.invalidate();
                }
            });
            // A template can change the sticker's font, so both lists are refreshed and the grid
            // is scrolled to the sticker's font as it is after the template was applied.
            templateAdapter.refreshChecked();
            fontAdapter.refreshChecked();
            fontRecycler.scrollToPosition(fonts.indexOf(sticker.getFont()));
            host.dismissSubPanels();
        }
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {

        private void refreshChecked() {
            // Any non-empty payload sends the rebind to updateSelection through the three-argument
            // onBindViewHolder.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return templates == null ? 0 : templates.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateHolder holder, int position) {
            holder.bindTemplate(position);
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                // Without a payload the super call leads to the full two-argument bind, which also
                // reloads the thumbnail.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @NonNull
        @Override
        public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TemplateHolder(LayoutInflater.from(activity).inflate(LayoutIds.templateItem, parent, false));
        }
    }

    private class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragViewHolder {

        private FontEntity fontEntity;

        private FrameLayout container;
        private ImageView thumbView;

        public FontHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResourceIds.fontContainer);
            thumbView = itemView.findViewById(ResourceIds.fontThumb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // While held during a drag, the item grows to 110% around its centre and fades to 80%
            // opacity over 200 ms. setFillAfter keeps that look until onItemClear clears it.
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1.0f, 1.1f,
                    1.0f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200);
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);
        }

        @Override
        public void onItemClear() {
            itemView.clearAnimation();
            // Once a drag ends, each font's sort value becomes its current index and the whole
            // list is saved, so the dragged order is stored.
            for (int i = 0; i < fonts.size(); i++) {
                fonts.get(i).setSort(i);
            }
            FontStore.getInstance().saveFonts(fonts);
        }

        public void bindFont(int position) {
            fontEntity = fonts.get(position);
            ImageLoader.loadImage(activity,
                    fontEntity.getLanguage().equals("Local") ? fontEntity.getThumbPath() : fontEntity.getUnzipPath().concat("/preview"),
                    thumbView);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            TextSticker sticker = stickerView.getCurrentTextSticker();
            // A font is highlighted only when it equals the current sticker's font.
            boolean selected = sticker != null && fontEntity.equals(sticker.getFont());
            container.setForeground(selected ? fontAdapter.selectedDrawable : null);
            // With SRC_IN the thumbnail keeps its shape but takes a single colour: white when
            // selected, the theme tint otherwise.
            thumbView.setColorFilter(selected ? 0xffffffff : ContextCompat.getColor(activity, ColorIds.fontThumbTint), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onClick(View v) {
            final TextSticker sticker = stickerView.getCurrentTextSticker();
            if (sticker == null) {
                return;
            }
            // Tapping the font the sticker already uses returns early, so no undo step is recorded
            // for a change that did nothing.
            if (fontEntity.equals(sticker.getFont())) {
                return;
            }
            runWithHistory(sticker, new Runnable() {
                @Override
                public void run() {
                    applyFont(fontEntity);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The shop button passes a first argument that depends on the host activity type; for any
        // other activity type nothing is opened.
        if (activity instanceof PhotoEditorActivity) {
            ShopActivity.openFromActivity(activity, 0, 3, false, 35);
        } else if (activity instanceof CollageActivity) {
            ShopActivity.openFromActivity(activity, 1, 3, false, 35);
        } else if (activity instanceof FreestyleActivity) {
            ShopActivity.openFromActivity(activity, 2, 3, false, 35);
        } else if (activity instanceof TemplateActivity) {
            ShopActivity.openFromActivity(activity, 5, 3, false, 35);
        }
    }

    class FontAdapter extends RecyclerView.Adapter<FontHolder> {

        /**
         * Loaded once per adapter and shared by every FontHolder for the selected frame.
         */
        private Drawable selectedDrawable;

        public FontAdapter() {
            selectedDrawable = ContextCompat.getDrawable(activity, DrawableIds.fontSelected);
        }

        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return fonts == null ? 0 : fonts.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FontHolder holder, int position) {
            holder.bindFont(position);
        }

        @Override
        public void onBindViewHolder(@NonNull FontHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @NonNull
        @Override
        public FontHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater.from(activity).inflate(LayoutIds.fontItem, parent, false));
        }
    }

    /**
     * The work is split in three steps. This task reloads fonts in the background,
     * FontSelectUpdater runs on the UI thread, and ScrollToFontTask runs inside runWithHistory.
     * Each step holds the previous one to reach the panel and the font.
     */
    class FontSelectTask implements Runnable {

        final FontPanel panel;
        final FontEntity entity;

        FontSelectTask(FontPanel panel, FontEntity entity) {
            this.panel = panel;
            this.entity = entity;
        }

        @Override
        public void run() {
            // Replaces the panel's list with a fresh one from FontStore; the adapter only learns
            // of it in the UI-thread updater.
            panel.fonts = FontStore.getInstance().getFonts();
            panel.activity.runOnUiThread(new FontSelectUpdater(this));
        }

        class FontSelectUpdater implements Runnable {

            final FontSelectTask task;

            FontSelectUpdater(FontSelectTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // The grid is notified of the new list before the font is applied, so the
                // highlight and index lookups use the reloaded list.
                task.panel.fontAdapter.notifyDataSetChanged();
                TextSticker sticker = task.panel.stickerView.getCurrentTextSticker();
                // Nothing is applied or recorded when there is no current text sticker or no font
                // was passed.
                if (sticker != null && task.entity != null) {
                    task.panel.runWithHistory(sticker, new ScrollToFontTask(this));
                }
            }

            class ScrollToFontTask implements Runnable {

                final FontSelectUpdater updater;

                ScrollToFontTask(FontSelectUpdater updater) {
                    this.updater = updater;
                }

                @Override
                public void run() {
                    final FontSelectTask task = updater.task;
                    // applyFont runs inside the history wrapper, so the font change becomes one
                    // undo step.
                    task.panel.applyFont(task.entity);
                    // The scroll target is the font's index in the freshly loaded list.
                    task.panel.fontRecycler.scrollToPosition(task.panel.fonts.indexOf(task.entity));
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Re-checks which template and font match the current sticker and updates only the
        // highlights.
        refreshAll();
    }


    @Override
    public void attach(ViewGroup p) {
        super.attach(p);
        // While attached, a newly downloaded font library (FontLoadedEvent) reloads the fonts.
        EventBus.getDefault().register(this);
    }


    @Override
    public void detach() {
        // Unregistered before the base detach, pairing with the register in attach so events stop
        // arriving once the panel is removed.
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Subscribe
    public void onFontUpdate(FontLoadedEvent event) {
        // A font load event reloads both templates and fonts and renotifies both lists.
        loadData();
    }
}
