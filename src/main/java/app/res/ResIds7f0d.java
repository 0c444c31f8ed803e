/*
 * Holds two int constants at offsets 0 and 6 from 2131558400 (0x7f0d0000).
 */
package app.res;

public final class ResIds7f0d {

	public static final int res7f0d0000 = 2131558400;

	public static final int res7f0d0006 = 2131558406;

}
