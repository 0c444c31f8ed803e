/*
 * Builds the solid-colour background panel: it inflates its layout, wires six buttons to one click
 * handler and prepares the rounded drawables that mark the chosen button. A click either turns the
 * FitView's colour-picker mode on or off, resets panels through the BackgroundPanelHost, or opens
 * a new sub-panel inside the reveal container. The apply, clear, white and show methods change the
 * FitView background where needed and then call selectButton. selectButton moves the selection
 * stroke to one child of the button row and, for the first child, tints it with the current
 * background colour.
 */
package app.editor.background;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.editor.frame.CanvasFragment;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lb.library.DimenUtils;

public class ColorPanel extends BasePanel2 implements View.OnClickListener {
    private PhotoEditorActivity host;
    private CanvasFragment editor;
    private FitView fitView;
    private BackgroundPanelHost callback;
    private RevealOverlayContainer revealContainer;
    private ViewGroup container;
    private FrameLayout colorPickButton;
    private FrameLayout noFillButton;
    private FrameLayout applyButton;
    private FrameLayout gradientButton;
    private FrameLayout patternButton;
    private FrameLayout textureButton;
    private ImageView pickerIcon;
    private ImageView swatchOne;
    private ImageView swatchTwo;
    private ImageView swatchThree;
    private ImageView swatchFour;
    private ImageView swatchFive;
    /**
     * Dark rounded fill that selectButton puts back on the first child of the row whenever that
     * child is not the selected one.
     */
    private GradientDrawable normalBackground;
    /**
     * Stroke drawable set as the foreground of the selected button; selectButton removes it from
     * every other child, so only one button shows it at a time.
     */
    private GradientDrawable selectionStroke;
    /**
     * White rounded base that selectButton recolours with a colour filter so it matches the
     * current background.
     */
    private GradientDrawable selectedBackground;

    public ColorPanel(PhotoEditorActivity photoEditorActivity, CanvasFragment canvasFragment, FitView fitView, BackgroundPanelHost backgroundPanelHost, RevealOverlayContainer revealOverlayContainer) {
        super(photoEditorActivity);
        this.host = photoEditorActivity;
        this.editor = canvasFragment;
        this.fitView = fitView;
        this.callback = backgroundPanelHost;
        this.revealContainer = revealOverlayContainer;
        initViews();
    }

    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    public void detach() {
        super.detach();
    }

    public void refresh() {
    }

    public void initViews() {
        this.contentView = this.host.getLayoutInflater().inflate(LayoutIds.panel_background_color, null);
        this.container = (ViewGroup) this.contentView.findViewById(ResourceIds.color_button_layout);
        this.colorPickButton = (FrameLayout) this.contentView.findViewById(ResourceIds.color_picker_button);
        this.noFillButton = (FrameLayout) this.contentView.findViewById(ResourceIds.no_fill_button);
        this.applyButton = (FrameLayout) this.contentView.findViewById(ResourceIds.apply_button);
        this.gradientButton = (FrameLayout) this.contentView.findViewById(ResourceIds.gradient_button);
        this.patternButton = (FrameLayout) this.contentView.findViewById(ResourceIds.pattern_button);
        this.textureButton = (FrameLayout) this.contentView.findViewById(ResourceIds.texture_button);
        this.colorPickButton.setOnClickListener(this);
        this.noFillButton.setOnClickListener(this);
        this.applyButton.setOnClickListener(this);
        this.gradientButton.setOnClickListener(this);
        this.patternButton.setOnClickListener(this);
        this.textureButton.setOnClickListener(this);
        this.pickerIcon = (ImageView) this.contentView.findViewById(ResourceIds.color_picker_icon);
        this.swatchOne = (ImageView) this.contentView.findViewById(ResourceIds.swatch_one);
        this.swatchTwo = (ImageView) this.contentView.findViewById(ResourceIds.swatch_two);
        this.swatchThree = (ImageView) this.contentView.findViewById(ResourceIds.swatch_three);
        this.swatchFour = (ImageView) this.contentView.findViewById(ResourceIds.swatch_four);
        this.swatchFive = (ImageView) this.contentView.findViewById(ResourceIds.swatch_five);
        // The 5 dp radius in pixels is shared by all three rounded drawables, so the selected and
        // unselected states have the same corners.
        int dimenPixels = DimenUtils.dp2px(this.host, 5.0F);
        this.normalBackground = new GradientDrawable();
        this.normalBackground.setColor(-12895429);
        this.normalBackground.setCornerRadius(dimenPixels);
        this.selectedBackground = new GradientDrawable();
        this.selectedBackground.setColor(-1);
        this.selectedBackground.setCornerRadius(dimenPixels);
        this.colorPickButton.setBackground(this.normalBackground);
        this.pickerIcon.setImageResource(DrawableIds.ic_color_picker);
        ImageLoader.loadImage(this.host, DrawableIds.swatch_image_one, this.swatchOne, 5);
        ImageLoader.loadImage(this.host, DrawableIds.swatch_image_two, this.swatchTwo, 5);
        ImageLoader.loadImage(this.host, DrawableIds.swatch_image_three, this.swatchThree, 5);
        ImageLoader.loadImage(this.host, DrawableIds.swatch_image_four, this.swatchFour, 5);
        ImageLoader.loadImage(this.host, DrawableIds.swatch_image_five, this.swatchFive, 5);
        this.selectionStroke = new GradientDrawable();
        // The outline is 2 dp wide and uses the selected colour resource, with the same corner
        // radius as the fills below it.
        this.selectionStroke.setStroke(DimenUtils.dp2px(this.host, 2.0F), ContextCompat.getColor(this.host, ColorIds.color_selected));
        this.selectionStroke.setCornerRadius(dimenPixels);
    }

