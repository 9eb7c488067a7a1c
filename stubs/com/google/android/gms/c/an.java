// Stand-in for an absent class of Play services measurement (the error of a bad message), with
// only what these fragments use.
package com.google.android.gms.c;

public class an extends java.io.IOException
{
}
