package javax.microedition.a;

/**
 * A marker interface of the J2ME io package; it declares no members.
 */
public interface b
{
}
