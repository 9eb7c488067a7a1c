package javax.microedition.b.a;

/** J2ME RateControl: the rate in thousandths of a percent (100000 plays at normal speed). */
public interface a_2 {
    /** Sets the rate and returns the one now in use. */
    int hl(int rate);
}
