// Stand-in for an absent class of the support library, with only the members these fragments call.
package android.support.v4.c;

public interface g
{
    android.view.View onCreateView(android.view.View parent, String name, android.content.Context context, android.util.AttributeSet attrs);
}
