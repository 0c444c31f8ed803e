/*
 * Gives colour resource ids the names the code reads. Many names share one colour: highlight,
 * colorSelected, selectedColor, color_selected, selected and tab_selected all name
 * editor_highlight. Changing that colour changes all of them together, while repointing one field
 * changes only that name.
 */
package app.res;

/**
 * Colour resource ids by the names the code reads (each one added with the resource it names).
 */
public final class ColorIds {
    /**
     * accent, status_bar and theme_color are three different resources.
     */
    public static final int accent = tool.video.screen.recorder.R.color.accent;
    public static final int status_bar = tool.video.screen.recorder.R.color.status_bar;
    public static final int guide_line = tool.video.screen.recorder.R.color.guide_line;
    public static final int highlight = tool.video.screen.recorder.R.color.editor_highlight;
    public static final int colorSelected = tool.video.screen.recorder.R.color.editor_highlight;
    public static final int editor_background = tool.video.screen.recorder.R.color.editor_background;

    private ColorIds() {
    }
    /**
     * addButtonBackground and color_add_background share stitch_add_button_background.
     */
    public static final int addButtonBackground = tool.video.screen.recorder.R.color.stitch_add_button_background;
    /**
     * colorUnselected and normalColor both name stitch_color_unselected.
     */
    public static final int colorUnselected = tool.video.screen.recorder.R.color.stitch_color_unselected;
    /**
     * filter_name_normal and filter_name_selected (stitch) and filterNormal and filterSelected
     * (multifit) are separate pairs of colours.
     */
    public static final int filter_name_normal = tool.video.screen.recorder.R.color.stitch_filter_name_normal;
    public static final int filter_name_selected = tool.video.screen.recorder.R.color.stitch_filter_name_selected;
    public static final int selectedMaskColor = tool.video.screen.recorder.R.color.stitch_selected_mask;
    public static final int primary = tool.video.screen.recorder.R.color.freestyle_primary;
    public static final int freestyleBackground = tool.video.screen.recorder.R.color.freestyle_background;
    public static final int filterNormal = tool.video.screen.recorder.R.color.multifit_filter_normal;
    public static final int filterSelected = tool.video.screen.recorder.R.color.multifit_filter_selected;
    // collage screen and its panels
    public static final int checkBackground = tool.video.screen.recorder.R.color.collage_check_background;
    public static final int normalText = tool.video.screen.recorder.R.color.collage_normal_text;
    /**
     * normal_color, normalColor and normal are three different colours despite their similar
     * names.
     */
    public static final int normal_color = tool.video.screen.recorder.R.color.collage_normal_color;
    public static final int placeholderBackground = tool.video.screen.recorder.R.color.collage_placeholder_background;
    public static final int selectedStroke = tool.video.screen.recorder.R.color.collage_selected_stroke;
    public static final int selectedText = tool.video.screen.recorder.R.color.collage_selected_text;
    /**
     * selected_color is collage_selected_color, unlike selectedColor, which is editor_highlight.
     */
    public static final int selected_color = tool.video.screen.recorder.R.color.collage_selected_color;
    public static final int selected_tint = tool.video.screen.recorder.R.color.collage_selected_tint;
    public static final int selectedColor = tool.video.screen.recorder.R.color.editor_highlight;
    public static final int normalColor = tool.video.screen.recorder.R.color.stitch_color_unselected;
    public static final int normal = tool.video.screen.recorder.R.color.collage_normal;
    public static final int fontThumbTint = tool.video.screen.recorder.R.color.collage_font_thumb_tint;
    /**
     * The four swatch backgrounds are separate colours, declared in the order first, fourth,
     * second, third.
     */
    public static final int swatchBackgroundFirst = tool.video.screen.recorder.R.color.collage_swatch_background_first;
    public static final int swatchBackgroundFourth = tool.video.screen.recorder.R.color.collage_swatch_background_fourth;
    public static final int swatchBackgroundSecond = tool.video.screen.recorder.R.color.collage_swatch_background_second;
    public static final int swatchBackgroundThird = tool.video.screen.recorder.R.color.collage_swatch_background_third;
    public static final int theme_color = tool.video.screen.recorder.R.color.theme_color;
    // canvas tool background (canvas2)
    public static final int color_selected = tool.video.screen.recorder.R.color.editor_highlight;
    public static final int color_add_background = tool.video.screen.recorder.R.color.stitch_add_button_background;
    // cutout tool
    public static final int item_background = tool.video.screen.recorder.R.color.cutout_item_background;
    /**
     * navigationItemColor has no cutout_ prefix in its resource name, though it sits with the
     * cutout colours.
     */
    public static final int navigationItemColor = tool.video.screen.recorder.R.color.navigation_item_color;
    // canvas tool (canvas1)
    public static final int selected = tool.video.screen.recorder.R.color.editor_highlight;
    public static final int tab_selected = tool.video.screen.recorder.R.color.editor_highlight;
}
