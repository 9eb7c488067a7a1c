/*
 * Holds an optional name and Boolean and moves them through the same tagged stream shape as its
 * sibling classes. a(al) reads tags 10 and 16 into name and ajN, a(am) writes them as fields 1 and
 * 2, and vF() totals the matching amounts. A lazily created, shared empty array from vJ() is what
 * v starts its list of these entries with.
 */
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public final class u extends ap {
    /**
     * Shared zero-length array returned by vJ(); volatile so a reference set under the lock is
     * seen by threads that skip the lock.
     */
    private static volatile u[] ajM;
    public String name;
    public Boolean ajN;
    
    public u() {
        this.name = null;
        this.ajN = null;
        this.alk = -1;
    }
    
    /**
     * Checks once without the lock and again inside it, so concurrent first calls create at most
     * one array; being empty, it can be shared by every caller.
     */
    public static u[] vJ() {
        if (ajM == null) {
            synchronized (ao.alj) {
                if (ajM == null) {
                    ajM = new u[0];
                }
            }
        }
        return ajM;
    }
    
    @Override
	public final ap a(final al input) throws an, UnsupportedEncodingException {
        while (true) {
            final int tag = input.vQ();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    this.name = input.readString();
                    continue;
                }
                case 16: {
                    this.ajN = input.vR();
                    continue;
                }
                // Other tags go to aq.a, and a false result ends parsing with the fields read so
                // far.
                default: {
                    if (aq.a(input, tag)) {
                        continue;
                    }
                    return this;
                }
            }
        }
    }
    
    @Override
	public final void a(final am output) throws an {
        if (this.name != null) {
            output.B(1, this.name);
        }
        if (this.ajN != null) {
            output.u(2, this.ajN);
        }
        super.a(output);
    }
    
    /**
     * A name mismatch returns at once, while an ajN mismatch only sets result; two nulls count as
     * equal.
     */
    @Override
	public final boolean equals(final Object o) {
	    boolean result = true;
        if (o == this) {
            result = true;
        }
        else if (!(o instanceof u)) {
            result = false;
        }
        else {
            final u other = (u)o;
            if (this.name == null) {
                if (other.name != null) {
                    return false;
                }
            }
            else if (!this.name.equals(other.name)) {
                return false;
            }
            if (this.ajN == null) {
                if (other.ajN != null) {
                    result = false;
                }
            }
            else if (!this.ajN.equals(other.ajN)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * With both fields null the result is (class-name hash + 527) * 31 * 31, since each null adds
     * 0.
     */
    @Override
	public final int hashCode() {
        return (((this.name == null) ? 0 : this.name.hashCode()) + (this.getClass().getName().hashCode() + 527) * 31) * 31 + ((this.ajN != null) ? this.ajN.hashCode() : 0);
    }
    
    @Override
	protected final int vF() {
        int size = super.vF();
        if (this.name != null) {
            size += am.C(1, this.name);
        }
        // ajN adds am.gZ(2) plus 1, whatever its value.
        if (this.ajN != null) {
            this.ajN.booleanValue();
            size += am.gZ(2) + 1;
        }
        return size;
    }
}
