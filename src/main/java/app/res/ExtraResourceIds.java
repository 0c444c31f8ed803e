package app.res;

/**
 * Two adjacent IDs, 2131886091 and 2131886092, each above every ResourceIds2 value.
 */
public final class ExtraResourceIds {
	public static final int resFirst;
	public static final int resSecond;

	static {
		resFirst = 2131886091;
		resSecond = 2131886092;
	}
}
