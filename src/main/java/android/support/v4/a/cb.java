package android.support.v4.a;

/**
 * Chosen by the static block in by when SDK_INT is below 16.
 */
final class cb
    implements bz
{
}
