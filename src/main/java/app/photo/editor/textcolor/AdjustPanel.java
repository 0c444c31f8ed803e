/*
 * Builds and drives a panel that edits the text sticker currently selected in a StickerView:
 * typeface style, alignment, underline, stroke and shadow toggles, plus size, spacing, stroke
 * width and opacity sliders. bindViews inflates the layout, caches its buttons, sliders and
 * labels, wires them to this class and tints the icons, and refreshState then copies the current
 * sticker's values into button selection, slider positions and labels. A button click builds a
 * Runnable and hands it to applyEdit, which runs it, redraws the StickerView and, when
 * recordHistory is true, brackets it with a StickerEditAction before/after snapshot added to
 * EditHistory. Slider drags share the same pendingEdit field: the snapshot opens on touch start
 * and is recorded on touch stop, while every progress change is applied to the sticker live.
 */
package app.photo.editor.textcolor;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.photo.editor.edit.history.EditHistory;
import app.photo.editor.edit.history.StickerEditAction;

import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.lb.library.ColorUtil;

public class AdjustPanel extends BasePanel2 implements View.OnClickListener {

    /**
     * Asked for its current text sticker on every event instead of caching one, so the panel
     * follows selection changes, and invalidated after each edit so the canvas redraws.
     */
    private StickerView stickerView;
    /**
     * Fixed at construction; when false, edits are applied directly and nothing reaches
     * EditHistory.
     */
    private boolean recordHistory;

    /**
     * These four buttons behave as a radio group: refreshState selects one per known style value,
     * and onClick ignores a tap on the one already selected.
     */
    private ImageView styleNormal;
    private ImageView styleBold;
    private ImageView styleShadow;
    private ImageView styleItalic;
    /**
     * Radio group for ALIGN_NORMAL, ALIGN_CENTER and ALIGN_OPPOSITE; those follow paragraph
     * direction, so the left and right names match the result only for left-to-right text.
     */
    private ImageView alignLeft;
    private ImageView alignCenter;
    private ImageView alignRight;
    /**
     * Independent toggles, except that clearEffectsButton shows as selected only while stroke and
     * shadow are both off.
     */
    private ImageView underlineButton;
    private ImageView clearEffectsButton;
    private ImageView strokeButton;
    private ImageView shadowButton;

    /**
     * Each drag becomes one undo step, and the raw progress integer is written straight into the
     * sticker with no scaling.
     */
    private SeekBar sizeSeekBar;
    private SeekBar spacingSeekBar;
    private SeekBar strokeSeekBar;
    private SeekBar opacitySeekBar;

    /**
     * Each label shows the same integer as its slider, both on refresh and while dragging.
     */
    private TextView sizeLabel;
    private TextView spacingLabel;
    private TextView strokeLabel;
    private TextView opacityLabel;

    /**
     * Snapshot in progress, non-null only between saveBefore and the addAction that records it;
     * shared by all four sliders and applyEdit.
     */
    private StickerEditAction pendingEdit;

    /**
     * bindViews must run before refreshState, since refreshState writes to the views that
     * bindViews assigns.
     */
    public AdjustPanel(AppCompatActivity activity, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        bindViews();
        refreshState();
    }

    /**
     * Returns early when no sticker is selected, leaving every button, slider and label as it was.
     */
    private void refreshState() {
        if (stickerView.getCurrentTextSticker() == null) return;

        TextSticker sticker = stickerView.getCurrentTextSticker();

        // Set style selection state
        int style = sticker.getTypefaceStyle();
        // Mapping used here and in onClick: 0 selects styleNormal, 1 styleBold, 3 styleShadow, 2
        // styleItalic; for example style 3 clears the other three and selects styleShadow. Any
        // other value leaves all four unchanged.
        if (style == 0) {
            styleNormal.setSelected(true);
            styleBold.setSelected(false);
            styleShadow.setSelected(false);
            styleItalic.setSelected(false);
        } else if (style == 1) {
            styleNormal.setSelected(false);
            styleBold.setSelected(true);
            styleShadow.setSelected(false);
            styleItalic.setSelected(false);
        } else if (style == 3) {
            styleNormal.setSelected(false);
            styleBold.setSelected(false);
            styleShadow.setSelected(true);
            styleItalic.setSelected(false);
        } else if (style == 2) {
            styleNormal.setSelected(false);
            styleBold.setSelected(false);
            styleShadow.setSelected(false);
            styleItalic.setSelected(true);
        }

        // Set alignment selection state
        Layout.Alignment alignment = sticker.getAlignment();
        // An alignment outside these three cases leaves the alignment buttons unchanged.
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            alignLeft.setSelected(true);
            alignCenter.setSelected(false);
            alignRight.setSelected(false);
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            alignLeft.setSelected(false);
            alignCenter.setSelected(true);
            alignRight.setSelected(false);
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            alignLeft.setSelected(false);
            alignCenter.setSelected(false);
            alignRight.setSelected(true);
        }

