/*
 * Holds the two fixed drawable resource ids that DialogStyles uses for dialog and button
 * backgrounds.
 */
package prisario.util;

public final class IconResources {
    public static final int iconPrimary;
    public static final int iconSecondary;

    static {
        iconPrimary = 2131231453;
        iconSecondary = 2131231454;
    }
}
