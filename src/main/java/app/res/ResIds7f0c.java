/*
 * Holds only public int compile-time constants, each in the block starting at 2131492864
 * (0x7f0c0000) and named after its own value in hex, so a name's last four digits are its offset
 * into that block. There are no methods and no mutable state, so there is no call order; callers
 * read the fields by class name. Each field is a static final int set from a literal, so javac
 * copies its value into every class that reads it, and a changed number only reaches those callers
 * once they are recompiled.
 */
package app.res;

/**
 * Final, so it cannot be subclassed; it declares no methods, only the constants below.
 */
public final class ResIds7f0c {

	/**
	 * The naming rule worked through: 0x7f0c00a6 is 2131492864 plus 0xa6 (166), which gives
	 * 2131493030. Every field in this class matches its name the same way, so a value can be
	 * checked from its name alone.
	 */
	public static final int res7f0c00a6 = 2131493030;
	public static final int res7f0c00f7 = 2131493111;
	public static final int res7f0c014d = 2131493197;

	/**
	 * Each group mixes a low, a middle and a high offset (0xa7, 0xf8, 0x14e), so declaration order
	 * is not numeric order. No initializer reads another field, so reordering lines changes
	 * nothing.
	 */
	public static final int res7f0c00a7 = 2131493031;
	public static final int res7f0c00f8 = 2131493112;
	public static final int res7f0c014e = 2131493198;

	public static final int res7f0c00a9 = 2131493033;
	public static final int res7f0c00fa = 2131493114;
	public static final int res7f0c014f = 2131493199;

	public static final int res7f0c00aa = 2131493034;
	public static final int res7f0c00fb = 2131493115;
	public static final int res7f0c0150 = 2131493200;

	public static final int res7f0c00ab = 2131493035;
	public static final int res7f0c00fc = 2131493116;
	public static final int res7f0c0151 = 2131493201;

	public static final int res7f0c00ac = 2131493036;
	/**
	 * 0xff (255) gives 2131493119, and the 0x0100 entry in the next group (256) gives 2131493120,
	 * so crossing into the third hex digit just adds one.
	 */
	public static final int res7f0c00ff = 2131493119;
	public static final int res7f0c0158 = 2131493208;

	public static final int res7f0c00b0 = 2131493040;
	public static final int res7f0c0100 = 2131493120;
	public static final int res7f0c0159 = 2131493209;

	public static final int res7f0c00b1 = 2131493041;
	public static final int res7f0c0101 = 2131493121;
	public static final int res7f0c015a = 2131493210;

	public static final int res7f0c00b2 = 2131493042;
	public static final int res7f0c0102 = 2131493122;
	public static final int res7f0c015b = 2131493211;

	public static final int res7f0c00b3 = 2131493043;
	public static final int res7f0c0103 = 2131493123;
	public static final int res7f0c015c = 2131493212;

	/**
	 * The low offsets step from 0xb3 to 0xb6 here (2131493043, then 2131493046), so the values do
	 * not form an unbroken run and adding one to a constant does not always give another constant.
	 */
	public static final int res7f0c00b6 = 2131493046;
	public static final int res7f0c0104 = 2131493124;
	public static final int res7f0c015d = 2131493213;

	public static final int res7f0c00b7 = 2131493047;
	public static final int res7f0c0105 = 2131493125;
	public static final int res7f0c015e = 2131493214;

	public static final int res7f0c00b8 = 2131493048;
	public static final int res7f0c0106 = 2131493126;
	public static final int res7f0c015f = 2131493215;

	public static final int res7f0c00b9 = 2131493049;
	public static final int res7f0c0107 = 2131493127;
	public static final int res7f0c0160 = 2131493216;

	public static final int res7f0c00ba = 2131493050;
	public static final int res7f0c0108 = 2131493128;
	public static final int res7f0c0161 = 2131493217;

	public static final int res7f0c00bd = 2131493053;
	public static final int res7f0c010b = 2131493131;
	public static final int res7f0c0162 = 2131493218;

	public static final int res7f0c00c6 = 2131493062;
	public static final int res7f0c010c = 2131493132;
	public static final int res7f0c0163 = 2131493219;

	public static final int res7f0c00ca = 2131493066;
	public static final int res7f0c0113 = 2131493139;
	public static final int res7f0c0165 = 2131493221;

	public static final int res7f0c00cb = 2131493067;
	public static final int res7f0c0114 = 2131493140;
	/**
	 * The high offsets jump here from 0x165 to 0x1ab (427, giving 2131493291); the largest, 0x1c1
	 * a few groups down, gives 2131493313, still far below Integer.MAX_VALUE (2147483647) because
	 * the leading 0x7f byte leaves the sign bit clear.
	 */
	public static final int res7f0c01ab = 2131493291;

	public static final int res7f0c00cc = 2131493068;
	public static final int res7f0c0115 = 2131493141;
	public static final int res7f0c01ac = 2131493292;

	public static final int res7f0c00cd = 2131493069;
	public static final int res7f0c0116 = 2131493142;
	public static final int res7f0c01bf = 2131493311;

	public static final int res7f0c00ce = 2131493070;
	public static final int res7f0c0117 = 2131493143;
	public static final int res7f0c01c0 = 2131493312;

	public static final int res7f0c00d0 = 2131493072;
	public static final int res7f0c0118 = 2131493144;
	public static final int res7f0c01c1 = 2131493313;

