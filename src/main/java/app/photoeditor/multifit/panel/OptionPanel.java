/*
 * Builds the background option row of five tiles and routes each tap to its action: resetting
 * pages through the tabs callback, or opening a color popup, image popup or shader panel in the
 * shared panel container. A single rounded border marks the current tile; highlightFrame moves it,
 * and the public select and highlight methods let other code change the background or the marker.
 * A new popup or panel is created on each tap with the same activity, multi-fit view and callback,
 * so none keeps selection state between openings.
 */
package app.photoeditor.multifit.panel;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.photoeditor.R;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.base.BasePanel2;
import com.lb.library.DimenUtils;

public class OptionPanel extends BasePanel2 implements View.OnClickListener
{
    private MultiFitActivity activity;
    private MultiFitListener multiFitView;
    private MultiFitTabs callback;
    private GradientDrawable selectionBorder;
    private ViewGroup container;
    private PanelContainer panelContainer;
    private ImageView sourceIcon, cropIcon, colorIcon, imageIcon, shapeIcon;
    private FrameLayout sourceFrame, cropFrame, colorFrame, imageFrame, shapeFrame;

    public OptionPanel(MultiFitActivity activity, MultiFitListener multiFitView, MultiFitTabs mainBar, PanelContainer panelContainer)
    {
        super(activity);
        this.activity = activity;
        this.multiFitView = multiFitView;
        this.callback = mainBar;
        this.panelContainer = panelContainer;
        setupViews();
    }

    @Override
    public void attach(ViewGroup viewGroup)
    {
        super.attach(viewGroup);
    }

    @Override
    public void detach()
    {
        super.detach();
    }

    @Override
    public void onRefresh()
    {
    }

    public void setupViews()
    {
        // contentView is the inherited field holding this panel's layout; the layout's save button
        // is hidden here.
        this.contentView = activity.getLayoutInflater().inflate(R.layout.panel_a, null);
        this.container = contentView.findViewById(R.id.container);
        contentView.findViewById(R.id.btn_save).setVisibility(View.GONE);

        sourceFrame = contentView.findViewById(R.id.original_source);
        sourceFrame.setOnClickListener(this);
        cropFrame = contentView.findViewById(R.id.one_to_one);
        cropFrame.setOnClickListener(this);
        colorFrame = contentView.findViewById(R.id.bg_color);
        colorFrame.setOnClickListener(this);
        imageFrame = contentView.findViewById(R.id.bg_image);
        imageFrame.setOnClickListener(this);
        shapeFrame = contentView.findViewById(R.id.bg_shape);
        shapeFrame.setOnClickListener(this);

        sourceIcon = contentView.findViewById(R.id.original_source_icon);
        cropIcon = contentView.findViewById(R.id.one_to_one_icon);
        colorIcon = contentView.findViewById(R.id.bg_color_icon);
        imageIcon = contentView.findViewById(R.id.bg_image_icon);
        shapeIcon = contentView.findViewById(R.id.bg_shape_icon);

        // The same radius rounds the corners of the selection border.
        int radius = DimenUtils.dp2px(activity, 4.0f);
        ImageLoader.loadImage(activity, R.drawable.option_source, sourceIcon, 5);
        ImageLoader.loadImage(activity, R.drawable.option_one_to_one, cropIcon, 5);
        ImageLoader.loadImage(activity, R.drawable.option_color, colorIcon, 5);
        ImageLoader.loadImage(activity, R.drawable.option_image, imageIcon, 5);
        ImageLoader.loadImage(activity, R.drawable.option_shape, shapeIcon, 5);

        // One border drawable is shared by all tiles; highlightFrame sets it on at most one tile
        // at a time.
        selectionBorder = new GradientDrawable();
        selectionBorder.setStroke(DimenUtils.dp2px(activity, 2.0f), ContextCompat.getColor(activity, R.color.theme_color));
        selectionBorder.setCornerRadius(radius);
        // The source tile starts as the marked one.
        highlightFrame(sourceFrame);
    }

    public void selectBlackBg()
    {
        // Sets opaque black and marks the one-to-one tile.
        multiFitView.setBgColor(Color.BLACK, false);
        activity.refreshPreview();
        highlightFrame(cropFrame);
    }

    public void highlightColorFrame()
    {
        highlightFrame(colorFrame);
    }

    public void highlightImageFrame()
    {
        highlightFrame(imageFrame);
    }

    public void highlightShapeFrame()
    {
        highlightFrame(shapeFrame);
    }

    @Override
    public void onClick(View view)
    {
        // A tap does not move the marker itself; marking is left to the highlight and select
        // methods.
        int i = view.getId();
        if (i == R.id.original_source)
        {
            callback.resetBlurPage();
        }
        else if (i == R.id.one_to_one)
        {
            callback.resetAllPages();
        }
        else if (i == R.id.bg_color)
        {
            new ColorPickerPopup(activity, multiFitView, callback).show(panelContainer);
        }
        else if (i == R.id.bg_image)
        {
            new ImagePickerPopup(activity, multiFitView, callback).show(panelContainer);
        }
        else if (i == R.id.bg_shape)
        {
            new ShaderPanel(activity, multiFitView, callback).attach(panelContainer);
        }
    }

    /**
     * Walks every child of the option row and casts each to FrameLayout, so the row must hold only
     * FrameLayouts. The given tile gets the border as its foreground and every other tile loses
     * it; a frame outside the row leaves no tile marked.
     */
    public void highlightFrame(FrameLayout frameLayout)
    {
        for (int position = 0; position < container.getChildCount(); position++)
        {
            FrameLayout child = (FrameLayout) container.getChildAt(position);
            child.setForeground(child == frameLayout ? selectionBorder : null);
        }
    }

    public void selectWhiteBg()
    {
        // -1 is the ARGB int 0xFFFFFFFF, opaque white; the source tile is marked.
        multiFitView.setBgColor(-1, false);
        activity.refreshPreview();
        highlightFrame(sourceFrame);
    }

}