    public void applyColor(int color) {
        // The background is set before selectButton because selecting the picker button reads it
        // back through getBgObject to tint the button.
        this.fitView.setColorBg(color, true);
        selectButton(this.colorPickButton);
    }

    public void clearColor() {
        // Unlike applyColor, this passes false as the second argument to setColorBg.
        this.fitView.setColorBg(-16777216, false);
        selectButton(this.applyButton);
    }

    public void showGradient() {
        selectButton(this.gradientButton);
    }

    public void showPattern() {
        selectButton(this.patternButton);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.color_picker_button) {
            // Only the picker button turns the FitView's colour-picker mode on; every other branch
            // turns it off before acting.
            this.fitView.setColorPickerEnabled(true);
        } else if (id == ResourceIds.no_fill_button) {
            this.fitView.setColorPickerEnabled(false);
            this.callback.resetRecentPanel();
        } else if (id == ResourceIds.apply_button) {
            this.fitView.setColorPickerEnabled(false);
            this.callback.resetPanels();
        } else if (id == ResourceIds.gradient_button) {
            this.fitView.setColorPickerEnabled(false);
            // Each click builds a new sub-panel and shows it in the reveal container; this class
            // keeps no reference to it.
            new ColorBackgroundPanel(this.host, this.fitView, this.callback).show(this.revealContainer);
        } else if (id == ResourceIds.pattern_button) {
            this.fitView.setColorPickerEnabled(false);
            new GradientBackgroundPanel(this.host, this.fitView, this.callback).show(this.revealContainer);
        } else if (id == ResourceIds.texture_button) {
            this.fitView.setColorPickerEnabled(false);
            new ShaderBackgroundPanel(this.host, this.fitView, this.callback).show(this.revealContainer);
        }
    }

    public void showTexture() {
        selectButton(this.textureButton);
    }

    // The first child is the color picker button: when selected it is tinted with the current
    // background color and its icon turns black or white depending on the color's luminance.
    public void selectButton(FrameLayout frameLayout) {
        // Every child of the row is cast to FrameLayout, so the row must hold only FrameLayouts.
        // The loop resets the state of all children, not only the newly chosen one.
        for (int i = 0; i < this.container.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) this.container.getChildAt(i);
            if (child == frameLayout) {
                child.setForeground(this.selectionStroke);
                if (i == 0) {
                    // This branch requires the background object to be an Integer colour, because
                    // it is cast directly.
                    int intValue = (Integer) this.fitView.getBgObject();
                    // A multiplier of 1 keeps almost nothing of the white base, so the added
                    // background colour is what shows and the button becomes a swatch of the
                    // current colour.
                    this.selectedBackground.setColorFilter(new LightingColorFilter(1, intValue));
                    // Example: white has luminance 1.0, which is at least 0.5, so the icon turns
                    // black; pure blue has luminance about 0.07, so the icon turns white.
                    this.pickerIcon.setColorFilter(new LightingColorFilter(1, androidx.core.graphics.ColorUtils.calculateLuminance(intValue) >= 0.5d ? -16777216 : -1));
                    child.setBackground(this.selectedBackground);
                }
            } else {
                // Unselected children lose the stroke; the first one also goes back to the dark
                // fill and an untinted icon.
                child.setForeground(null);
                if (i == 0) {
                    child.setBackground(this.normalBackground);
                    this.pickerIcon.setColorFilter(null);
                }
            }
        }
    }

    public void applyWhite() {
        // -1 is opaque white as an ARGB int, applied with false as the second argument, like
        // clearColor.
        this.fitView.setColorBg(-1, false);
        selectButton(this.noFillButton);
    }
}
