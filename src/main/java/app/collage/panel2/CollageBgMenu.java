/*
 * Builds the collage background menu: a row of option tiles that all report clicks to this class,
 * plus a color-preview tile and five sample thumbnails. On construction it reads the current
 * background object from CollageParentView and highlights the tile that matches its type or color.
 * A click opens the color picker, calls a reset on the CollagePanel callback, or pushes a new
 * sub-panel onto the PanelContainer, and the back key first asks that container to remove a panel.
 * The select* methods and applyCustomColor let other code change the background and move the
 * highlight in one call, and highlightOption moves the border to the given tile.
 */
package app.collage.panel2;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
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
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.lb.library.DimenUtils;

public class CollageBgMenu extends BasePanel2 implements View.OnClickListener
{

    private CollageActivity activity;
    private CollageParentView parentView;

    /**
     * Receives the reset calls from the option clicks and is passed on to each sub-panel this menu
     * creates.
     */
    private CollagePanel callback;
    /**
     * Container that sub-panels are added to; onBackPressed asks it to remove a panel before
     * falling back to the base behaviour.
     */
    private PanelContainer dataSource;

    private ViewGroup optionContainer;
    private FrameLayout pickOption;
    private FrameLayout imageOption;
    private FrameLayout gradientOption;
    private FrameLayout colorOption;
    private FrameLayout textureOption;
    private FrameLayout stickerOption;
    private ImageView previewIcon;
    private ImageView sampleIcon1;
    private ImageView sampleIcon2;
    private ImageView sampleIcon3;
    private ImageView sampleIcon4;
    private ImageView sampleIcon5;
    /**
     * normalBackground and highlightBackground are swapped in as the first tile's background, and
     * selectedBorder is set as the foreground of whichever tile is selected.
     */
    private GradientDrawable normalBackground;
    private GradientDrawable highlightBackground;
    private GradientDrawable selectedBorder;

    public CollageBgMenu(CollageActivity activity, CollageParentView frameView, CollagePanel callback, PanelContainer dataSource)
    {
        super(activity);
        this.activity = activity;
        this.parentView = frameView;
        this.callback = callback;
        this.dataSource = dataSource;

        initViews();
    }

    @Override
    public void attach(ViewGroup container)
    {
        super.attach(container);
    }

    @Override
    public void detach()
    {
        super.detach();
    }

    @Override
    public boolean onBackPressed()
    {
        // A true result from removePanel means a sub-panel handled the back press, so the base
        // behaviour is skipped.
        if (dataSource.removePanel())
        {
            return true;
        }
        return super.onBackPressed();
    }

    public void initViews()
    {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.collageBgMenu, null);
        optionContainer = contentView.findViewById(ResourceIds.optionContainer);
        pickOption = contentView.findViewById(ResourceIds.pickOption);
        imageOption = contentView.findViewById(ResourceIds.imageOption);
        gradientOption = contentView.findViewById(ResourceIds.gradientOption);
        colorOption = contentView.findViewById(ResourceIds.colorOption);
        textureOption = contentView.findViewById(ResourceIds.textureOption);
        stickerOption = contentView.findViewById(ResourceIds.stickerOption);
        pickOption.setOnClickListener(this);
        imageOption.setOnClickListener(this);
        gradientOption.setOnClickListener(this);
        colorOption.setOnClickListener(this);
        textureOption.setOnClickListener(this);
        stickerOption.setOnClickListener(this);

        previewIcon = contentView.findViewById(ResourceIds.previewIcon);
        sampleIcon1 = contentView.findViewById(ResourceIds.sampleIcon1);
        sampleIcon2 = contentView.findViewById(ResourceIds.sampleIcon2);
        sampleIcon3 = contentView.findViewById(ResourceIds.sampleIcon3);
        sampleIcon4 = contentView.findViewById(ResourceIds.sampleIcon4);
        sampleIcon5 = contentView.findViewById(ResourceIds.sampleIcon5);
        // Corner radius of 5dp shared by all three drawables; on a 3x density screen this is about
        // 15px.
        int radius = DimenUtils.dp2px(activity, 5);
        normalBackground = new GradientDrawable();
        normalBackground.setColor(0xFF3B3B3B);
        normalBackground.setCornerRadius(radius);
        highlightBackground = new GradientDrawable();
        highlightBackground.setColor(0xFFFFFFFF);
        highlightBackground.setCornerRadius(radius);

        // pickOption starts with the dark background; highlightOption later swaps the first
        // child's background for highlightBackground when it is the target.
        pickOption.setBackground(normalBackground);
        previewIcon.setImageResource(DrawableIds.colorPickerIcon);
        ImageLoader.loadImage(activity, DrawableIds.bgSample1, sampleIcon1, 5);
        ImageLoader.loadImage(activity, DrawableIds.bgSample2, sampleIcon2, 5);
        ImageLoader.loadImage(activity, DrawableIds.bgSample3, sampleIcon3, 5);
        ImageLoader.loadImage(activity, DrawableIds.bgSample4, sampleIcon4, 5);
        ImageLoader.loadImage(activity, DrawableIds.bgSample5, sampleIcon5, 5);

