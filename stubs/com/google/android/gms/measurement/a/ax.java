// Stand-in for an absent class of Play services measurement (its setting flags), with only the
// members these fragments call; the library's values are absent, so each flag holds 0 or "".
package com.google.android.gms.measurement.a;

final class ax
{
    static final ay<String> ans = new ay<>("ans", "");
    static final ay<String> anG = new ay<>("anG", "");
    static final ay<Long> anu = new ay<>("anu", 0L);
    static final ay<Long> anv = new ay<>("anv", 0L);
    static final ay<Long> anH = new ay<>("anH", 0L);
    static final ay<Long> anI = new ay<>("anI", 0L);
    static final ay<Long> anJ = new ay<>("anJ", 0L);
    static final ay<Long> anK = new ay<>("anK", 0L);
    static final ay<Long> anL = new ay<>("anL", 0L);
    static final ay<Long> anM = new ay<>("anM", 0L);
    static final ay<Long> anO = new ay<>("anO", 0L);
    static final ay<Long> anQ = new ay<>("anQ", 0L);
    static final ay<Integer> anA = new ay<>("anA", 0);
    static final ay<Integer> anB = new ay<>("anB", 0);
    static final ay<Integer> anC = new ay<>("anC", 0);
    static final ay<Integer> anD = new ay<>("anD", 0);
    static final ay<Integer> anE = new ay<>("anE", 0);
    static final ay<Integer> anN = new ay<>("anN", 0);
}
