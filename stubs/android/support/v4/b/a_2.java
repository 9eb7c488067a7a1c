// Stand-in for an absent class of the support library, with only the members these fragments call.
package android.support.v4.b;

public class a_2<K, V> extends java.util.HashMap<K, V>
{
}
