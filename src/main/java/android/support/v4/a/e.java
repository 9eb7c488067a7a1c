package android.support.v4.a;

public interface e
{

    /**
     * Single abstract method, so a lambda can implement this interface.
     */
    public abstract void d(int i);
}
