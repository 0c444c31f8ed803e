package app.res;

/**
 * Array resource ids by the names the code reads (each one added with the resource it names).
 */
public final class ArrayIds {
    private ArrayIds() {
    }
    public static final int borderColors = tool.video.screen.recorder.R.array.stitch_border_colors;
}
