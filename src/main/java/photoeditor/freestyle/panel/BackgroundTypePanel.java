/*
 * Shows background type tiles and keeps one of them outlined to match the FreeStyleView
 * background. The tiles are a color-picker tile (layoutImage), white, black, a color list, a
 * gradient list and a shader list. highlightLayout walks the container's children, gives the
 * chosen tile the border drawable and clears the others. The first child is also tinted with the
 * current color. On creation the outlined tile is worked out from the type and value of the view's
 * background object. Clicks either open the activity's color picker, or close it and then call the
 * host or open a sub-panel into the shared SlotPanel, which also decides what back does.
 */
package photoeditor.freestyle.panel;

import android.graphics.LightingColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.DimenUtils;

import photoeditor.R;

public class BackgroundTypePanel extends BasePanel2 implements View.OnClickListener {
    private FrameLayout layoutImage;
    private FrameLayout layoutWhite;
    private FrameLayout layoutBlack;
    private FrameLayout layoutCustomColor;
    private FrameLayout layoutDrawable;
    private FrameLayout layoutShader;
    private GradientDrawable normalBg;
    private GradientDrawable selectedBg;
    /**
     * normalBg and selectedBg are used only on the container's first child. selectedBorder is the
     * shared foreground placed on whichever tile is selected.
     */
    private GradientDrawable selectedBorder;
    private ImageView thumbImage;
    private ImageView thumbColor;
    private ImageView thumbPurple;
    private ImageView thumbBlue;
    private ImageView thumbGreen;
    private ImageView thumbRed;
    private FreestyleActivity activity;
    private ViewGroup container;
    private FreeStyleView freeStyleView;
    private FreestyleTabsPanel host;
    private SlotPanel slotPanel;

    public BackgroundTypePanel(FreestyleActivity freestyleActivity, FreeStyleView freeStyleView, FreestyleTabsPanel editorPanelHost, SlotPanel slotPanel) {
        super(freestyleActivity);
        this.activity = freestyleActivity;
        this.freeStyleView = freeStyleView;
        this.host = editorPanelHost;
        this.slotPanel = slotPanel;
        initViews();
    }

    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    public void detach() {
        super.detach();
    }

    public void initViews() {
        this.contentView = this.activity.getLayoutInflater().inflate(R.layout.panel_bgstyle, null);
        this.container = (ViewGroup) this.contentView.findViewById(R.id.layout_panel_container);
        this.layoutImage = (FrameLayout) this.contentView.findViewById(R.id.layout_image);
        this.layoutWhite = (FrameLayout) this.contentView.findViewById(R.id.layout_white);
        this.layoutBlack = (FrameLayout) this.contentView.findViewById(R.id.layout_black);
        this.layoutCustomColor = (FrameLayout) this.contentView.findViewById(R.id.layout_custom_color);
        this.layoutDrawable = (FrameLayout) this.contentView.findViewById(R.id.layout_drawable);
        this.layoutShader = (FrameLayout) this.contentView.findViewById(R.id.layout_shader);
        this.layoutImage.setOnClickListener(this);
        this.layoutWhite.setOnClickListener(this);
        this.layoutBlack.setOnClickListener(this);
        this.layoutCustomColor.setOnClickListener(this);
        this.layoutDrawable.setOnClickListener(this);
        this.layoutShader.setOnClickListener(this);
        this.thumbImage = (ImageView) this.contentView.findViewById(R.id.iv_image_thumb);
        this.thumbColor = (ImageView) this.contentView.findViewById(R.id.iv_color_thumb);
        this.thumbPurple = (ImageView) this.contentView.findViewById(R.id.iv_purple_thumb);
        this.thumbBlue = (ImageView) this.contentView.findViewById(R.id.iv_blue_thumb);
        this.thumbGreen = (ImageView) this.contentView.findViewById(R.id.iv_green_thumb);
        this.thumbRed = (ImageView) this.contentView.findViewById(R.id.iv_red_thumb);

        // One 5dp radius, converted to pixels, is shared by all three drawables so the background
        // and border corners line up.
        int radius = DimenUtils.dp2px(this.activity, 5);
        this.normalBg = new GradientDrawable();
        this.normalBg.setColor(0xFF3B3B3B);
        this.normalBg.setCornerRadius((float) radius);

        this.selectedBg = new GradientDrawable();
        this.selectedBg.setColor(0xFFFFFFFF);
        this.selectedBg.setCornerRadius((float) radius);

        // Only the picker tile gets the dark base background here. highlightLayout swaps it for
        // selectedBg when that tile is chosen.
        this.layoutImage.setBackground(this.normalBg);

        this.thumbImage.setImageResource(R.drawable.ic_color_picker);
        ImageLoader.loadImage(this.activity, R.drawable.thumb_color, this.thumbColor, 5);
        ImageLoader.loadImage(this.activity, R.drawable.thumb_purple, this.thumbPurple, 5);
        ImageLoader.loadImage(this.activity, R.drawable.thumb_blue, this.thumbBlue, 5);
        ImageLoader.loadImage(this.activity, R.drawable.thumb_green, this.thumbGreen, 5);
        ImageLoader.loadImage(this.activity, R.drawable.thumb_red, this.thumbRed, 5);

        this.selectedBorder = new GradientDrawable();
        this.selectedBorder.setStroke(DimenUtils.dp2px(this.activity, 2), ContextCompat.getColor(this.activity, R.color.select_border));
        this.selectedBorder.setCornerRadius((float) radius);

        // The picker flag is checked first, so a picked color that equals white still outlines the
        // picker tile. -1 and -16777216 are 0xFFFFFFFF and 0xFF000000 as ARGB ints, and any other
        // color outlines the custom color tile. A Drawable or Shader background outlines its own
        // tile, and any other object outlines nothing.
        Object bgObject = this.freeStyleView.getBgObject();
        if (bgObject instanceof Integer) {
            int intValue = ((Integer) bgObject).intValue();
            if (this.freeStyleView.isPickerColor()) {
                highlightLayout(this.layoutImage);
            } else if (intValue == -1) {
                highlightLayout(this.layoutWhite);
            } else if (intValue == -16777216) {
                highlightLayout(this.layoutBlack);
            } else {
                highlightLayout(this.layoutCustomColor);
            }
        } else if (bgObject instanceof Drawable) {
            highlightLayout(this.layoutDrawable);
        } else if (bgObject instanceof Shader) {
            highlightLayout(this.layoutShader);
        }
    }

