package android.support.v4.a;

/**
 * Chosen by the static block in by when SDK_INT is 16 through 19.
 */
final class cc
    implements bz
{
}
