/*
 * Callback contract: a boolean check on a long and a y, and an ab consumer.
 */
package com.google.android.gms.measurement.a;

interface ao
{
    boolean a(long l, com.google.android.gms.c.y data);

    void c(com.google.android.gms.c.ab hit);
}
