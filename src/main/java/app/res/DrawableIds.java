/*
 * Gathers drawable identifiers as public static final int fields so other classes can refer to
 * drawables through one class without creating an instance. The first block gives literal values
 * to names built from a letter and an optional digit, and these are compile-time constants. The
 * second block copies ids from the R.drawable class, several under more than one field name, with
 * comments naming the screen each group serves. There are no methods, no mutable state and no call
 * order; the class only supplies values.
 */
package app.res;

/**
 * Identifiers of drawables
 */
public final class DrawableIds {
    /**
     * A static final int set from a literal is a compile-time constant. javac copies 2131231060
     * into each class that reads drawableA, so a changed literal reaches a caller only once that
     * caller is recompiled as well. Being constant, these fields can also be switch case labels.
     */
    public static final int drawableA = 2131231060;
    /**
     * Within a letter's group the values rise with the suffix. For A they go 2131231060, then
     * 2131231112 for A0 and 2131231164 for A1, up to 2131231977 for A7. Sorting fields by value
     * therefore interleaves letters rather than keeping each group together.
     */
    public static final int drawableA0 = 2131231112;
    /**
     * The 1-suffixed uppercase fields step by one from A1 = 2131231164 to Z1 = 2131231189,
     * directly after the lowercase 1 run that ends at drawableLowerZ1 = 2131231163.
     */
    public static final int drawableA1 = 2131231164;
    /**
     * The 2-suffixed uppercase values are not one apart throughout: F2 is 2131231221 but G2 is
     * 2131231225. A field's value cannot be worked out from its letter's place in the alphabet.
     */
    public static final int drawableA2 = 2131231216;
    /**
     * The 3-suffixed column starts at A3 = 2131231493, far above Z2 = 2131231274, and it also
     * skips partway: N3 is 2131231506 and O3 is 2131231511.
     */
    public static final int drawableA3 = 2131231493;
    public static final int drawableA4 = 2131231549;
    public static final int drawableA5 = 2131231706;
    public static final int drawableA6 = 2131231815;
    public static final int drawableA7 = 2131231977;
    /**
     * The bare uppercase names continue one apart from drawableA, B = 2131231061 up to Z =
     * 2131231085, so these 26 fields form one run with no gaps.
     */
    public static final int drawableB = 2131231061;
    /**
     * The 0-suffixed uppercase fields run one apart from A0 = 2131231112 to Z0 = 2131231137, just
     * past drawableLowerZ0 = 2131231111.
     */
    public static final int drawableB0 = 2131231113;
    public static final int drawableB1 = 2131231165;
    public static final int drawableB2 = 2131231217;
    public static final int drawableB3 = 2131231494;
    public static final int drawableB4 = 2131231550;
    public static final int drawableB5 = 2131231707;
    public static final int drawableB6 = 2131231816;
    public static final int drawableB7 = 2131231978;
    public static final int drawableC = 2131231062;
    public static final int drawableC0 = 2131231114;
    public static final int drawableC1 = 2131231166;
    public static final int drawableC2 = 2131231218;
    public static final int drawableC3 = 2131231495;
    public static final int drawableC4 = 2131231551;
    public static final int drawableC5 = 2131231708;
    public static final int drawableC6 = 2131231817;
    public static final int drawableC7 = 2131231979;
    public static final int drawableD = 2131231063;
    public static final int drawableD0 = 2131231115;
    public static final int drawableD1 = 2131231167;
    public static final int drawableD2 = 2131231219;
    public static final int drawableD3 = 2131231496;
    public static final int drawableD4 = 2131231552;
    public static final int drawableD5 = 2131231709;
    public static final int drawableD6 = 2131231821;
    public static final int drawableD7 = 2131231980;
    public static final int drawableE = 2131231064;
    public static final int drawableE0 = 2131231116;
    public static final int drawableE1 = 2131231168;
    public static final int drawableE2 = 2131231220;
    public static final int drawableE3 = 2131231497;
    public static final int drawableE4 = 2131231553;
    public static final int drawableE5 = 2131231710;
    public static final int drawableE6 = 2131231822;
    public static final int drawableE7 = 2131231981;
    public static final int drawableF = 2131231065;
    public static final int drawableF0 = 2131231117;
    public static final int drawableF1 = 2131231169;
    public static final int drawableF2 = 2131231221;
    public static final int drawableF3 = 2131231498;
    public static final int drawableF4 = 2131231554;
    public static final int drawableF5 = 2131231711;
    public static final int drawableF6 = 2131231823;
    public static final int drawableF7 = 2131231982;
    public static final int drawableG = 2131231066;
    public static final int drawableG0 = 2131231118;
    public static final int drawableG1 = 2131231170;
    public static final int drawableG2 = 2131231225;
    public static final int drawableG3 = 2131231499;
    public static final int drawableG4 = 2131231555;
    public static final int drawableG5 = 2131231712;
    public static final int drawableG6 = 2131231824;
    public static final int drawableG7 = 2131231983;
    public static final int drawableH = 2131231067;
    public static final int drawableH0 = 2131231119;
    public static final int drawableH1 = 2131231171;
    public static final int drawableH2 = 2131231226;
    public static final int drawableH3 = 2131231500;
    public static final int drawableH4 = 2131231556;
    public static final int drawableH5 = 2131231713;
    public static final int drawableH6 = 2131231825;
    public static final int drawableH7 = 2131231984;
    public static final int drawableI = 2131231068;
    public static final int drawableI0 = 2131231120;
    public static final int drawableI1 = 2131231172;
    public static final int drawableI2 = 2131231227;
    public static final int drawableI3 = 2131231501;
    public static final int drawableI4 = 2131231557;
    public static final int drawableI5 = 2131231714;
    public static final int drawableI6 = 2131231830;
    public static final int drawableI7 = 2131231987;
    public static final int drawableJ = 2131231069;
    public static final int drawableJ0 = 2131231121;
    public static final int drawableJ1 = 2131231173;
    public static final int drawableJ2 = 2131231228;
    public static final int drawableJ3 = 2131231502;
    public static final int drawableJ4 = 2131231558;
    public static final int drawableJ5 = 2131231715;
    public static final int drawableJ6 = 2131231846;
    public static final int drawableJ7 = 2131231988;
    public static final int drawableK = 2131231070;
    public static final int drawableK0 = 2131231122;
    public static final int drawableK1 = 2131231174;
    public static final int drawableK2 = 2131231229;
    public static final int drawableK3 = 2131231503;
    public static final int drawableK4 = 2131231559;
    public static final int drawableK5 = 2131231716;
    public static final int drawableK6 = 2131231849;
    public static final int drawableK7 = 2131232002;
    public static final int drawableL = 2131231071;
    public static final int drawableL0 = 2131231123;
    public static final int drawableL1 = 2131231175;
    public static final int drawableL2 = 2131231230;
    public static final int drawableL3 = 2131231504;
    public static final int drawableL4 = 2131231560;
    public static final int drawableL5 = 2131231717;
    public static final int drawableL6 = 2131231850;
    public static final int drawableL7 = 2131232003;
    public static final int drawableM = 2131231072;
    public static final int drawableM0 = 2131231124;
    public static final int drawableM1 = 2131231176;
    public static final int drawableM2 = 2131231231;
    public static final int drawableM3 = 2131231505;
    public static final int drawableM4 = 2131231561;
    public static final int drawableM5 = 2131231718;
    public static final int drawableM6 = 2131231853;
    public static final int drawableM7 = 2131232004;
    public static final int drawableN = 2131231073;
    public static final int drawableN0 = 2131231125;
    public static final int drawableN1 = 2131231177;
    public static final int drawableN2 = 2131231232;
    public static final int drawableN3 = 2131231506;
    public static final int drawableN4 = 2131231562;
    public static final int drawableN5 = 2131231719;
    public static final int drawableN6 = 2131231856;
    public static final int drawableN7 = 2131232005;
    public static final int drawableO = 2131231074;
    public static final int drawableO0 = 2131231126;
    public static final int drawableO1 = 2131231178;
    public static final int drawableO2 = 2131231233;
    public static final int drawableO3 = 2131231511;
    public static final int drawableO4 = 2131231563;
    public static final int drawableO5 = 2131231720;
    public static final int drawableO6 = 2131231859;
    public static final int drawableO7 = 2131232006;
    public static final int drawableP = 2131231075;
    public static final int drawableP0 = 2131231127;
    public static final int drawableP1 = 2131231179;
    public static final int drawableP2 = 2131231235;
    public static final int drawableP3 = 2131231512;
    public static final int drawableP4 = 2131231564;
    public static final int drawableP5 = 2131231721;
    public static final int drawableP6 = 2131231865;
    public static final int drawableP7 = 2131232007;
    public static final int drawableQ = 2131231076;
    public static final int drawableQ0 = 2131231128;
    public static final int drawableQ1 = 2131231180;
    public static final int drawableQ2 = 2131231263;
    public static final int drawableQ3 = 2131231513;
    public static final int drawableQ4 = 2131231565;
    public static final int drawableQ5 = 2131231723;
    public static final int drawableQ6 = 2131231880;
    public static final int drawableQ7 = 2131232008;
    public static final int drawableR = 2131231077;
    public static final int drawableR0 = 2131231129;
    public static final int drawableR1 = 2131231181;
    public static final int drawableR2 = 2131231264;
    public static final int drawableR3 = 2131231514;
    public static final int drawableR4 = 2131231566;
    public static final int drawableR5 = 2131231724;
    public static final int drawableR6 = 2131231881;
    public static final int drawableR7 = 2131232022;
    public static final int drawableS = 2131231078;
    public static final int drawableS0 = 2131231130;
    public static final int drawableS1 = 2131231182;
    public static final int drawableS2 = 2131231267;
    public static final int drawableS3 = 2131231515;
    public static final int drawableS4 = 2131231567;
    public static final int drawableS5 = 2131231725;
    public static final int drawableS6 = 2131231885;
    public static final int drawableS7 = 2131232023;
    public static final int drawableT = 2131231079;
    public static final int drawableT0 = 2131231131;
    public static final int drawableT1 = 2131231183;
    public static final int drawableT2 = 2131231268;
    public static final int drawableT3 = 2131231516;
    public static final int drawableT4 = 2131231597;
    public static final int drawableT5 = 2131231726;
    public static final int drawableT6 = 2131231886;
    public static final int drawableT7 = 2131232069;
    /**
     * From U through Z the uppercase groups stop at suffix 6. Only A to T have a 7-suffixed field,
     * so no drawableU7 through drawableZ7 exists, while every lowercase group below reaches 7.
     */
    public static final int drawableU = 2131231080;
    public static final int drawableU0 = 2131231132;
    public static final int drawableU1 = 2131231184;
    public static final int drawableU2 = 2131231269;
    public static final int drawableU3 = 2131231517;
    public static final int drawableU4 = 2131231612;
    public static final int drawableU5 = 2131231727;
    public static final int drawableU6 = 2131231891;
    public static final int drawableV = 2131231081;
    public static final int drawableV0 = 2131231133;
    public static final int drawableV1 = 2131231185;
    public static final int drawableV2 = 2131231270;
    public static final int drawableV3 = 2131231518;
    public static final int drawableV4 = 2131231615;
    public static final int drawableV5 = 2131231728;
    public static final int drawableV6 = 2131231906;
    public static final int drawableW = 2131231082;
    public static final int drawableW0 = 2131231134;
    public static final int drawableW1 = 2131231186;
    public static final int drawableW2 = 2131231271;
    public static final int drawableW3 = 2131231519;
    public static final int drawableW4 = 2131231616;
    public static final int drawableW5 = 2131231729;
    public static final int drawableW6 = 2131231907;
    public static final int drawableX = 2131231083;
    public static final int drawableX0 = 2131231135;
    public static final int drawableX1 = 2131231187;
    public static final int drawableX2 = 2131231272;
    public static final int drawableX3 = 2131231520;
    public static final int drawableX4 = 2131231619;
    public static final int drawableX5 = 2131231730;
    public static final int drawableX6 = 2131231908;
    public static final int drawableY = 2131231084;
    public static final int drawableY0 = 2131231136;
    public static final int drawableY1 = 2131231188;
    public static final int drawableY2 = 2131231273;
    public static final int drawableY3 = 2131231521;
    public static final int drawableY4 = 2131231624;
    public static final int drawableY5 = 2131231736;
    public static final int drawableY6 = 2131231909;
    public static final int drawableZ = 2131231085;
    public static final int drawableZ0 = 2131231137;
    public static final int drawableZ1 = 2131231189;
    public static final int drawableZ2 = 2131231274;
    public static final int drawableZ3 = 2131231522;
    public static final int drawableZ4 = 2131231659;
    public static final int drawableZ5 = 2131231738;
    public static final int drawableZ6 = 2131231910;
    /**
     * Lowercase letters use the Lower prefix, and each of the 26 groups has a bare field plus
     * suffixes 0 to 7. Their bare values start at 2131230879, below every uppercase literal here.
     */
    public static final int drawableLowerA = 2131230879;
    /**
     * The lowercase 0 column runs one apart from a0 = 2131231086 to z0 = 2131231111, starting one
     * past drawableZ = 2131231085.
     */
    public static final int drawableLowerA0 = 2131231086;
    /**
     * The lowercase 1 column runs one apart from 2131231138 to 2131231163, ending one below
     * drawableA1.
     */
    public static final int drawableLowerA1 = 2131231138;
    /**
     * The lowercase 2 column runs one apart from 2131231190 to 2131231215 and is followed directly
     * by drawableA2 = 2131231216.
     */
    public static final int drawableLowerA2 = 2131231190;
    public static final int drawableLowerA3 = 2131231275;
    public static final int drawableLowerA4 = 2131231523;
    public static final int drawableLowerA5 = 2131231663;
    public static final int drawableLowerA6 = 2131231740;
    public static final int drawableLowerA7 = 2131231911;
    public static final int drawableLowerB = 2131230880;
    public static final int drawableLowerB0 = 2131231087;
    public static final int drawableLowerB1 = 2131231139;
    public static final int drawableLowerB2 = 2131231191;
    public static final int drawableLowerB3 = 2131231276;
    public static final int drawableLowerB4 = 2131231524;
    public static final int drawableLowerB5 = 2131231666;
    public static final int drawableLowerB6 = 2131231743;
    public static final int drawableLowerB7 = 2131231912;
    public static final int drawableLowerC = 2131230881;
    public static final int drawableLowerC0 = 2131231088;
    public static final int drawableLowerC1 = 2131231140;
    public static final int drawableLowerC2 = 2131231192;
    public static final int drawableLowerC3 = 2131231277;
    public static final int drawableLowerC4 = 2131231525;
    public static final int drawableLowerC5 = 2131231667;
    public static final int drawableLowerC6 = 2131231744;
    public static final int drawableLowerC7 = 2131231913;
    public static final int drawableLowerD = 2131230882;
    public static final int drawableLowerD0 = 2131231089;
    public static final int drawableLowerD1 = 2131231141;
    public static final int drawableLowerD2 = 2131231193;
    public static final int drawableLowerD3 = 2131231278;
    public static final int drawableLowerD4 = 2131231526;
    public static final int drawableLowerD5 = 2131231674;
    public static final int drawableLowerD6 = 2131231745;
    public static final int drawableLowerD7 = 2131231914;
    public static final int drawableLowerE = 2131230883;
    public static final int drawableLowerE0 = 2131231090;
    public static final int drawableLowerE1 = 2131231142;
    public static final int drawableLowerE2 = 2131231194;
    public static final int drawableLowerE3 = 2131231279;
    public static final int drawableLowerE4 = 2131231527;
    public static final int drawableLowerE5 = 2131231676;
    public static final int drawableLowerE6 = 2131231746;
    public static final int drawableLowerE7 = 2131231915;
    /**
     * Bare lowercase values are one apart only from a to e, 2131230879 to 2131230883. From f =
     * 2131230947 they skip, and the run ends at z = 2131231059, one below drawableA.
     */
    public static final int drawableLowerF = 2131230947;
    public static final int drawableLowerF0 = 2131231091;
    public static final int drawableLowerF1 = 2131231143;
    public static final int drawableLowerF2 = 2131231195;
    public static final int drawableLowerF3 = 2131231280;
    public static final int drawableLowerF4 = 2131231528;
    public static final int drawableLowerF5 = 2131231683;
    public static final int drawableLowerF6 = 2131231747;
    public static final int drawableLowerF7 = 2131231916;
    public static final int drawableLowerG = 2131230956;
    public static final int drawableLowerG0 = 2131231092;
    public static final int drawableLowerG1 = 2131231144;
    public static final int drawableLowerG2 = 2131231196;
    public static final int drawableLowerG3 = 2131231447;
    public static final int drawableLowerG4 = 2131231529;
    public static final int drawableLowerG5 = 2131231684;
    public static final int drawableLowerG6 = 2131231748;
    public static final int drawableLowerG7 = 2131231917;
    public static final int drawableLowerH = 2131230957;
    public static final int drawableLowerH0 = 2131231093;
    public static final int drawableLowerH1 = 2131231145;
    public static final int drawableLowerH2 = 2131231197;
    public static final int drawableLowerH3 = 2131231461;
    public static final int drawableLowerH4 = 2131231530;
    public static final int drawableLowerH5 = 2131231687;
    public static final int drawableLowerH6 = 2131231749;
    public static final int drawableLowerH7 = 2131231918;
    public static final int drawableLowerI = 2131230990;
    public static final int drawableLowerI0 = 2131231094;
    public static final int drawableLowerI1 = 2131231146;
    public static final int drawableLowerI2 = 2131231198;
    public static final int drawableLowerI3 = 2131231462;
    public static final int drawableLowerI4 = 2131231531;
    public static final int drawableLowerI5 = 2131231688;
    public static final int drawableLowerI6 = 2131231750;
    public static final int drawableLowerI7 = 2131231919;
    public static final int drawableLowerJ = 2131230992;
    public static final int drawableLowerJ0 = 2131231095;
    public static final int drawableLowerJ1 = 2131231147;
    public static final int drawableLowerJ2 = 2131231199;
    public static final int drawableLowerJ3 = 2131231463;
    public static final int drawableLowerJ4 = 2131231532;
    public static final int drawableLowerJ5 = 2131231689;
    public static final int drawableLowerJ6 = 2131231751;
    public static final int drawableLowerJ7 = 2131231920;
    public static final int drawableLowerK = 2131230995;
    public static final int drawableLowerK0 = 2131231096;
    public static final int drawableLowerK1 = 2131231148;
    public static final int drawableLowerK2 = 2131231200;
    public static final int drawableLowerK3 = 2131231477;
    public static final int drawableLowerK4 = 2131231533;
    public static final int drawableLowerK5 = 2131231690;
    public static final int drawableLowerK6 = 2131231758;
    public static final int drawableLowerK7 = 2131231921;
    public static final int drawableLowerL = 2131231002;
    public static final int drawableLowerL0 = 2131231097;
    public static final int drawableLowerL1 = 2131231149;
    public static final int drawableLowerL2 = 2131231201;
    public static final int drawableLowerL3 = 2131231478;
    public static final int drawableLowerL4 = 2131231534;
    public static final int drawableLowerL5 = 2131231691;
    public static final int drawableLowerL6 = 2131231760;
    public static final int drawableLowerL7 = 2131231922;
    public static final int drawableLowerM = 2131231023;
    public static final int drawableLowerM0 = 2131231098;
    public static final int drawableLowerM1 = 2131231150;
    public static final int drawableLowerM2 = 2131231202;
    public static final int drawableLowerM3 = 2131231479;
    public static final int drawableLowerM4 = 2131231535;
    public static final int drawableLowerM5 = 2131231692;
    public static final int drawableLowerM6 = 2131231762;
    public static final int drawableLowerM7 = 2131231923;
    public static final int drawableLowerN = 2131231026;
    public static final int drawableLowerN0 = 2131231099;
    public static final int drawableLowerN1 = 2131231151;
    public static final int drawableLowerN2 = 2131231203;
    public static final int drawableLowerN3 = 2131231480;
    public static final int drawableLowerN4 = 2131231536;
    public static final int drawableLowerN5 = 2131231693;
    public static final int drawableLowerN6 = 2131231763;
    public static final int drawableLowerN7 = 2131231924;
    public static final int drawableLowerO = 2131231027;
    public static final int drawableLowerO0 = 2131231100;
    public static final int drawableLowerO1 = 2131231152;
    public static final int drawableLowerO2 = 2131231204;
    public static final int drawableLowerO3 = 2131231481;
    public static final int drawableLowerO4 = 2131231537;
    public static final int drawableLowerO5 = 2131231694;
    public static final int drawableLowerO6 = 2131231764;
    public static final int drawableLowerO7 = 2131231925;
    public static final int drawableLowerP = 2131231028;
    public static final int drawableLowerP0 = 2131231101;
    public static final int drawableLowerP1 = 2131231153;
    public static final int drawableLowerP2 = 2131231205;
    public static final int drawableLowerP3 = 2131231482;
    public static final int drawableLowerP4 = 2131231538;
    public static final int drawableLowerP5 = 2131231695;
    public static final int drawableLowerP6 = 2131231765;
    public static final int drawableLowerP7 = 2131231928;
    public static final int drawableLowerQ = 2131231029;
    public static final int drawableLowerQ0 = 2131231102;
    public static final int drawableLowerQ1 = 2131231154;
    public static final int drawableLowerQ2 = 2131231206;
    public static final int drawableLowerQ3 = 2131231483;
    public static final int drawableLowerQ4 = 2131231539;
    public static final int drawableLowerQ5 = 2131231696;
    public static final int drawableLowerQ6 = 2131231771;
    public static final int drawableLowerQ7 = 2131231929;
    public static final int drawableLowerR = 2131231048;
    public static final int drawableLowerR0 = 2131231103;
    public static final int drawableLowerR1 = 2131231155;
    public static final int drawableLowerR2 = 2131231207;
    public static final int drawableLowerR3 = 2131231484;
    public static final int drawableLowerR4 = 2131231540;
    public static final int drawableLowerR5 = 2131231697;
    public static final int drawableLowerR6 = 2131231784;
    public static final int drawableLowerR7 = 2131231930;
    public static final int drawableLowerS = 2131231050;
    public static final int drawableLowerS0 = 2131231104;
    public static final int drawableLowerS1 = 2131231156;
    public static final int drawableLowerS2 = 2131231208;
    public static final int drawableLowerS3 = 2131231485;
    public static final int drawableLowerS4 = 2131231541;
    public static final int drawableLowerS5 = 2131231698;
    public static final int drawableLowerS6 = 2131231785;
    public static final int drawableLowerS7 = 2131231931;
    public static final int drawableLowerT = 2131231051;
    public static final int drawableLowerT0 = 2131231105;
    public static final int drawableLowerT1 = 2131231157;
    public static final int drawableLowerT2 = 2131231209;
    public static final int drawableLowerT3 = 2131231486;
    public static final int drawableLowerT4 = 2131231542;
    public static final int drawableLowerT5 = 2131231699;
    public static final int drawableLowerT6 = 2131231791;
    public static final int drawableLowerT7 = 2131231941;
    public static final int drawableLowerU = 2131231054;
    public static final int drawableLowerU0 = 2131231106;
    public static final int drawableLowerU1 = 2131231158;
    public static final int drawableLowerU2 = 2131231210;
    public static final int drawableLowerU3 = 2131231487;
    public static final int drawableLowerU4 = 2131231543;
    public static final int drawableLowerU5 = 2131231700;
    public static final int drawableLowerU6 = 2131231793;
    public static final int drawableLowerU7 = 2131231943;
    public static final int drawableLowerV = 2131231055;
    public static final int drawableLowerV0 = 2131231107;
    public static final int drawableLowerV1 = 2131231159;
    public static final int drawableLowerV2 = 2131231211;
    public static final int drawableLowerV3 = 2131231488;
    public static final int drawableLowerV4 = 2131231544;
    public static final int drawableLowerV5 = 2131231701;
    public static final int drawableLowerV6 = 2131231809;
    public static final int drawableLowerV7 = 2131231945;
    public static final int drawableLowerW = 2131231056;
    public static final int drawableLowerW0 = 2131231108;
    public static final int drawableLowerW1 = 2131231160;
    public static final int drawableLowerW2 = 2131231212;
    public static final int drawableLowerW3 = 2131231489;
    public static final int drawableLowerW4 = 2131231545;
    public static final int drawableLowerW5 = 2131231702;
    public static final int drawableLowerW6 = 2131231811;
    public static final int drawableLowerW7 = 2131231947;
    public static final int drawableLowerX = 2131231057;
    public static final int drawableLowerX0 = 2131231109;
    public static final int drawableLowerX1 = 2131231161;
    public static final int drawableLowerX2 = 2131231213;
    public static final int drawableLowerX3 = 2131231490;
    public static final int drawableLowerX4 = 2131231546;
    public static final int drawableLowerX5 = 2131231703;
    public static final int drawableLowerX6 = 2131231812;
    public static final int drawableLowerX7 = 2131231963;
    public static final int drawableLowerY = 2131231058;
    public static final int drawableLowerY0 = 2131231110;
    public static final int drawableLowerY1 = 2131231162;
    public static final int drawableLowerY2 = 2131231214;
    public static final int drawableLowerY3 = 2131231491;
    public static final int drawableLowerY4 = 2131231547;
    public static final int drawableLowerY5 = 2131231704;
    public static final int drawableLowerY6 = 2131231813;
    public static final int drawableLowerY7 = 2131231973;
    public static final int drawableLowerZ = 2131231059;
    public static final int drawableLowerZ0 = 2131231111;
    public static final int drawableLowerZ1 = 2131231163;
    public static final int drawableLowerZ2 = 2131231215;
    public static final int drawableLowerZ3 = 2131231492;
    public static final int drawableLowerZ4 = 2131231548;
    public static final int drawableLowerZ5 = 2131231705;
    public static final int drawableLowerZ6 = 2131231814;
    /**
     * drawableLowerZ7 = 2131231976 sits one below drawableA7 = 2131231977, so this group's last
     * value meets the uppercase 7 column.
     */
    public static final int drawableLowerZ7 = 2131231976;

