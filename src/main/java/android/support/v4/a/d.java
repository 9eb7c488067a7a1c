package android.support.v4.a;

/**
 * Static entry points that the game, the shop, Facebook and push code call under this name.
 */
public final class d {
}
