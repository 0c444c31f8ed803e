package app.res;

/**
 * Colour resource ids by the names the code reads (each one added with the resource it names).
 */
public final class ColorIds {
    public static final int accent = tool.video.screen.recorder.R.color.accent;

    private ColorIds() {
    }
}
