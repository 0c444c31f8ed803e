/*
 * Holds only public int compile-time constants in the block starting at 2131755008 (0x7f100000),
 * each named after its own value in hex, so a name's last four digits are its offset. That block
 * begins 196608 above 0x7f0d0000 and 262144 above 0x7f0c0000, so none of these values can equal a
 * value in the two sibling classes. There is no behavior and no call order to keep; as constant
 * expressions the values are inlined by javac into each class that reads them, so callers must be
 * recompiled whenever a number changes.
 */
package app.res;

/**
 * Final and method-free, so it only groups these constants under one name.
 */
public final class ResIds7f10 {

	/**
	 * 0x1f is 31, so 2131755008 + 31 = 2131755039; the fields beside it, 0x55 and 0x8a, give
	 * 2131755093 and 2131755146.
	 */
	public static final int res7f10001f = 2131755039;
	public static final int res7f100055 = 2131755093;
	public static final int res7f10008a = 2131755146;

	public static final int res7f100020 = 2131755040;
	public static final int res7f100056 = 2131755094;
	public static final int res7f10008b = 2131755147;

	public static final int res7f100021 = 2131755041;
	public static final int res7f100057 = 2131755095;
	public static final int res7f10008c = 2131755148;

	public static final int res7f100022 = 2131755042;
	public static final int res7f100058 = 2131755096;
	public static final int res7f10008d = 2131755149;

	public static final int res7f100023 = 2131755043;
	public static final int res7f100059 = 2131755097;
	public static final int res7f10008e = 2131755150;

	public static final int res7f100024 = 2131755044;
	public static final int res7f10005a = 2131755098;
	public static final int res7f10008f = 2131755151;

	public static final int res7f100025 = 2131755045;
	public static final int res7f10005b = 2131755099;
	public static final int res7f100090 = 2131755152;

	public static final int res7f100026 = 2131755046;
	public static final int res7f10005c = 2131755100;
	public static final int res7f100091 = 2131755153;

	public static final int res7f100027 = 2131755047;
	public static final int res7f10005d = 2131755101;
	public static final int res7f100092 = 2131755154;

	public static final int res7f100028 = 2131755048;
	public static final int res7f10005e = 2131755102;
	/**
	 * The high offsets step from 0x92 to 0x94 here (2131755154, then 2131755156), a gap of two
	 * rather than one.
	 */
	public static final int res7f100094 = 2131755156;

	public static final int res7f100029 = 2131755049;
	public static final int res7f10005f = 2131755103;
	public static final int res7f100095 = 2131755157;

	public static final int res7f10002a = 2131755050;
	public static final int res7f100060 = 2131755104;
	public static final int res7f100096 = 2131755158;

	public static final int res7f10002b = 2131755051;
	public static final int res7f100061 = 2131755105;
	public static final int res7f100097 = 2131755159;

	public static final int res7f10002c = 2131755052;
	public static final int res7f100062 = 2131755106;
	public static final int res7f100098 = 2131755160;

	public static final int res7f10002d = 2131755053;
	public static final int res7f100063 = 2131755107;
	public static final int res7f100099 = 2131755161;

	public static final int res7f10002e = 2131755054;
	public static final int res7f100064 = 2131755108;
	public static final int res7f10009a = 2131755162;

	public static final int res7f10002f = 2131755055;
	/**
	 * In the middle offsets, 0x64 is followed by 0x66 (2131755108, then 2131755110), another step
	 * of two, so the values do not run without gaps.
	 */
	public static final int res7f100066 = 2131755110;
	public static final int res7f10009b = 2131755163;

	public static final int res7f100030 = 2131755056;
	public static final int res7f100067 = 2131755111;
	public static final int res7f10009c = 2131755164;

	public static final int res7f100031 = 2131755057;
	public static final int res7f100068 = 2131755112;
	public static final int res7f10009d = 2131755165;

	public static final int res7f100032 = 2131755058;
	public static final int res7f100069 = 2131755113;
	public static final int res7f10009e = 2131755166;

	public static final int res7f100033 = 2131755059;
	public static final int res7f10006a = 2131755114;
	public static final int res7f10009f = 2131755167;

	public static final int res7f100034 = 2131755060;
	public static final int res7f10006b = 2131755115;
	public static final int res7f1000a0 = 2131755168;

	public static final int res7f100035 = 2131755061;
	public static final int res7f10006c = 2131755116;
	public static final int res7f1000a1 = 2131755169;

	public static final int res7f100036 = 2131755062;
	public static final int res7f10006d = 2131755117;
	public static final int res7f1000a2 = 2131755170;

	public static final int res7f100037 = 2131755063;
	public static final int res7f10006e = 2131755118;
	public static final int res7f1000a3 = 2131755171;

	public static final int res7f100038 = 2131755064;
	public static final int res7f10006f = 2131755119;
	public static final int res7f1000a4 = 2131755172;

	/**
	 * 0x0000 is the block start itself, 2131755008, the smallest value in the class. From this
	 * group on, each group holds four fields instead of three.
	 */
	public static final int res7f100000 = 2131755008;
	public static final int res7f100039 = 2131755065;
	public static final int res7f100070 = 2131755120;
	public static final int res7f1000a5 = 2131755173;

	public static final int res7f100001 = 2131755009;
	public static final int res7f10003a = 2131755066;
	public static final int res7f100071 = 2131755121;
	public static final int res7f1000a6 = 2131755174;

