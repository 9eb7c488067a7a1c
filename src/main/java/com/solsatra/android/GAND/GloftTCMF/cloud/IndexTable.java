/*
 * Declares only int constants, which any implementing class can use unqualified. tableEntry1 to
 * tableEntry144 cover the contiguous values 0 to 112, and 31 of those names repeat a value already
 * taken. That leaves 113 distinct values for 144 names, followed by three operation codes and a
 * bound.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public abstract interface IndexTable
{
  public static final int tableEntry1 = 0;
  /**
   * tableEntry2 and tableEntry3 are both 1, so either name selects the same value; a switch cannot
   * list both as case labels, since duplicate case constants do not compile.
   */
  public static final int tableEntry2 = 1;
  public static final int tableEntry3 = 1;
  public static final int tableEntry4 = 2;
  public static final int tableEntry5 = 3;
  public static final int tableEntry6 = 4;
  public static final int tableEntry7 = 5;
  public static final int tableEntry8 = 6;
  public static final int tableEntry9 = 7;
  /**
   * tableEntry10 to tableEntry14 all equal 8. Each such run widens the gap between a name's number
   * and its value: tableEntry15 is 9, six below its number.
   */
  public static final int tableEntry10 = 8;
  public static final int tableEntry11 = 8;
  public static final int tableEntry12 = 8;
  public static final int tableEntry13 = 8;
  public static final int tableEntry14 = 8;
  public static final int tableEntry15 = 9;
  public static final int tableEntry16 = 10;
  public static final int tableEntry17 = 11;
  public static final int tableEntry18 = 12;
  public static final int tableEntry19 = 13;
  public static final int tableEntry20 = 14;
  public static final int tableEntry21 = 15;
  public static final int tableEntry22 = 16;
  public static final int tableEntry23 = 17;
  public static final int tableEntry24 = 18;
  public static final int tableEntry25 = 19;
  public static final int tableEntry26 = 20;
  public static final int tableEntry27 = 21;
  public static final int tableEntry28 = 22;
  public static final int tableEntry29 = 23;
  public static final int tableEntry30 = 24;
  public static final int tableEntry31 = 25;
  public static final int tableEntry32 = 26;
  public static final int tableEntry33 = 27;
  public static final int tableEntry34 = 28;
  /**
   * tableEntry35 to tableEntry39 all equal 29, and tableEntry40 continues at 30.
   */
  public static final int tableEntry35 = 29;
  public static final int tableEntry36 = 29;
  public static final int tableEntry37 = 29;
  public static final int tableEntry38 = 29;
  public static final int tableEntry39 = 29;
  public static final int tableEntry40 = 30;
  public static final int tableEntry41 = 31;
  public static final int tableEntry42 = 32;
  public static final int tableEntry43 = 33;
  public static final int tableEntry44 = 34;
  public static final int tableEntry45 = 35;
  public static final int tableEntry46 = 36;
  public static final int tableEntry47 = 37;
  /**
   * Eleven names, tableEntry48 to tableEntry58, share 38, the longest run of shared values here.
   */
  public static final int tableEntry48 = 38;
  public static final int tableEntry49 = 38;
  public static final int tableEntry50 = 38;
  public static final int tableEntry51 = 38;
  public static final int tableEntry52 = 38;
  public static final int tableEntry53 = 38;
  public static final int tableEntry54 = 38;
  public static final int tableEntry55 = 38;
  public static final int tableEntry56 = 38;
  public static final int tableEntry57 = 38;
  public static final int tableEntry58 = 38;
  public static final int tableEntry59 = 39;
  public static final int tableEntry60 = 40;
  public static final int tableEntry61 = 41;
  public static final int tableEntry62 = 42;
  public static final int tableEntry63 = 43;
  public static final int tableEntry64 = 44;
  public static final int tableEntry65 = 45;
  public static final int tableEntry66 = 46;
  public static final int tableEntry67 = 47;
  /**
   * tableEntry68 to tableEntry70 share 48, and tableEntry71 continues at 49.
   */
  public static final int tableEntry68 = 48;
  public static final int tableEntry69 = 48;
  public static final int tableEntry70 = 48;
  public static final int tableEntry71 = 49;
  public static final int tableEntry72 = 50;
  public static final int tableEntry73 = 51;
  public static final int tableEntry74 = 52;
  public static final int tableEntry75 = 53;
  public static final int tableEntry76 = 54;
  public static final int tableEntry77 = 55;
  public static final int tableEntry78 = 56;
  public static final int tableEntry79 = 57;
  public static final int tableEntry80 = 58;
  public static final int tableEntry81 = 59;
  public static final int tableEntry82 = 60;
  public static final int tableEntry83 = 61;
  public static final int tableEntry84 = 62;
  public static final int tableEntry85 = 63;
  public static final int tableEntry86 = 64;
  public static final int tableEntry87 = 65;
  public static final int tableEntry88 = 66;
  /**
   * tableEntry89 to tableEntry91 share 67; three entries further on, tableEntry96 to tableEntry98
   * share 72.
   */
  public static final int tableEntry89 = 67;
  public static final int tableEntry90 = 67;
  public static final int tableEntry91 = 67;
  public static final int tableEntry92 = 68;
  public static final int tableEntry93 = 69;
  public static final int tableEntry94 = 70;
  public static final int tableEntry95 = 71;
  public static final int tableEntry96 = 72;
  public static final int tableEntry97 = 72;
  public static final int tableEntry98 = 72;
  public static final int tableEntry99 = 73;
  public static final int tableEntry100 = 74;
  public static final int tableEntry101 = 75;
  /**
   * Six names, tableEntry102 to tableEntry107, share 76.
   */
  public static final int tableEntry102 = 76;
  public static final int tableEntry103 = 76;
  public static final int tableEntry104 = 76;
  public static final int tableEntry105 = 76;
  public static final int tableEntry106 = 76;
  public static final int tableEntry107 = 76;
  public static final int tableEntry108 = 77;
  public static final int tableEntry109 = 78;
  public static final int tableEntry110 = 79;
  public static final int tableEntry111 = 80;
  public static final int tableEntry112 = 81;
  public static final int tableEntry113 = 82;
  public static final int tableEntry114 = 83;
  public static final int tableEntry115 = 84;
  public static final int tableEntry116 = 85;
  public static final int tableEntry117 = 86;
  public static final int tableEntry118 = 87;
  /**
   * tableEntry119 and tableEntry120 both equal 88; from tableEntry121 on, each name has its own
   * value, rising by one to 112.
   */
  public static final int tableEntry119 = 88;
  public static final int tableEntry120 = 88;
  public static final int tableEntry121 = 89;
  public static final int tableEntry122 = 90;
  public static final int tableEntry123 = 91;
  public static final int tableEntry124 = 92;
  public static final int tableEntry125 = 93;
  public static final int tableEntry126 = 94;
  public static final int tableEntry127 = 95;
  public static final int tableEntry128 = 96;
  public static final int tableEntry129 = 97;
  public static final int tableEntry130 = 98;
  public static final int tableEntry131 = 99;
  public static final int tableEntry132 = 100;
  public static final int tableEntry133 = 101;
  public static final int tableEntry134 = 102;
  public static final int tableEntry135 = 103;
  public static final int tableEntry136 = 104;
  public static final int tableEntry137 = 105;
  public static final int tableEntry138 = 106;
  public static final int tableEntry139 = 107;
  public static final int tableEntry140 = 108;
  public static final int tableEntry141 = 109;
  public static final int tableEntry142 = 110;
  public static final int tableEntry143 = 111;
  /**
   * tableEntry144 holds 112, the highest table value, so every tableEntry value lies in 0 to 112.
   */
  public static final int tableEntry144 = 112;
  /** The operations on the player's profile in the online services' store (ProfileClient), numbered after the slots. */
  public static final int opGetProfile = 113;
  /**
   * opSetProfile and opDeleteProfile are 114 and 115, so the three operation codes are consecutive
   * and none equals a tableEntry value.
   */
  public static final int opSetProfile = 114;
  public static final int opDeleteProfile = 115;
  /**
   * max is 113, one past the highest tableEntry value, so an array of length max has an index for
   * every tableEntry constant; it equals opGetProfile, so a test value < max is false for all
   * three operation codes.
   */
  public static final int max = 113;
}
