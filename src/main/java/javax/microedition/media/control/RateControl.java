package javax.microedition.media.control;

/** J2ME RateControl: the rate in thousandths of a percent (100000 plays at normal speed). */
public interface RateControl {
    /** Sets the rate and returns the one now in use. */
    int setRate(int rate);
}
