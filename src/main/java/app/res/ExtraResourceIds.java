/*
 * Holds int resource IDs, two fixed here and one taken from a popup style.
 */
package app.res;

public final class ExtraResourceIds {
	public static final int resFirst;
	public static final int resSecond;
	public static final int popup_animation = tool.video.screen.recorder.R.style.popup_window_anim_style;

	static {
		// Finals assigned here are not compile-time constants, so callers read them at runtime.
		resFirst = 2131886091;
		resSecond = 2131886092;
	}
}
