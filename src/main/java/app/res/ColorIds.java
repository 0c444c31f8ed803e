package app.res;

/**
 * Colour resource ids by the names the code reads (each one added with the resource it names).
 */
public final class ColorIds {
    private ColorIds() {
    }
}
