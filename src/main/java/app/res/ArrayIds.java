/*
 * Gives array resource ids the field names the code reads. Several fields point at the same array,
 * so editing that array changes the values behind every one of those names.
 */
package app.res;

/**
 * Array resource ids by the names the code reads (each one added with the resource it names).
 */
public final class ArrayIds {
    private ArrayIds() {
    }
    /**
     * borderColors (stitch) and border_colors (multifit) differ only in spelling but name
     * different arrays.
     */
    public static final int borderColors = tool.video.screen.recorder.R.array.stitch_border_colors;
    public static final int border_colors = tool.video.screen.recorder.R.array.multifit_border_colors;
    public static final int background_colors = tool.video.screen.recorder.R.array.multifit_background_colors;
    // collage screen and its panels
    public static final int colors = tool.video.screen.recorder.R.array.collage_colors;
    /**
     * pickerColors is a separate array from colors.
     */
    public static final int pickerColors = tool.video.screen.recorder.R.array.collage_picker_colors;
    public static final int textColors = tool.video.screen.recorder.R.array.collage_text_colors;
    public static final int textGradients = tool.video.screen.recorder.R.array.collage_text_gradients;
    /**
     * colors, draw_colors and doodleColors all name collage_colors.
     */
    public static final int draw_colors = tool.video.screen.recorder.R.array.collage_colors;
    // photo editor tools (editor2)
    public static final int doodleColors = tool.video.screen.recorder.R.array.collage_colors;
    // canvas tool background (canvas2)
    public static final int backgroundColors = tool.video.screen.recorder.R.array.bg_colors;
    // cutout tool
    public static final int colorPalette = tool.video.screen.recorder.R.array.cutout_color_palette;
    // canvas tool (canvas1)
    public static final int shadowColors = tool.video.screen.recorder.R.array.canvas_shadow_colors;
}