	public static final int res7f100002 = 2131755010;
	public static final int res7f10003b = 2131755067;
	public static final int res7f100072 = 2131755122;
	public static final int res7f1000a7 = 2131755175;

	public static final int res7f100003 = 2131755011;
	public static final int res7f10003c = 2131755068;
	public static final int res7f100073 = 2131755123;
	public static final int res7f1000a8 = 2131755176;

	public static final int res7f100004 = 2131755012;
	public static final int res7f10003d = 2131755069;
	public static final int res7f100074 = 2131755124;
	public static final int res7f1000a9 = 2131755177;

	public static final int res7f100005 = 2131755013;
	public static final int res7f10003e = 2131755070;
	public static final int res7f100075 = 2131755125;
	public static final int res7f1000aa = 2131755178;

	public static final int res7f100006 = 2131755014;
	public static final int res7f10003f = 2131755071;
	public static final int res7f100076 = 2131755126;
	/**
	 * 0xaa to 0xae is a step of four (2131755178 to 2131755182).
	 */
	public static final int res7f1000ae = 2131755182;

	public static final int res7f100007 = 2131755015;
	public static final int res7f100040 = 2131755072;
	public static final int res7f100077 = 2131755127;
	public static final int res7f1000af = 2131755183;

	public static final int res7f100008 = 2131755016;
	public static final int res7f100041 = 2131755073;
	public static final int res7f100078 = 2131755128;
	public static final int res7f1000b0 = 2131755184;

	public static final int res7f100009 = 2131755017;
	public static final int res7f100042 = 2131755074;
	public static final int res7f100079 = 2131755129;
	public static final int res7f1000b1 = 2131755185;

	public static final int res7f10000a = 2131755018;
	public static final int res7f100043 = 2131755075;
	public static final int res7f10007a = 2131755130;
	public static final int res7f1000b2 = 2131755186;

	public static final int res7f10000b = 2131755019;
	public static final int res7f100044 = 2131755076;
	public static final int res7f10007b = 2131755131;
	public static final int res7f1000b3 = 2131755187;

	public static final int res7f10000c = 2131755020;
	public static final int res7f100045 = 2131755077;
	public static final int res7f10007c = 2131755132;
	public static final int res7f1000b4 = 2131755188;

	/**
	 * As compile-time constants these fields can be used in switch case labels and annotation
	 * arguments, which a value computed at run time could not be.
	 */
	public static final int res7f10000d = 2131755021;
	public static final int res7f100046 = 2131755078;
	public static final int res7f10007d = 2131755133;
	public static final int res7f1000b5 = 2131755189;

	public static final int res7f10000e = 2131755022;
	public static final int res7f100047 = 2131755079;
	public static final int res7f10007e = 2131755134;
	public static final int res7f1000b6 = 2131755190;

	public static final int res7f10000f = 2131755023;
	public static final int res7f100048 = 2131755080;
	public static final int res7f10007f = 2131755135;
	public static final int res7f1000b7 = 2131755191;

	public static final int res7f100010 = 2131755024;
	public static final int res7f100049 = 2131755081;
	public static final int res7f100080 = 2131755136;
	public static final int res7f1000b8 = 2131755192;

	public static final int res7f100011 = 2131755025;
	public static final int res7f10004a = 2131755082;
	public static final int res7f100081 = 2131755137;
	public static final int res7f1000b9 = 2131755193;

	/**
	 * The low offsets go from 0x11 (2131755025) straight to 0x16 (2131755030) here.
	 */
	public static final int res7f100016 = 2131755030;
	public static final int res7f10004b = 2131755083;
	public static final int res7f100082 = 2131755138;
	public static final int res7f1000ba = 2131755194;

	public static final int res7f100018 = 2131755032;
	public static final int res7f10004c = 2131755084;
	public static final int res7f100083 = 2131755139;
	/**
	 * 0xbb is 187, giving 2131755195, the largest value in the class. It stays positive because
	 * 0x7f as the top byte keeps the sign bit clear, and it is well below Integer.MAX_VALUE of
	 * 2147483647.
	 */
	public static final int res7f1000bb = 2131755195;

	/**
	 * From here the groups hold three fields again; the grouping is layout only.
	 */
	public static final int res7f100019 = 2131755033;
	public static final int res7f10004d = 2131755085;
	public static final int res7f100084 = 2131755140;

	public static final int res7f10001a = 2131755034;
	public static final int res7f10004e = 2131755086;
	public static final int res7f100085 = 2131755141;

	public static final int res7f10001b = 2131755035;
	/**
	 * 0x4e, 0x50 and 0x52 each differ by two (2131755086, 2131755088, 2131755090) before 0x53 and
	 * 0x54 resume steps of one.
	 */
	public static final int res7f100050 = 2131755088;
	public static final int res7f100086 = 2131755142;

	public static final int res7f10001c = 2131755036;
	public static final int res7f100052 = 2131755090;
	public static final int res7f100087 = 2131755143;

	public static final int res7f10001d = 2131755037;
	public static final int res7f100053 = 2131755091;
	public static final int res7f100088 = 2131755144;

	public static final int res7f10001e = 2131755038;
	public static final int res7f100054 = 2131755092;
	/**
	 * These are the last fields: 0x1e (30) gives 2131755038 and 0x89 (137) gives 2131755145. Each
	 * value is the base plus a distinct offset, so no two fields in this class share a value.
	 */
	public static final int res7f100089 = 2131755145;

}
