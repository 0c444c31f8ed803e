/*
 * Builds a five-column grid of text colour swatches and applies the tapped colour to the sticker
 * view's current text sticker. The panel keeps one selectedColor, read from the current sticker on
 * construction and on each onRefresh. Every swatch compares its own colour with it to show or hide
 * the selection foreground. A tap that changes the colour goes through applyColor, which records
 * an undoable history entry when the animated flag is set. The tap then dismisses the font panel
 * through the StickerPanel listener and refreshes only the swatches' selection state.
 */
package app.photo.editor.textcolor;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.lb.library.DimenUtils;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.photo.editor.edit.history.EditHistory;
import app.photo.editor.edit.history.StickerEditAction;
import photoeditor.ui.panel.StickerPanel;

import java.util.List;

public class TextColorPanel extends BasePanel2 {
    private StickerPanel panelListener;
    private StickerView stickerView;
    /**
     * Decides in applyColor whether a colour change is recorded in EditHistory.
     */
    private boolean animated;

    private ColorAdapter colorAdapter;
    /**
     * The colour currently marked as selected; any swatch whose value equals it shows the selected
     * foreground.
     */
    private int selectedColor;

    private void updateSelection() {
        // With no current text sticker, the previous selection is left unchanged.
        if (stickerView.getCurrentTextSticker() != null) {
            selectedColor = stickerView.getCurrentTextSticker().getTextColor();
            colorAdapter.refreshSelection();
        }
    }

    public TextColorPanel(AppCompatActivity activity, StickerPanel panelListener, StickerView stickerView, boolean animated) {
        super(activity);
        this.panelListener = panelListener;
        this.stickerView = stickerView;
        this.animated = animated;
        // setupRecycler must run first because it creates colorAdapter, which updateSelection
        // uses.
        setupRecycler();
        updateSelection();
    }

    private void setupRecycler() {
        // Inflated without a parent so the view can be added to a container later.
        contentView = activity.getLayoutInflater().inflate(LayoutIds.panelTextColor, null);
        RecyclerView recyclerView = contentView.findViewById(ResourceIds.recyclerView);
        int space = DimenUtils.dp2px(activity, 4.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, true));
        // Five swatches per row, spaced by the 4dp decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        colorAdapter = new ColorAdapter();
        recyclerView.setAdapter(colorAdapter);
    }

    @Override
    public void onCreateContent(ViewGroup viewGroup) {
        super.onCreateContent(viewGroup);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Override
    public void onRefresh() {
        // Re-reads the current sticker's colour, so the highlight follows when another text
        // sticker becomes current.
        updateSelection();
    }

    /**
     * When not animated, the change is applied without a history entry. Otherwise saveBefore
     * must run before the change and saveAfter after the redraw.
     */
    public void applyColor(TextSticker textSticker, Runnable runnable) {
        if (!animated) {
            runnable.run();
            stickerView.invalidate();
        } else {
            // Capture the sticker state around the change so it can be undone
            StickerEditAction action = new StickerEditAction(textSticker);
            action.saveBefore();
            runnable.run();
            stickerView.invalidate();
            action.saveAfter();
            // The action is added only after saveAfter, so the history entry holds both the before
            // and after states.
            EditHistory.getInstance().addAction(action);
        }
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView swatch;
        private int color;
        private final GradientDrawable background;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            swatch = itemView.findViewById(ResourceIds.colorIcon);
            itemView.setOnClickListener(this);
            // One drawable per holder, recoloured on every bind instead of recreated.
            background = new GradientDrawable();
            background.setCornerRadius(DimenUtils.dp2px(activity, 4.0F));
        }

        public void bindColor(int position) {
            int bg;
            // Swatch backgrounds cycle through four colours by position; for example, position 6
            // gives 6 % 4 = 2 and the third colour.
            switch (position % 4) {
                case 0:
                    bg = activity.getResources().getColor(ColorIds.swatchBackgroundFirst);
                    break;
                case 1:
                    bg = activity.getResources().getColor(ColorIds.swatchBackgroundSecond);
                    break;
                case 2:
                    bg = activity.getResources().getColor(ColorIds.swatchBackgroundThird);
                    break;
                case 3:
                    bg = activity.getResources().getColor(ColorIds.swatchBackgroundFourth);
                    break;
                default:
                    bg = Color.WHITE;
                    break;
            }
            background.setColor(bg);
            itemView.setBackground(background);

            // color holds the colour value from colors, compared directly with the sticker's
            // text colour.
            color = colorAdapter.colors[position];
            // icons is indexed with the same position as colors, so it needs at least
            // colors.length entries.
            swatch.setImageResource(colorAdapter.icons[position]);
            updateForeground();
        }

        /**
         * Casts the item root to FrameLayout, whose foreground either draws the selection marker
         * over the swatch or is cleared.
         */
        public void updateForeground() {
            ((FrameLayout) itemView).setForeground(color == selectedColor ? ContextCompat.getDrawable(activity, DrawableIds.swatchSelected) : null);
        }

        @Override
        public void onClick(View v) {
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                // Tapping the colour the sticker already has does nothing: no history entry, no
                // panel dismissal and no refresh.
                if (color != textSticker.getTextColor()) {
                    applyColor(textSticker, new Runnable() {
                        @Override
                        public void run() {
                            textSticker.setTextColor(color).refresh();
                        }
                    });
                    panelListener.dismissFontPanel();
                    // Set from the tapped colour rather than re-read from the sticker; every
                    // swatch then re-checks its foreground.
                    selectedColor = color;
                    colorAdapter.refreshSelection();
                }
            }
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        private final int[] colors;
        private final int[] icons;

        public ColorAdapter() {
            this.colors = RatioUtils.getTextColors();
            this.icons = RatioUtils.getTextColorIcons();
        }

        // Non-empty payload makes the holder update only its selection foreground
        private void refreshSelection() {
            // Marks every position as changed, and the payload routes each rebind to the
            // three-argument onBindViewHolder.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.bindColor(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                // An empty payload list means a full rebind; the base implementation forwards to
                // the two-argument onBindViewHolder, which calls bindColor.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateForeground();
            }
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemTextColor, parent, false));
        }
    }
}
