/*
 * Holds a repeated list of z entries, a name, two Longs and an Integer count, and carries them
 * through the tagged stream. a(al) hands off to e(al), which appends each run of tag 10 to the z
 * list and reads tags 18, 24, 32 and 40 into the scalars. a(am) writes the list first as field 1,
 * then fields 2 to 5, then the superclass, and vF() sums the same items the same way. The
 * constructor starts the list from z.vN(), and vM() lazily creates the shared empty array for
 * lists of this type.
 */
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public final class y extends ap {
    /**
     * Zero-length array shared through vM(); volatile so the lazily set reference is seen across
     * threads.
     */
    private static volatile y[] ajZ;
    public z[] aka;
    public String name;
    public Long akb;
    public Long akc;
    public Integer count;
    
    public y() {
        this.aka = z.vN();
        this.name = null;
        this.akb = null;
        this.akc = null;
        this.count = null;
        this.alk = -1;
    }
    
    /**
     * Double-checked locking on ao.alj ensures a single shared empty array even when first calls
     * race.
     */
    public static y[] vM() {
        if (ajZ == null) {
            synchronized (ao.alj) {
                if (ajZ == null) {
                    ajZ = new y[0];
                }
            }
        }
        return ajZ;
    }
    
    /**
     * Delegates to e, which returns the same object typed as y.
     */
    @Override
	public final ap a(final al input) throws an, UnsupportedEncodingException {
        return this.e(input);
    }
    
    @Override
	public final void a(final am output) throws an {
        // Null list elements are skipped here and in vF(), so the two stay in agreement.
        if (this.aka != null && this.aka.length > 0) {
            for (int i = 0; i < this.aka.length; ++i) {
                final z entry = this.aka[i];
                if (entry != null) {
                    output.a(1, entry);
                }
            }
        }
        if (this.name != null) {
            output.B(2, this.name);
        }
        if (this.akb != null) {
            output.b(3, (long)this.akb);
        }
        if (this.akc != null) {
            output.b(4, (long)this.akc);
        }
        if (this.count != null) {
            output.cB(5, this.count);
        }
        super.a(output);
    }
    
    public final y e(final al input) throws an, UnsupportedEncodingException {
        while (true) {
            final int tag = input.vQ();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    // Existing entries keep their positions and new ones follow; 3 old entries
                    // plus a returned count of 2 give 5 slots, with indexes 3 and 4 read now.
                    final int addedLength = aq.b(input, 10);
                    final int oldLength = (this.aka == null) ? 0 : this.aka.length;
                    final z[] entries = new z[addedLength + oldLength];
                    if (oldLength != 0) {
                        System.arraycopy(this.aka, 0, entries, 0, oldLength);
                    }
                    int i;
                    // input.vQ() is called between entries but not after the last, since the outer
                    // loop calls it next.
                    for (i = oldLength; i < entries.length - 1; ++i) {
                        entries[i] = new z();
                        input.b(entries[i]);
                        input.vQ();
                    }
                    entries[i] = new z();
                    input.b(entries[i]);
                    this.aka = entries;
                    continue;
                }
                case 18: {
                    this.name = input.readString();
                    continue;
                }
                case 24: {
                    this.akb = input.vT();
                    continue;
                }
                case 32: {
                    this.akc = input.vT();
                    continue;
                }
                case 40: {
                    this.count = input.vS();
                    continue;
                }
                // For any other tag, a false result from aq.a stops parsing and returns this.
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
	public final boolean equals(final Object o) {
	    boolean result = true;
        if (o == this) {
            result = true;
        }
        else if (!(o instanceof y)) {
            result = false;
        }
        else {
            final y other = (y)o;
            // The list is compared first, through ao.equals; if it differs, no scalar is examined.
            if (!ao.equals(this.aka, other.aka)) {
                result = false;
            }
            else {
                if (this.name == null) {
                    if (other.name != null) {
                        return false;
                    }
                }
                else if (!this.name.equals(other.name)) {
                    return false;
                }
                if (this.akb == null) {
                    if (other.akb != null) {
                        return false;
                    }
                }
                else if (!this.akb.equals(other.akb)) {
                    return false;
                }
                if (this.akc == null) {
                    if (other.akc != null) {
                        return false;
                    }
                }
                else if (!this.akc.equals(other.akc)) {
                    return false;
                }
                if (this.count == null) {
                    if (other.count != null) {
                        result = false;
                    }
                }
                else if (!this.count.equals(other.count)) {
                    result = false;
                }
            }
        }
        return result;
    }
    
    /**
     * The list hash goes in right after the class-name seed, matching its place as field 1; each
     * later field is added and then multiplied by 31, with nulls adding 0.
     */
    @Override
	public final int hashCode() {
        final int base = ((this.getClass().getName().hashCode() + 527) * 31 + ao.hashCode(this.aka)) * 31;
        final int withName = (((this.name == null) ? 0 : this.name.hashCode()) + base) * 31;
        final int withStart = (((this.akb == null) ? 0 : this.akb.hashCode()) + withName) * 31;
        return (((this.akc == null) ? 0 : this.akc.hashCode()) + withStart) * 31 + ((this.count != null) ? this.count.hashCode() : 0);
    }
    
    @Override
	protected final int vF() {
        int size = super.vF();
        // One am.b term per non-null z entry under field 1, matching the writes in a(am).
        if (this.aka != null && this.aka.length > 0) {
            for (int i = 0; i < this.aka.length; ++i) {
                final z entry = this.aka[i];
                if (entry != null) {
                    size += am.b(1, entry);
                }
            }
        }
        if (this.name != null) {
            size += am.C(2, this.name);
        }
        if (this.akb != null) {
            size += am.c(3, (long)this.akb);
        }
        if (this.akc != null) {
            size += am.c(4, (long)this.akc);
        }
        if (this.count != null) {
            size += am.cC(5, this.count.intValue());
        }
        return size;
    }
}
