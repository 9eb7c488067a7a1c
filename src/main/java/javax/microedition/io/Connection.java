package javax.microedition.io;

/**
 * A marker interface of the J2ME io package; it declares no members.
 */
public interface Connection
{
}
