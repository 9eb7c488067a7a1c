/*
 * Holds an optional key and value string; v keeps a list of these under its field 4. a(al) reads
 * tag 10 into key and tag 18 into value until tag 0 or an unhandled tag, a(am) writes them as
 * fields 1 and 2, and vF() adds the matching amounts. vK() hands out one shared empty array, which
 * v uses as its starting list.
 */
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public final class w extends ap {
    /**
     * Zero-length array shared by all callers of vK(); volatile so the lazily set reference is
     * visible across threads.
     */
    private static volatile w[] ajU;
    public String key;
    public String value;
    
    public w() {
        this.key = null;
        this.value = null;
        this.alk = -1;
    }
    
    /**
     * Double-checked locking on ao.alj: the unlocked check avoids the lock once the array is set,
     * and the locked check keeps two first callers from each creating one.
     */
    public static w[] vK() {
        if (ajU == null) {
            synchronized (ao.alj) {
                if (ajU == null) {
                    ajU = new w[0];
                }
            }
        }
        return ajU;
    }
    
    @Override
	public final ap a(final al input) throws an, UnsupportedEncodingException {
        while (true) {
            final int tag = input.vQ();
            switch (tag) {
                case 0: {
                    return this;
                }
                case 10: {
                    this.key = input.readString();
                    continue;
                }
                case 18: {
                    this.value = input.readString();
                    continue;
                }
                // Tags not handled above go to aq.a; false stops parsing and returns this.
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
        if (this.key != null) {
            output.B(1, this.key);
        }
        if (this.value != null) {
            output.B(2, this.value);
        }
        super.a(output);
    }
    
    /**
     * A key mismatch returns immediately, while a value mismatch only sets result; a null field
     * matches only another null.
     */
    @Override
	public final boolean equals(final Object o) {
	    boolean result = true;
        if (o == this) {
            result = true;
        }
        else if (!(o instanceof w)) {
            result = false;
        }
        else {
            final w other = (w)o;
            if (this.key == null) {
                if (other.key != null) {
                    return false;
                }
            }
            else if (!this.key.equals(other.key)) {
                return false;
            }
            if (this.value == null) {
                if (other.value != null) {
                    result = false;
                }
            }
            else if (!this.value.equals(other.value)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * With key "a" and a null value the result is ("a".hashCode() + (class-name hash + 527) * 31)
     * * 31 + 0.
     */
    @Override
	public final int hashCode() {
        final int n = ((this.key == null) ? 0 : this.key.hashCode()) + (this.getClass().getName().hashCode() + 527) * 31;
        int hashCode;
        if (this.value != null) {
            hashCode = this.value.hashCode();
        }
        else {
            hashCode = 0;
        }
        return n * 31 + hashCode;
    }
    
    @Override
	protected final int vF() {
        int size = super.vF();
        if (this.key != null) {
            size += am.C(1, this.key);
        }
        if (this.value != null) {
            size += am.C(2, this.value);
        }
        return size;
    }
}