    /**
     * Passes true as setBgColor's second argument, unlike selectWhite and selectBlack. It then
     * outlines the picker tile, which highlightLayout tints with the color just set.
     */
    public void onColorChanged(int i) {
        this.freeStyleView.setBgColor(i, true);
        highlightLayout(this.layoutImage);
    }

    /**
     * Of the public select methods, only selectWhite and selectBlack change the view's background;
     * the others only move the outline.
     */
    public void selectBlack() {
        this.freeStyleView.setBgColor(-16777216, false);
        highlightLayout(this.layoutBlack);
    }

    public void selectCustomColor() {
        highlightLayout(this.layoutCustomColor);
    }

    public void selectDrawable() {
        highlightLayout(this.layoutDrawable);
    }

    /**
     * Every tile except the picker first calls onColorPickerClosed on the activity. White and
     * black then call the host's resetTexture and clearBorder. Each list tile creates a fresh
     * sub-panel on every click: the color and gradient panels attach through show, which also
     * stores the background for restore, and the shader panel attaches through attach.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_image) {
            this.activity.showColorPicker();
        } else if (id == R.id.layout_white) {
            this.activity.onColorPickerClosed();
            this.host.resetTexture();
        } else if (id == R.id.layout_black) {
            this.activity.onColorPickerClosed();
            this.host.clearBorder();
        } else if (id == R.id.layout_custom_color) {
            this.activity.onColorPickerClosed();
            new ColorListPanel(this.activity, this.freeStyleView, this.host).show(this.slotPanel);
        } else if (id == R.id.layout_drawable) {
            this.activity.onColorPickerClosed();
            new GradientListPanel(this.activity, this.freeStyleView, this.host).show(this.slotPanel);
        } else if (id == R.id.layout_shader) {
            this.activity.onColorPickerClosed();
            new ShaderBgPanel(this.activity, this.freeStyleView, this.host).attach(this.slotPanel);
        }
    }

    public void selectShader() {
        highlightLayout(this.layoutShader);
    }

    // Marks the given layout as selected; the first child (color picker) is also tinted with the current color.
    public void highlightLayout(FrameLayout frameLayout) {
        // Every child of container is cast to FrameLayout, and index 0 is treated as the picker
        // tile. The layout must therefore keep all tiles as direct FrameLayout children with the
        // picker first.
        for (int i = 0; i < this.container.getChildCount(); i++) {
            FrameLayout frameLayout2 = (FrameLayout) this.container.getChildAt(i);
            if (frameLayout2 == frameLayout) {
                frameLayout2.setForeground(this.selectedBorder);
                if (i == 0) {
                    // Selecting index 0 casts the background object to Integer, so it holds only
                    // while the background is a color, as after onColorChanged or in the picker
                    // case of initViews.
                    int intValue = ((Integer) this.freeStyleView.getBgObject()).intValue();
                    // LightingColorFilter(1, c) multiplies red and green by 0 and blue by 1/255,
                    // then adds c, so the white selectedBg is drawn as about c. The icon is tinted
                    // for contrast at a 0.5 luminance threshold: white (luminance 1.0) gives a
                    // black icon, and black (luminance 0) gives a white one.
                    this.selectedBg.setColorFilter(new LightingColorFilter(1, intValue));
                    this.thumbImage.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(intValue)>= 0.5d ? -16777216 : -1));
                    frameLayout2.setBackground(this.selectedBg);
                }
            } else {
                frameLayout2.setForeground(null);
                if (i == 0) {
                    // Deselecting the picker tile restores its dark base and removes the icon
                    // tint; the other tiles only lose the border.
                    frameLayout2.setBackground(this.normalBg);
                    this.thumbImage.setColorFilter(null);
                }
            }
        }
    }

    public void selectWhite() {
        this.freeStyleView.setBgColor(-1, false);
        highlightLayout(this.layoutWhite);
    }

    /**
     * A sub-panel detached from the slot consumes the back press. Only when nothing is detached
     * does the base class handle it.
     */
    public boolean onBackPressed() {
        return this.slotPanel.detachView() || super.onBackPressed();
    }

    public void refresh() {
    }
}
