package android.support.v4.a;

public class ce
{
    /**
     * Package-private constructor; the static block in by creates one instance.
     */
    ce()
    {
    }
}
