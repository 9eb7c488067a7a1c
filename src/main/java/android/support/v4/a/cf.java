package android.support.v4.a;

/**
 * Abstract and memberless, so it can only be used through a subclass.
 */
public abstract class cf
{
}
