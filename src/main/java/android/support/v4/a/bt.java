package android.support.v4.a;

public class bt
{
    /**
     * Package-private constructor: only code in this package can create or subclass it.
     */
    bt()
    {
    }
}