        // Set underline selection state
        underlineButton.setSelected(sticker.isUnderline());

        // Set clear effects selection state
        // Selected when neither stroke nor shadow is enabled
        clearEffectsButton.setSelected(!sticker.isStrokeEnabled() && !sticker.isShadowEnabled());

        // Set stroke selection state
        strokeButton.setSelected(sticker.isStrokeEnabled());

        // Set shadow selection state
        shadowButton.setSelected(sticker.isShadowEnabled());

        // Initialize seekbar values and labels
        sizeSeekBar.setProgress(sticker.getTextSize());
        // Concatenating with "" turns the int into its decimal text, so a size of 24 shows as
        // "24".
        sizeLabel.setText("" + sticker.getTextSize());

        spacingSeekBar.setProgress(sticker.getSpacing());
        spacingLabel.setText("" + sticker.getSpacing());

        strokeSeekBar.setProgress(sticker.getStrokeWidth());
        strokeLabel.setText("" + sticker.getStrokeWidth());

        opacitySeekBar.setProgress(sticker.getOpacity());
        opacityLabel.setText("" + sticker.getOpacity());
    }

    /**
     * Every ID below must exist in panel_text_adjust with the cast type, or construction fails on
     * a failed cast or on a listener call on null.
     */
    private void bindViews() {
        // Inflated with a null parent, so layout attributes on the layout's root element are not
        // applied until BasePanel2 attaches contentView.
        contentView = activity.getLayoutInflater().inflate(LayoutIds.panel_text_adjust, null);

        // Style buttons
        styleNormal = (ImageView) contentView.findViewById(ResourceIds.style_normal);
        // Registering this class as the listener routes each of these clicks through onClick,
        // which tells the buttons apart by view ID.
        styleBold = (ImageView) contentView.findViewById(ResourceIds.style_bold);
        styleShadow = (ImageView) contentView.findViewById(ResourceIds.style_shadow);
        styleItalic = (ImageView) contentView.findViewById(ResourceIds.style_italic);
        styleNormal.setOnClickListener(this);
        styleBold.setOnClickListener(this);
        styleShadow.setOnClickListener(this);
        styleItalic.setOnClickListener(this);

        // Alignment buttons
        alignLeft = (ImageView) contentView.findViewById(ResourceIds.align_left);
        alignCenter = (ImageView) contentView.findViewById(ResourceIds.align_center);
        alignRight = (ImageView) contentView.findViewById(ResourceIds.align_right);
        alignLeft.setOnClickListener(this);
        alignCenter.setOnClickListener(this);
        alignRight.setOnClickListener(this);

        // Style options
        underlineButton = (ImageView) contentView.findViewById(ResourceIds.underline);
        clearEffectsButton = (ImageView) contentView.findViewById(ResourceIds.clear_effects);
        strokeButton = (ImageView) contentView.findViewById(ResourceIds.stroke);
        shadowButton = (ImageView) contentView.findViewById(ResourceIds.shadow);
        underlineButton.setOnClickListener(this);
        clearEffectsButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);

        // SeekBars
        sizeSeekBar = (SeekBar) contentView.findViewById(ResourceIds.size_seek_bar);
        spacingSeekBar = (SeekBar) contentView.findViewById(ResourceIds.spacing_seek_bar);
        strokeSeekBar = (SeekBar) contentView.findViewById(ResourceIds.stroke_seek_bar);
        opacitySeekBar = (SeekBar) contentView.findViewById(ResourceIds.opacity_seek_bar);

        // Labels
        sizeLabel = (TextView) contentView.findViewById(ResourceIds.size_label);
        spacingLabel = (TextView) contentView.findViewById(ResourceIds.spacing_label);
        strokeLabel = (TextView) contentView.findViewById(ResourceIds.stroke_label);
        opacityLabel = (TextView) contentView.findViewById(ResourceIds.opacity_label);

        // SeekBar listeners
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The snapshot is taken before the first progress change of the drag, so undo
                // restores the value from before the drag rather than an intermediate one.
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    pendingEdit = new StickerEditAction(stickerView.getCurrentTextSticker());
                    pendingEdit.saveBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Requiring a non-null pendingEdit means a drag that began with no sticker or with
                // recording off records nothing; clearing it afterwards keeps the next edit from
                // reusing this snapshot.
                if (recordHistory && stickerView.getCurrentTextSticker() != null && pendingEdit != null) {
                    pendingEdit.saveAfter();
                    EditHistory.getInstance().addAction(pendingEdit);
                    pendingEdit = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    // refresh is called on the value setTextSize returns, and the invalidate then
                    // redraws the StickerView.
                    stickerView.getCurrentTextSticker().setTextSize(progress).refresh();
                    stickerView.invalidate();
                }
                // The label follows the slider even when no sticker is selected.
                sizeLabel.setText("" + progress);
            }
        });

        spacingSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Same snapshot opening as the size slider, and it writes to the same shared
                // pendingEdit field.
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    pendingEdit = new StickerEditAction(stickerView.getCurrentTextSticker());
                    pendingEdit.saveBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Records the spacing drag as a single EditHistory entry, under the same
                // conditions as the size slider.
                if (recordHistory && stickerView.getCurrentTextSticker() != null && pendingEdit != null) {
                    pendingEdit.saveAfter();
                    EditHistory.getInstance().addAction(pendingEdit);
                    pendingEdit = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    // Unlike the size, stroke and opacity sliders, this one does not call
                    // refresh after setting the value.
                    stickerView.getCurrentTextSticker().setSpacing(progress);
                    stickerView.invalidate();
                }
                // Shows the raw progress value, as with the other sliders.
                spacingLabel.setText("" + progress);
            }
        });

        strokeSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Opens the stroke drag's snapshot in the shared pendingEdit field.
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    pendingEdit = new StickerEditAction(stickerView.getCurrentTextSticker());
                    pendingEdit.saveBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Records the stroke-width drag under the same conditions as the other sliders.
                if (recordHistory && stickerView.getCurrentTextSticker() != null && pendingEdit != null) {
                    pendingEdit.saveAfter();
                    EditHistory.getInstance().addAction(pendingEdit);
                    pendingEdit = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    // The width is written whether or not stroke is enabled; strokeButton's state
                    // is not changed here.
                    stickerView.getCurrentTextSticker().setStrokeWidth(progress).refresh();
                    stickerView.invalidate();
                }
                strokeLabel.setText("" + progress);
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Opens the opacity drag's snapshot in the shared pendingEdit field.
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    pendingEdit = new StickerEditAction(stickerView.getCurrentTextSticker());
                    pendingEdit.saveBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Records the opacity drag under the same conditions as the other sliders.
                if (recordHistory && stickerView.getCurrentTextSticker() != null && pendingEdit != null) {
                    pendingEdit.saveAfter();
                    EditHistory.getInstance().addAction(pendingEdit);
                    pendingEdit = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    // The raw progress value goes to setOpacity, with the same refresh and redraw
                    // as size and stroke.
                    stickerView.getCurrentTextSticker().setOpacity(progress).refresh();
                    stickerView.invalidate();
                }
                opacityLabel.setText("" + progress);
            }
        });

        // Tint ImageViews
        ColorStateList colorStateList = ColorUtil.createColorStateList(
                Color.WHITE,
                ContextCompat.getColor(activity, ColorIds.theme_color)
        );
        // One list, built from white and the theme colour, is applied to all eleven buttons, so
        // they share a single tint scheme.
        ImageViewCompat.setImageTintList(styleNormal, colorStateList);
        ImageViewCompat.setImageTintList(styleBold, colorStateList);
        ImageViewCompat.setImageTintList(styleShadow, colorStateList);
        ImageViewCompat.setImageTintList(styleItalic, colorStateList);
        ImageViewCompat.setImageTintList(alignLeft, colorStateList);
        ImageViewCompat.setImageTintList(alignCenter, colorStateList);
        ImageViewCompat.setImageTintList(alignRight, colorStateList);
        ImageViewCompat.setImageTintList(underlineButton, colorStateList);
        ImageViewCompat.setImageTintList(clearEffectsButton, colorStateList);
        ImageViewCompat.setImageTintList(strokeButton, colorStateList);
        ImageViewCompat.setImageTintList(shadowButton, colorStateList);
    }

    /**
     * Only forwards to BasePanel2.
     */
    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    /**
     * Only forwards to BasePanel2.
     */
    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Returns the view that bindViews inflated and stored in contentView.
     */
    @Override
    public View getContentView() {
        return super.getContentView();
    }

    /**
     * Lets a caller re-sync the buttons, sliders and labels after the selected sticker or its
     * values change outside this panel.
     */
    @Override
    public void refresh() {
        refreshState();
    }

    @Override
    public void onClick(View view) {
        // With no selected sticker a click does nothing, so applyEdit is never reached with a null
        // sticker from here.
        if (stickerView.getCurrentTextSticker() == null) {
            return;
        }

        TextSticker sticker = stickerView.getCurrentTextSticker();
        // Stays null for an unrecognised view ID, so such a click neither edits the sticker nor
        // adds history.
        Runnable editAction = null;

        if (view.getId() == ResourceIds.style_normal) {
            // Normal style
            if (styleNormal.isSelected()) return;
            // Each Runnable captures the sticker that was current at click time, not whatever is
            // selected when it runs.
            editAction = new Runnable() {
                @Override
                public void run() {
                    sticker.setTypefaceStyle(0).refresh();
                }
            };
        } else if (view.getId() == ResourceIds.style_bold) {
            // Bold style
            if (styleBold.isSelected()) return;
            editAction = new Runnable() {
                @Override
                public void run() {
                    sticker.setTypefaceStyle(1).refresh();
                }
            };
        } else if (view.getId() == ResourceIds.style_shadow) {
            // Uses style value 3 for this button, matching the mapping in refreshState.
            if (styleShadow.isSelected()) return;
            editAction = new Runnable() {
                @Override
                public void run() {
                    sticker.setTypefaceStyle(3).refresh();
                }
            };
        } else if (view.getId() == ResourceIds.style_italic) {
            // Italic style
            if (styleItalic.isSelected()) return;
            // Uses style value 2 for the italic button, matching refreshState.
            editAction = new Runnable() {
                @Override
                public void run() {
                    sticker.setTypefaceStyle(2).refresh();
                }
            };
        } else if (view.getId() == ResourceIds.align_left) {
            // Left align
            if (alignLeft.isSelected()) return;
            // Alignment buttons use the same guard, so only a change of alignment builds an edit.
            editAction = new Runnable() {
                @Override
                public void run() {
                    sticker.setAlignment(Layout.Alignment.ALIGN_NORMAL).refresh();
                }
            };
        } else if (view.getId() == ResourceIds.align_center) {
            // Center align
            if (alignCenter.isSelected()) return;
            editAction = new Runnable() {
                @Override
                public void run() {
                    sticker.setAlignment(Layout.Alignment.ALIGN_CENTER).refresh();
                }
            };
        } else if (view.getId() == ResourceIds.align_right) {
            // Right align
            if (alignRight.isSelected()) return;
            editAction = new Runnable() {
                @Override
                public void run() {
                    sticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE).refresh();
                }
            };
        } else if (view.getId() == ResourceIds.underline) {
            // Underline toggle
            editAction = new Runnable() {
                @Override
                public void run() {
                    sticker.setUnderline(!sticker.isUnderline());
                }
            };
        } else if (view.getId() == ResourceIds.clear_effects) {
            // Clear effects
            editAction = new Runnable() {
                // Has no selected-state guard, so a click while stroke and shadow are both off
                // still passes through applyEdit.
                @Override
                public void run() {
                    sticker.setStrokeEnabled(false);
                    sticker.setShadowEnabled(false);
                }
            };
        } else if (view.getId() == ResourceIds.stroke) {
            // Stroke toggle
            editAction = new Runnable() {
                @Override
                public void run() {
                    // Toggling stroke leaves shadow as it is; refreshState afterwards recomputes
                    // clearEffectsButton from both flags.
                    sticker.setStrokeEnabled(!sticker.isStrokeEnabled());
                }
            };
        } else if (view.getId() == ResourceIds.shadow) {
            // Shadow toggle
            editAction = new Runnable() {
                @Override
                public void run() {
                    sticker.setShadowEnabled(!sticker.isShadowEnabled());
                }
            };
        }

        // Every recognised button funnels into applyEdit, so redrawing, history and panel refresh
        // happen in one place.
        if (editAction != null) {
            applyEdit(sticker, editAction);
        }
    }

    /**
     * Runs an edit on the sticker, recording it in EditHistory when recordHistory is true,
     * then refreshes the panel state.
     *
     * @param textSticker The sticker to edit
     * @param editAction Runnable that performs the edit
     */
    public void applyEdit(TextSticker textSticker, Runnable editAction) {
        // Without history, the edit still gets the same redraw and panel refresh as the recorded
        // path.
        if (!recordHistory) {
            // Just execute without history
            editAction.run();
            stickerView.invalidate();
            refreshState();
            return;
        }

        // Create and start edit action
        pendingEdit = new StickerEditAction(textSticker);
        // The before snapshot must be taken before run, or it would capture the already edited
        // values and undo would change nothing.
        pendingEdit.saveBefore();

        // Execute the edit
        editAction.run();
        stickerView.invalidate();

        // Finish and record the edit
        pendingEdit.saveAfter();
        EditHistory.getInstance().addAction(pendingEdit);
        pendingEdit = null;
        // Refreshed last so the buttons show the new state; after a bold click, for example,
        // styleBold is selected and a second bold click returns early in onClick.
        refreshState();
    }
}
