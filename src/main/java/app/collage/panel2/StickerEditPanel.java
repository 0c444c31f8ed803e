/*
 * Controls sticker editing in the collage screen. A bottom bar offers replace, cutout, adjust and
 * eraser, and an options view holds an opacity slider. The three sub-panels are created lazily.
 * Each show*Panel call hides the options view and bottom bar while its sub-panel is up and
 * restores them when it closes. onBackPressed closes the innermost open layer first, and the
 * slider maps a 0–100 percentage to the sticker's 0–255 alpha.
 */
package app.collage.panel2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.res.ResourceIds;

public class StickerEditPanel implements View.OnClickListener, SeekBarListener {
    private CollageActivity activity;
    private StickerView stickerView;
    private LinearLayout toolbar;
    private View optionsView;
    private View bottomBar;
    private SeekBar opacitySeekBar;
    private TextView opacityText;
    /**
     * The three sub-panels stay null until first opened; the null checks in onBackPressed and
     * updateVisibility depend on that.
     */
    private CollageEraserPanel cutoutPanel;
    private CollagePanelController adjustPanel;
    private StickerAdjustPanel eraserPanel;

    public StickerEditPanel(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.toolbar = (LinearLayout) this.activity.findViewById(ResourceIds.main_toolbar);
        this.optionsView = this.activity.findViewById(ResourceIds.sticker_options_layout);
        this.bottomBar = this.activity.findViewById(ResourceIds.sticker_bottom_bar);
        // swallow touches so they do not reach the views below the bar
        this.bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.opacitySeekBar = (SeekBar) this.optionsView.findViewById(ResourceIds.sticker_alpha_seekbar);
        this.opacitySeekBar.setOnSeekBarChangeListener(this);
        this.opacityText = (TextView) this.optionsView.findViewById(ResourceIds.sticker_alpha_text);
        this.bottomBar.findViewById(ResourceIds.sticker_replace).setOnClickListener(this);
        this.bottomBar.findViewById(ResourceIds.sticker_cutout).setOnClickListener(this);
        this.bottomBar.findViewById(ResourceIds.sticker_adjust).setOnClickListener(this);
        this.bottomBar.findViewById(ResourceIds.sticker_eraser).setOnClickListener(this);
    }

    public boolean isBottomBarVisible() {
        // isShown is true only when the bar and every ancestor are visible.
        return this.bottomBar != null && this.bottomBar.isShown();
    }

    /**
     * Back closes layers in order: cutout, then adjust, then eraser, then the bottom bar. It
     * returns false only when none of them is open, leaving the press to the caller.
     */
    public boolean onBackPressed() {
        if (this.cutoutPanel != null && this.cutoutPanel.isMenuShown()) {
            showCutoutPanel(false);
            return true;
        } else if (this.adjustPanel != null && this.adjustPanel.isPanelShown()) {
            // The adjust panel may consume the press itself, and it is closed only when it
            // declines.
            if (this.adjustPanel.consumeBackPress()) {
                return true;
            }
            showAdjustPanel(false);
            return true;
        } else if (this.eraserPanel == null || !this.eraserPanel.isPanelShown()) {
            if (!isBottomBarVisible()) {
                return false;
            }
            updateVisibility(false);
            return true;
        } else {
            showEraserPanel(false);
            return true;
        }
    }

