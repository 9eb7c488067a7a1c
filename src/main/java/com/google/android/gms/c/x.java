/*
 * Holds an optional Integer, two optional ac sub-objects and a Boolean, and moves them through the
 * tagged stream like its sibling classes. a(al) reads tags 8, 18, 26 and 32 into the four fields.
 * a(am) writes them as fields 1 to 4 before the superclass, and vF() totals the same four fields,
 * so it must track a(am). vL() lazily creates a shared empty array for lists of this type.
 */
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public final class x extends ap {
    /**
     * Zero-length array shared through vL(); volatile so a reference set under the lock is visible
     * to later unlocked reads.
     */
    private static volatile x[] ajV;
    public Integer ajm;
    public ac ajW;
    public ac ajX;
    public Boolean ajY;
    
    public x() {
        this.ajm = null;
        this.ajW = null;
        this.ajX = null;
        this.ajY = null;
        this.alk = -1;
    }
    
    /**
     * Checks before and after taking the lock on ao.alj, so only one empty array is ever created
     * and then reused by every caller.
     */
    public static x[] vL() {
        if (ajV == null) {
            synchronized (ao.alj) {
                if (ajV == null) {
                    ajV = new x[0];
                }
            }
        }
        return ajV;
    }
    
    @Override
	public final ap a(final al input) throws an, UnsupportedEncodingException {
        while (true) {
            final int tag = input.vQ();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    this.ajm = input.vS();
                    continue;
                }
                case 18: {
                    // The ac is created only when absent, so a second tag 18 passes the existing
                    // object to input.b again instead of a new one, and both occurrences are read
                    // into the same instance.
                    if (this.ajW == null) {
                        this.ajW = new ac();
                    }
                    input.b(this.ajW);
                    continue;
                }
                case 26: {
                    // Same create-once rule for ajX under tag 26.
                    if (this.ajX == null) {
                        this.ajX = new ac();
                    }
                    input.b(this.ajX);
                    continue;
                }
                case 32: {
                    this.ajY = input.vR();
                    continue;
                }
                // Unhandled tags go to aq.a; a false result ends parsing early.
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
        if (this.ajm != null) {
            output.cB(1, this.ajm);
        }
        if (this.ajW != null) {
            output.a(2, this.ajW);
        }
        if (this.ajX != null) {
            output.a(3, this.ajX);
        }
        if (this.ajY != null) {
            output.u(4, this.ajY);
        }
        super.a(output);
    }
    
    /**
     * Each nested ac is compared with its own equals. Any mismatch before the Boolean returns
     * false, while the Boolean only sets result.
     */
    @Override
	public final boolean equals(final Object o) {
	    boolean result = true;
        if (o == this) {
            result = true;
        }
        else if (!(o instanceof x)) {
            result = false;
        }
        else {
            final x other = (x)o;
            if (this.ajm == null) {
                if (other.ajm != null) {
                    return false;
                }
            }
            else if (!this.ajm.equals(other.ajm)) {
                return false;
            }
            if (this.ajW == null) {
                if (other.ajW != null) {
                    return false;
                }
            }
            else if (!this.ajW.equals(other.ajW)) {
                return false;
            }
            if (this.ajX == null) {
                if (other.ajX != null) {
                    return false;
                }
            }
            else if (!this.ajX.equals(other.ajX)) {
                return false;
            }
            if (this.ajY == null) {
                if (other.ajY != null) {
                    result = false;
                }
            }
            else if (!this.ajY.equals(other.ajY)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Adds each field hash and multiplies by 31 in field order ajm, ajW, ajX, ajY; a null adds 0,
     * and the two ac values use ac.hashCode.
     */
    @Override
	public final int hashCode() {
        final int base = (this.getClass().getName().hashCode() + 527) * 31;
        final int withKind = (((this.ajm == null) ? 0 : this.ajm.hashCode()) + base) * 31;
        final int withFirst = (((this.ajW == null) ? 0 : this.ajW.hashCode()) + withKind) * 31;
        return (((this.ajX == null) ? 0 : this.ajX.hashCode()) + withFirst) * 31 + ((this.ajY != null) ? this.ajY.hashCode() : 0);
    }
    
    @Override
	protected final int vF() {
        int size = super.vF();
        if (this.ajm != null) {
            size += am.cC(1, this.ajm);
        }
        if (this.ajW != null) {
            size += am.b(2, this.ajW);
        }
        if (this.ajX != null) {
            size += am.b(3, this.ajX);
        }
        // ajY adds am.gZ(4) plus 1, whether it is true or false.
        if (this.ajY != null) {
            this.ajY.booleanValue();
            size += am.gZ(4) + 1;
        }
        return size;
    }
}