        selectedBorder = new GradientDrawable();
        selectedBorder.setStroke(DimenUtils.dp2px(activity, 2), ContextCompat.getColor(activity, ColorIds.selectedStroke));
        selectedBorder.setCornerRadius(radius);

        // Chooses the initial tile from the background object: a picker Integer maps to
        // pickOption, WHITE to imageOption, BLACK to gradientOption, any other Integer to
        // colorOption, a Drawable to textureOption and a Shader to stickerOption. For example a
        // non-picker 0xFFFF0000 lands on colorOption.
        Object object = parentView.getBgObject();
        FrameLayout option = null;
        if (object instanceof Integer)
        {
            int color = (Integer) object;
            // The picker flag is checked before the color value, so a picked white or black still
            // highlights pickOption rather than imageOption or gradientOption.
            if (parentView.isPickerColor())
            {
                option = pickOption;
            } else if (color == Color.WHITE)
            {
                option = imageOption;
            } else if (color == Color.BLACK)
            {
                option = gradientOption;
            } else
            {
                option = colorOption;
            }
        } else if (object instanceof Drawable)
        {
            option = textureOption;
        } else if (object instanceof Shader)
        {
            option = stickerOption;
        }

        // Any other object, such as a Bitmap or null, leaves every tile without a highlight.
        if (option != null)
        {
            highlightOption(option);
        }
    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == ResourceIds.pickOption)
        {
            activity.showColorPicker();
        }
        // Every option other than pickOption first calls onColorPickerClosed before doing its own
        // work.
        if (id == ResourceIds.imageOption)
        {
            activity.onColorPickerClosed();
            callback.resetSelection();
        }
        if (id == ResourceIds.gradientOption)
        {
            activity.onColorPickerClosed();
            callback.clearSelection();
        }
        if (id == ResourceIds.colorOption)
        {
            activity.onColorPickerClosed();
            // Each click builds a fresh panel instance, so a panel's selection state does not
            // carry over between openings.
            CollageColorPanel panel = new CollageColorPanel(activity, parentView, callback);
            panel.show(dataSource);
        }
        if (id == ResourceIds.textureOption)
        {
            activity.onColorPickerClosed();
            CollageGradientPanel panel = new CollageGradientPanel(activity, parentView, callback);
            panel.show(dataSource);
        }
        if (id == ResourceIds.stickerOption)
        {
            activity.onColorPickerClosed();
            CollageShaderPanel panel = new CollageShaderPanel(activity, parentView, callback);
            // The sticker tile joins the same container through attachTo instead of show.
            panel.attachTo(dataSource);
        }
    }

    public void applyCustomColor(int color)
    {
        // setColorBg runs before highlightOption because the pick tile's tint is read back from
        // parentView.getBgObject(); the true flag matches the isPickerColor check in initViews.
        parentView.setColorBg(color, true);
        highlightOption(pickOption);
    }

    public void selectBlack()
    {
        // Black here and white in selectNone are set with the picker flag false, so initViews maps
        // them back to gradientOption and imageOption on the next construction.
        parentView.setColorBg(Color.BLACK, false);
        highlightOption(gradientOption);
    }

    /**
     * These three only move the highlight and leave the background unchanged.
     */
    public void selectColorOption()
    {
        highlightOption(colorOption);
    }

    public void selectTexture()
    {
        highlightOption(textureOption);
    }

    public void selectSticker()
    {
        highlightOption(stickerOption);
    }

    public void selectNone()
    {
        parentView.setColorBg(Color.WHITE, false);
        highlightOption(imageOption);
    }

    public void highlightOption(FrameLayout target)
    {
        // Casts every child of optionContainer to FrameLayout; the target gets selectedBorder and
        // all others lose their foreground, so at most one tile is bordered.
        for (int i = 0; i < optionContainer.getChildCount(); i++)
        {
            FrameLayout option = (FrameLayout) optionContainer.getChildAt(i);
            if (option == target)
            {
                option.setForeground(selectedBorder);
                // The first option previews the current custom color.
                if (i == 0)
                {
                    // For the first child the background object is read as an Integer color.
                    // LightingColorFilter(1, color) multiplies red and green by zero and blue by
                    // 1/255, then adds color, so the white highlight turns that color with blue
                    // raised by at most one step.
                    int color = (Integer) parentView.getBgObject();
                    highlightBackground.setColorFilter(new LightingColorFilter(1, color));
                    // The icon turns black on light colors and white on dark ones: pure red has
                    // luminance about 0.21, below 0.5, so it gets a white icon, while yellow at
                    // about 0.93 gets black.
                    previewIcon.setColorFilter(new LightingColorFilter(1,
                            androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5 ? 0xFF000000 : 0xFFFFFFFF));
                    option.setBackground(highlightBackground);
                }
            } else
            {
                option.setForeground(null);
                if (i == 0)
                {
                    // Deselecting the first child restores the dark background and removes the
                    // icon tint.
                    option.setBackground(normalBackground);
                    previewIcon.setColorFilter(null);
                }
            }
        }
    }
}