    /**
     * Shows or hides the sticker controls. On show, the slider is synced to the sticker's alpha
     * and an open adjust or eraser sub-panel is shown again in place of the bar. On hide, open
     * sub-panels are closed and the bar and options view both become GONE.
     */
    public void updateVisibility(boolean visible) {
        // i is the bottom bar's visibility and i2 the options view's; 8 is View.GONE and 0 is
        // View.VISIBLE.
        int i = 8;
        int i2 = 0;
        if (visible) {
            BitmapSticker bitmapSticker = this.stickerView.getCurrentBitmapSticker();
            if (bitmapSticker != null) {
                // Alpha converts to a percentage, for example 128 / 255 × 100 = 50.19, truncated
                // to 50.
                this.opacitySeekBar.setProgress((int) ((((float) bitmapSticker.getAlpha()) / 255.0f) * 100.0f));
            }
            if (this.adjustPanel != null && this.adjustPanel.isPanelShown()) {
                showAdjustPanel(true);
                return;
            } else if (this.eraserPanel == null || !this.eraserPanel.isPanelShown()) {
                i = 0;
            } else {
                showEraserPanel(true);
                return;
            }
        } else {
            if (this.adjustPanel != null && this.adjustPanel.isPanelShown()) {
                showAdjustPanel(false);
            }
            if (this.eraserPanel != null && this.eraserPanel.isPanelShown()) {
                showEraserPanel(false);
            }
        }
        View view = this.optionsView;
        // The options view follows the bottom bar, so both end up visible or both gone.
        if (i != 0) {
            i2 = 8;
        }
        view.setVisibility(i2);
        this.bottomBar.setVisibility(i);
    }

    /**
     * Cutout mode hides the main toolbar as well as the options view and bottom bar, and leaving
     * it brings all three back.
     */
    public void showCutoutPanel(boolean show) {
        int i = 8;
        int i2 = 0;
        LinearLayout linearLayout = this.toolbar;
        if (show) {
            i2 = 8;
        }
        linearLayout.setVisibility(i2);
        View view = this.optionsView;
        if (!show) {
            i = 0;
        }
        view.setVisibility(i);
        this.bottomBar.setVisibility(i);
        if (this.cutoutPanel == null) {
            // Receives this panel so the cutout panel can work with these controls.
            this.cutoutPanel = new CollageEraserPanel(this.activity, this.stickerView, this);
        }
        this.cutoutPanel.setBarsVisible(show);
        // Switches the sticker view into or out of cutout mode in step with the bars.
        this.stickerView.setCutout(show);
    }

    /**
     * Unlike cutout, the main toolbar is left as it is here; only the options view and bottom bar
     * are swapped with the sub-panel.
     */
    public void showAdjustPanel(boolean show) {
        int i = 8;
        if (this.adjustPanel == null) {
            this.adjustPanel = new CollagePanelController(this.activity, this.stickerView);
        }
        View view = this.optionsView;
        if (!show) {
            i = 0;
        }
        view.setVisibility(i);
        this.bottomBar.setVisibility(i);
        this.adjustPanel.setPanelShown(show);
    }

    public void showEraserPanel(boolean show) {
        int i = 8;
        if (this.eraserPanel == null) {
            this.eraserPanel = new StickerAdjustPanel(this.activity, this.stickerView);
        }
        View view = this.optionsView;
        if (!show) {
            i = 0;
        }
        view.setVisibility(i);
        this.bottomBar.setVisibility(i);
        this.eraserPanel.setPanelShown(show);
    }

    @Override
    public void onClick(View v) {
        // Every button does nothing when no bitmap sticker is current.
        BitmapSticker bitmapSticker = this.stickerView.getCurrentBitmapSticker();
        if (bitmapSticker != null) {
            int id = v.getId();
            if (id == ResourceIds.sticker_replace) {
                // Opens the adjust screen on the sticker's image path with request code 97.
                FreestyleUtils.openAdjust(this.activity, bitmapSticker.getPath(), 97);
            } else if (id == ResourceIds.sticker_cutout) {
                showCutoutPanel(true);
            } else if (id == ResourceIds.sticker_adjust) {
                showAdjustPanel(true);
            } else if (id == ResourceIds.sticker_eraser) {
                showEraserPanel(true);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every change, including setProgress from updateVisibility, but only
        // user drags write alpha. Syncing from the sticker therefore never writes back. A drag to
        // 50 sets alpha to 50 × 255 / 100 = 127.5, truncated to 127.
        this.opacityText.setText(String.valueOf(progress));
        if (fromUser && this.stickerView.getCurrentBitmapSticker() != null) {
            // progress is a percentage, the sticker alpha ranges 0..255
            this.stickerView.getCurrentBitmapSticker().setAlpha((int) ((((float) progress) * 255.0f) / 100.0f));
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
