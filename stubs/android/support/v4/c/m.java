// Stand-in for an absent class of the support library, with only the members these fragments call.
package android.support.v4.c;

class m extends n
{
}