    // Drawables read by name (photo picker).
    public static final int ic_confirm_checked = tool.video.screen.recorder.R.drawable.ic_confirm_checked;
    /**
     * This field and ic_confirm_checked above read R.drawable rather than a literal. Such a field
     * is a compile-time constant only if the R field it reads is one. Otherwise it is set when
     * this class is initialized and cannot be used as a switch case label.
     */
    public static final int ic_confirm_unchecked = tool.video.screen.recorder.R.drawable.ic_confirm_unchecked;
    /**
     * This field and every field after it name an R.drawable field directly. Renaming or removing
     * that drawable makes this class fail to compile, instead of leaving a stale number behind.
     */
    public static final int albumPlaceholder = tool.video.screen.recorder.R.drawable.album_placeholder;
    public static final int albumExtra = tool.video.screen.recorder.R.drawable.album_extra;
    public static final int groupNone = tool.video.screen.recorder.R.drawable.ic_group_none;
    public static final int icSkewX = tool.video.screen.recorder.R.drawable.ic_editor_skew_x;
    public static final int icSkewY = tool.video.screen.recorder.R.drawable.ic_editor_skew_y;
    /**
     * icRotate reads ic_editor_rotate, while iconRotate and ic_rotate further down read
     * stitch_icon_rotate, so the rotate names in this block give two different ids.
     */
    public static final int icRotate = tool.video.screen.recorder.R.drawable.ic_editor_rotate;
    public static final int handleVertical = tool.video.screen.recorder.R.drawable.collage_handle_vertical;
    public static final int handleHorizontal = tool.video.screen.recorder.R.drawable.collage_handle_horizontal;
    public static final int colorNone = tool.video.screen.recorder.R.drawable.stitch_color_none;
    public static final int filterNoneSelected = tool.video.screen.recorder.R.drawable.stitch_filter_none_selected;
    public static final int filterNoneThumb = tool.video.screen.recorder.R.drawable.stitch_filter_none_thumb;
    public static final int filterSelected = tool.video.screen.recorder.R.drawable.stitch_filter_selected;
    /**
     * filter_set_selected_foreground and itemSelectedForeground both read
     * stitch_filter_set_selected_foreground and hold equal ids. A test of an id against one of
     * them also matches the other.
     */
    public static final int filter_set_selected_foreground = tool.video.screen.recorder.R.drawable.stitch_filter_set_selected_foreground;
    /**
     * ic_panel_apply, ic_action and ic_confirm in the collage group all read
     * stitch_ic_panel_apply. Pointing one of these names at another drawable means editing only
     * that field's reference; the other two keep the old id.
     */
    public static final int ic_panel_apply = tool.video.screen.recorder.R.drawable.stitch_ic_panel_apply;
    public static final int iconAdd = tool.video.screen.recorder.R.drawable.stitch_icon_add;
    public static final int iconAdjust = tool.video.screen.recorder.R.drawable.stitch_icon_adjust;
    public static final int iconBackground = tool.video.screen.recorder.R.drawable.stitch_icon_background;
    public static final int iconBorderFirst = tool.video.screen.recorder.R.drawable.stitch_icon_border_first;
    public static final int iconBorderSecond = tool.video.screen.recorder.R.drawable.stitch_icon_border_second;
    public static final int iconDelete = tool.video.screen.recorder.R.drawable.stitch_icon_delete;
    public static final int iconEdit = tool.video.screen.recorder.R.drawable.stitch_icon_edit;
    public static final int iconFlipHorizontal = tool.video.screen.recorder.R.drawable.stitch_icon_flip_horizontal;
    public static final int iconFlipVertical = tool.video.screen.recorder.R.drawable.stitch_icon_flip_vertical;
    public static final int iconReplace = tool.video.screen.recorder.R.drawable.stitch_icon_replace;
    public static final int iconRotate = tool.video.screen.recorder.R.drawable.stitch_icon_rotate;
    /**
     * freestyleControlTopLeft reads freestyle_control_delete and freestyleControlBottomRight reads
     * freestyle_control_scale. The field name carries the corner and the reference carries the
     * drawable, so the icon at a corner is changed through the reference.
     */
    public static final int freestyleControlTopLeft = tool.video.screen.recorder.R.drawable.freestyle_control_delete;
    public static final int freestyleControlBottomRight = tool.video.screen.recorder.R.drawable.freestyle_control_scale;
    public static final int ic_action = tool.video.screen.recorder.R.drawable.stitch_ic_panel_apply;
    public static final int itemSelectedForeground = tool.video.screen.recorder.R.drawable.stitch_filter_set_selected_foreground;
    /**
     * noFrame reads multifit_no_frame, while ic_frame_none, noneIcon and frameNone read
     * collage_ic_frame_none, so these "none" names do not share one id.
     */
    public static final int noFrame = tool.video.screen.recorder.R.drawable.multifit_no_frame;
    /**
     * ic_rotate, ic_flip_vertical, ic_flip_horizontal, ic_pick and ic_edit repeat the ids of
     * iconRotate, iconFlipVertical, iconFlipHorizontal, iconReplace and iconEdit above. ic_pick
     * reads stitch_icon_replace, the same as iconReplace.
     */
    public static final int ic_rotate = tool.video.screen.recorder.R.drawable.stitch_icon_rotate;
    public static final int ic_flip_vertical = tool.video.screen.recorder.R.drawable.stitch_icon_flip_vertical;
    public static final int ic_flip_horizontal = tool.video.screen.recorder.R.drawable.stitch_icon_flip_horizontal;
    public static final int ic_pick = tool.video.screen.recorder.R.drawable.stitch_icon_replace;
    public static final int ic_edit = tool.video.screen.recorder.R.drawable.stitch_icon_edit;
    /**
     * ic_rotate_operation_alt reads stitch_icon_adjust, the same id as iconAdjust near the top of
     * this block.
     */
    public static final int ic_rotate_operation_alt = tool.video.screen.recorder.R.drawable.stitch_icon_adjust;
    /**
     * ic_rotate_operation, ic_filter and ic_flip_operation read freestyle_ic_filter,
     * freestyle_ic_photos and freestyle_ic_glitch, in that order. The drawable each field yields
     * is set by the reference on the right.
     */
    public static final int ic_rotate_operation = tool.video.screen.recorder.R.drawable.freestyle_ic_filter;
    public static final int ic_filter = tool.video.screen.recorder.R.drawable.freestyle_ic_photos;
    public static final int ic_flip_operation = tool.video.screen.recorder.R.drawable.freestyle_ic_glitch;
    // collage screen and its panels
    public static final int addImage = tool.video.screen.recorder.R.drawable.collage_add_image;
    /**
     * bgSample1 through bgSample5 each read their own collage_bg_sample drawable, whose number
     * matches the field suffix, so the five ids are distinct.
     */
    public static final int bgSample1 = tool.video.screen.recorder.R.drawable.collage_bg_sample1;
    public static final int bgSample2 = tool.video.screen.recorder.R.drawable.collage_bg_sample2;
    public static final int bgSample3 = tool.video.screen.recorder.R.drawable.collage_bg_sample3;
    public static final int bgSample4 = tool.video.screen.recorder.R.drawable.collage_bg_sample4;
    public static final int bgSample5 = tool.video.screen.recorder.R.drawable.collage_bg_sample5;
    /**
     * colorPickerIcon and ic_color_picker in the canvas2 group both read collage_color_picker_icon
     * and hold the same id.
     */
    public static final int colorPickerIcon = tool.video.screen.recorder.R.drawable.collage_color_picker_icon;
    public static final int glitchCheck = tool.video.screen.recorder.R.drawable.collage_glitch_check;
    public static final int glitchNone = tool.video.screen.recorder.R.drawable.collage_glitch_none;
    /**
     * ic_close reads collage_ic_close and ic_close_panel reads vector_close, so the two close
     * names give different ids.
     */
    public static final int ic_close = tool.video.screen.recorder.R.drawable.collage_ic_close;
    public static final int ic_done = tool.video.screen.recorder.R.drawable.collage_ic_done;
    /**
     * The ic_menu_ fields from here through ic_menu_transform each read the collage_ic_menu_
     * drawable of the same name, one id per field with none shared inside this run.
     */
    public static final int ic_menu_adjust = tool.video.screen.recorder.R.drawable.collage_ic_menu_adjust;
    public static final int ic_menu_apply_all = tool.video.screen.recorder.R.drawable.collage_ic_menu_apply_all;
    public static final int ic_menu_background = tool.video.screen.recorder.R.drawable.collage_ic_menu_background;
    public static final int ic_menu_border_switch = tool.video.screen.recorder.R.drawable.collage_ic_menu_border_switch;
    public static final int ic_menu_corner = tool.video.screen.recorder.R.drawable.collage_ic_menu_corner;
    public static final int ic_menu_crop = tool.video.screen.recorder.R.drawable.collage_ic_menu_crop;
    public static final int ic_menu_delete = tool.video.screen.recorder.R.drawable.collage_ic_menu_delete;
    public static final int ic_menu_flip_horizontal = tool.video.screen.recorder.R.drawable.collage_ic_menu_flip_horizontal;
    public static final int ic_menu_flip_vertical = tool.video.screen.recorder.R.drawable.collage_ic_menu_flip_vertical;
    public static final int ic_menu_rotate_left = tool.video.screen.recorder.R.drawable.collage_ic_menu_rotate_left;
    public static final int ic_menu_rotate_right = tool.video.screen.recorder.R.drawable.collage_ic_menu_rotate_right;
    public static final int ic_menu_sticker = tool.video.screen.recorder.R.drawable.collage_ic_menu_sticker;
    public static final int ic_menu_swap = tool.video.screen.recorder.R.drawable.collage_ic_menu_swap;
    public static final int ic_menu_template = tool.video.screen.recorder.R.drawable.collage_ic_menu_template;
    public static final int ic_menu_transform = tool.video.screen.recorder.R.drawable.collage_ic_menu_transform;
    /**
     * ic_mirror_horizontal and ic_mirror_vertical read collage_ic_mirror_ drawables, which are
     * separate from ic_menu_flip_horizontal and ic_menu_flip_vertical above and from the stitch
     * flip icons in the earlier block.
     */
    public static final int ic_mirror_horizontal = tool.video.screen.recorder.R.drawable.collage_ic_mirror_horizontal;
    public static final int ic_mirror_vertical = tool.video.screen.recorder.R.drawable.collage_ic_mirror_vertical;
    /**
     * selectedFrame reads collage_selected_frame. item_selected_foreground, selectedBorder and
     * frameChecked read collage_item_selected_foreground, a different id.
     */
    public static final int selectedFrame = tool.video.screen.recorder.R.drawable.collage_selected_frame;
    public static final int ic_confirm = tool.video.screen.recorder.R.drawable.stitch_ic_panel_apply;
    /**
     * selectedCheck repeats filterSelected's id, stitch_filter_selected, here in the collage
     * group.
     */
    public static final int selectedCheck = tool.video.screen.recorder.R.drawable.stitch_filter_selected;
    public static final int ic_close_panel = tool.video.screen.recorder.R.drawable.vector_close;
    public static final int colorCircle = tool.video.screen.recorder.R.drawable.collage_color_circle;
    /**
     * textColor0 through textColor7 read eight collage_text_color_ drawables numbered like the
     * field suffixes. No field exists past 7.
     */
    public static final int textColor0 = tool.video.screen.recorder.R.drawable.collage_text_color_0;
    public static final int textColor1 = tool.video.screen.recorder.R.drawable.collage_text_color_1;
    public static final int textColor2 = tool.video.screen.recorder.R.drawable.collage_text_color_2;
    public static final int textColor3 = tool.video.screen.recorder.R.drawable.collage_text_color_3;
    public static final int textColor4 = tool.video.screen.recorder.R.drawable.collage_text_color_4;
    public static final int textColor5 = tool.video.screen.recorder.R.drawable.collage_text_color_5;
    public static final int textColor6 = tool.video.screen.recorder.R.drawable.collage_text_color_6;
    public static final int textColor7 = tool.video.screen.recorder.R.drawable.collage_text_color_7;
    public static final int fontSelected = tool.video.screen.recorder.R.drawable.collage_font_selected;
    /**
     * ic_frame_none reads collage_ic_frame_none, the id given again further down as noneIcon and
     * frameNone.
     */
    public static final int ic_frame_none = tool.video.screen.recorder.R.drawable.collage_ic_frame_none;
    public static final int item_selected_foreground = tool.video.screen.recorder.R.drawable.collage_item_selected_foreground;
    public static final int swatchSelected = tool.video.screen.recorder.R.drawable.collage_swatch_selected;
    public static final int templateSelected = tool.video.screen.recorder.R.drawable.collage_template_selected;
    // photo editor tools (editor2)
    public static final int selectedBorder = tool.video.screen.recorder.R.drawable.collage_item_selected_foreground;
    /**
     * noneIcon equals ic_frame_none, and selectedBorder just above equals
     * item_selected_foreground, so these editor2 fields reuse the collage group's ids.
     */
    public static final int noneIcon = tool.video.screen.recorder.R.drawable.collage_ic_frame_none;
    // photo editor region adjust tool
    public static final int ic_brightness = tool.video.screen.recorder.R.drawable.editor_ic_brightness;
    /**
     * ic_brightness, ic_contrast and ic_saturation are the only fields here that read drawables
     * whose names start with editor_ic_.
     */
    public static final int ic_contrast = tool.video.screen.recorder.R.drawable.editor_ic_contrast;
    public static final int ic_saturation = tool.video.screen.recorder.R.drawable.editor_ic_saturation;
    // photo editor tools (editor2)
    public static final int frameChecked = tool.video.screen.recorder.R.drawable.collage_item_selected_foreground;
    /**
     * frameChecked and frameNone are a third pair of names for collage_item_selected_foreground
     * and collage_ic_frame_none, beside selectedBorder with noneIcon and item_selected_foreground
     * with ic_frame_none.
     */
    public static final int frameNone = tool.video.screen.recorder.R.drawable.collage_ic_frame_none;
    // photo editor tools (editor2)
    public static final int ic_tab_alpha = tool.video.screen.recorder.R.drawable.editor2_ic_tab_alpha;
    /**
     * Each of the four editor2 tab fields reads its own editor2_ic_tab_ drawable, whose suffix
     * matches the field name.
     */
    public static final int ic_tab_stretch = tool.video.screen.recorder.R.drawable.editor2_ic_tab_stretch;
    public static final int ic_tab_paint = tool.video.screen.recorder.R.drawable.editor2_ic_tab_paint;
    public static final int ic_tab_eraser = tool.video.screen.recorder.R.drawable.editor2_ic_tab_eraser;
    // canvas tool background (canvas2)
    public static final int ic_color_picker = tool.video.screen.recorder.R.drawable.collage_color_picker_icon;
    /**
     * swatch_image_one to swatch_image_five read option_source, option_one_to_one, option_color,
     * option_image and option_shape in that order. The number in each field name gives only its
     * place in this list.
     */
    public static final int swatch_image_one = tool.video.screen.recorder.R.drawable.option_source;
    public static final int swatch_image_two = tool.video.screen.recorder.R.drawable.option_one_to_one;
    public static final int swatch_image_three = tool.video.screen.recorder.R.drawable.option_color;
    public static final int swatch_image_four = tool.video.screen.recorder.R.drawable.option_image;
    public static final int swatch_image_five = tool.video.screen.recorder.R.drawable.option_shape;
    /**
     * ic_add_image duplicates addImage; both read collage_add_image.
     */
    public static final int ic_add_image = tool.video.screen.recorder.R.drawable.collage_add_image;
    // cutout tool
    public static final int toolSelectedBackground = tool.video.screen.recorder.R.drawable.cutout_tool_selected_background;
    public static final int shapeDrawIcon = tool.video.screen.recorder.R.drawable.cutout_shape_draw;
    public static final int navigationItemBackground = tool.video.screen.recorder.R.drawable.navigation_item_background;
    public static final int navigationItemDefaultIcon = tool.video.screen.recorder.R.drawable.navigation_item_default_icon;
    // canvas tool (canvas1)
    public static final int ratio_tab_icon = tool.video.screen.recorder.R.drawable.canvas_tab_ratio;
    /**
     * In the canvas1 tabs the reference, not the field name, decides the drawable. effect_tab_icon
     * reads canvas_tab_background, stickers_tab_icon canvas_tab_border, text_tab_icon
     * canvas_tab_shadow and frame_tab_icon canvas_tab_scale. Only ratio_tab_icon matches its
     * resource, canvas_tab_ratio.
     */
    public static final int effect_tab_icon = tool.video.screen.recorder.R.drawable.canvas_tab_background;
    public static final int stickers_tab_icon = tool.video.screen.recorder.R.drawable.canvas_tab_border;
    public static final int text_tab_icon = tool.video.screen.recorder.R.drawable.canvas_tab_shadow;
    public static final int frame_tab_icon = tool.video.screen.recorder.R.drawable.canvas_tab_scale;
    /**
     * ic_check reads ic_item_check and ic_none reads ic_filter_none. Neither shares an id with
     * selectedCheck or ic_frame_none used by the other groups.
     */
    public static final int ic_check = tool.video.screen.recorder.R.drawable.ic_item_check;
    public static final int ic_none = tool.video.screen.recorder.R.drawable.ic_filter_none;
    public static final int pattern_none_background = tool.video.screen.recorder.R.drawable.canvas_pattern_none_background;
    public static final int pattern_check_background = tool.video.screen.recorder.R.drawable.canvas_pattern_check_background;
    /**
     * pattern_none_check_background is its own canvas_pattern_ drawable, not built from the two
     * pattern fields above it, so the three pattern ids are separate.
     */
    public static final int pattern_none_check_background = tool.video.screen.recorder.R.drawable.canvas_pattern_none_check_background;
}