	public static final int res7f0c00d1 = 2131493073;
	public static final int res7f0c0119 = 2131493145;

	public static final int res7f0c00d2 = 2131493074;
	public static final int res7f0c011a = 2131493146;

	public static final int res7f0c00d3 = 2131493075;
	public static final int res7f0c011d = 2131493149;

	/**
	 * 0x1f (31) is the smallest offset in the class, giving 2131492895, even though it is declared
	 * well below the first field, so the first line does not show where the range starts.
	 */
	public static final int res7f0c001f = 2131492895;
	public static final int res7f0c00d4 = 2131493076;
	public static final int res7f0c011e = 2131493150;

	public static final int res7f0c0020 = 2131492896;
	public static final int res7f0c00d5 = 2131493077;
	public static final int res7f0c0120 = 2131493152;

	public static final int res7f0c0021 = 2131492897;
	public static final int res7f0c00d7 = 2131493079;
	public static final int res7f0c0121 = 2131493153;

	public static final int res7f0c0028 = 2131492904;
	public static final int res7f0c00d8 = 2131493080;
	public static final int res7f0c0122 = 2131493154;

	public static final int res7f0c002a = 2131492906;
	public static final int res7f0c00d9 = 2131493081;
	public static final int res7f0c0123 = 2131493155;

	public static final int res7f0c002d = 2131492909;
	public static final int res7f0c00da = 2131493082;
	public static final int res7f0c0125 = 2131493157;

	/**
	 * 0x37 is 55, so this value is 2131492864 + 55 = 2131492919. Each value is the base plus a
	 * distinct offset, so no two fields here share a value, and any of them can sit together as
	 * case labels in one switch without a duplicate-label error.
	 */
	public static final int res7f0c0037 = 2131492919;
	public static final int res7f0c00db = 2131493083;
	public static final int res7f0c0129 = 2131493161;

	public static final int res7f0c0038 = 2131492920;
	public static final int res7f0c00dc = 2131493084;
	public static final int res7f0c012a = 2131493162;

	public static final int res7f0c0039 = 2131492921;
	public static final int res7f0c00de = 2131493086;
	public static final int res7f0c012b = 2131493163;

	public static final int res7f0c003a = 2131492922;
	public static final int res7f0c00df = 2131493087;
	public static final int res7f0c012d = 2131493165;

	public static final int res7f0c003f = 2131492927;
	public static final int res7f0c00e1 = 2131493089;
	public static final int res7f0c012f = 2131493167;

	public static final int res7f0c0040 = 2131492928;
	public static final int res7f0c00e2 = 2131493090;
	public static final int res7f0c0130 = 2131493168;

	public static final int res7f0c0041 = 2131492929;
	public static final int res7f0c00e5 = 2131493093;
	public static final int res7f0c0131 = 2131493169;

	public static final int res7f0c0042 = 2131492930;
	public static final int res7f0c00e8 = 2131493096;
	public static final int res7f0c0132 = 2131493170;

	public static final int res7f0c0043 = 2131492931;
	public static final int res7f0c00e9 = 2131493097;
	public static final int res7f0c0133 = 2131493171;

	/**
	 * 0x74 (116) gives 2131492980 and is the only low offset between 0x43 and 0x7a; a few groups
	 * down, the low offsets jump to 0x9e (158).
	 */
	public static final int res7f0c0074 = 2131492980;
	public static final int res7f0c00ea = 2131493098;
	public static final int res7f0c0134 = 2131493172;

	public static final int res7f0c007a = 2131492986;
	public static final int res7f0c00ec = 2131493100;
	public static final int res7f0c0135 = 2131493173;

	public static final int res7f0c007c = 2131492988;
	public static final int res7f0c00ed = 2131493101;
	public static final int res7f0c0136 = 2131493174;

	public static final int res7f0c009e = 2131493022;
	public static final int res7f0c00ee = 2131493102;
	public static final int res7f0c0137 = 2131493175;

	public static final int res7f0c009f = 2131493023;
	public static final int res7f0c00ef = 2131493103;
	public static final int res7f0c0138 = 2131493176;

	public static final int res7f0c00a0 = 2131493024;
	public static final int res7f0c00f0 = 2131493104;
	public static final int res7f0c0139 = 2131493177;

	public static final int res7f0c00a1 = 2131493025;
	public static final int res7f0c00f1 = 2131493105;
	public static final int res7f0c013a = 2131493178;

	public static final int res7f0c00a2 = 2131493026;
	public static final int res7f0c00f2 = 2131493106;
	public static final int res7f0c013b = 2131493179;

	public static final int res7f0c00a3 = 2131493027;
	public static final int res7f0c00f3 = 2131493107;
	/**
	 * 0x13e (318) gives 2131493182, and the groups after it use 0x141 and 0x142, so the high
	 * offsets thin out toward the end of the class.
	 */
	public static final int res7f0c013e = 2131493182;

	public static final int res7f0c00a4 = 2131493028;
	public static final int res7f0c00f4 = 2131493108;
	public static final int res7f0c0141 = 2131493185;

	public static final int res7f0c00a5 = 2131493029;
	public static final int res7f0c00f5 = 2131493109;
	/**
	 * 0x142 is 322, giving 2131493186; a new constant can go on any line, because nothing depends
	 * on the order of declarations.
	 */
	public static final int res7f0c0142 = 2131493186;

}
