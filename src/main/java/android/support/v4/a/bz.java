package android.support.v4.a;

/**
 * Declares no members of its own; ca, cb and cc implement it.
 */
public interface bz
    extends javax.microedition.io.Connection
{
}
