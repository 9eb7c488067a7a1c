package android.support.v4.a;

/**
 * Chosen by the static block in by when SDK_INT is 20 or higher.
 */
final class ca
    implements bz
{
}
