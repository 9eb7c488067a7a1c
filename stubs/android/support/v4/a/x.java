// Stand-in for an absent class of the support library, with only the members these fragments call.
package android.support.v4.a;

public abstract class x
{
    public abstract android.view.View onFindViewById(int id);

    public abstract boolean onHasView();
}
