/*
 * Gathers an optional Long, string and Integer with three repeated lists of w, u and o entries,
 * and moves them through the tagged stream. Parsing goes from a(al) to d(al), which loops over
 * tags and appends each list run to the existing array. Writing goes through a(am) in field order
 * 1 to 6 before the superclass, and vF() sums the same fields, so it must match a(am). The
 * constructor seeds each list with the shared empty array from w.vK(), u.vJ() and o.vE(), so an
 * unparsed instance holds empty arrays rather than null.
 */
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public final class v extends ap {
    public Long ajO;
    public String ajP;
    /**
     * Private, yet still parsed from tag 24, written as field 3, sized, compared and hashed like
     * the public fields.
     */
    private Integer ajQ;
    public w[] ajR;
    public u[] ajS;
    public o[] ajT;
    
    public v() {
        this.ajO = null;
        this.ajP = null;
        this.ajQ = null;
        this.ajR = w.vK();
        this.ajS = u.vJ();
        this.ajT = o.vE();
        this.alk = -1;
    }
    
    /**
     * Delegates to d, so callers holding a v get the typed result without a cast.
     */
    @Override
	public final ap a(final al input) throws an, UnsupportedEncodingException {
        return this.d(input);
    }
    
    @Override
	public final void a(final am output) throws an {
        if (this.ajO != null) {
            output.b(1, (long)this.ajO);
        }
        if (this.ajP != null) {
            output.B(2, this.ajP);
        }
        if (this.ajQ != null) {
            output.cB(3, this.ajQ);
        }
        // Each list writes one entry per non-null element under its field number and skips nulls;
        // vF() applies the same skip.
        if (this.ajR != null && this.ajR.length > 0) {
            for (int i = 0; i < this.ajR.length; ++i) {
                final w pair = this.ajR[i];
                if (pair != null) {
                    output.a(4, pair);
                }
            }
        }
        if (this.ajS != null && this.ajS.length > 0) {
            for (int j = 0; j < this.ajS.length; ++j) {
                final u flag = this.ajS[j];
                if (flag != null) {
                    output.a(5, flag);
                }
            }
        }
        if (this.ajT != null && this.ajT.length > 0) {
            for (int k = 0; k < this.ajT.length; ++k) {
                final o item = this.ajT[k];
                if (item != null) {
                    output.a(6, item);
                }
            }
        }
        super.a(output);
    }
    
    /**
     * Tags 8, 18 and 24 carry the scalars for fields 1 to 3. Tags 34, 42 and 50 carry the lists
     * for fields 4, 5 and 6 (number*8 + 2). Tag 0 returns this.
     */
    public final v d(final al input) throws an, UnsupportedEncodingException {
        while (true) {
            final int tag = input.vQ();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    this.ajO = input.vT();
                    continue;
                }
                case 18: {
                    this.ajP = input.readString();
                    continue;
                }
                case 24: {
                    this.ajQ = input.vS();
                    continue;
                }
                case 34: {
                    // Old entries are copied to the front, so a later run of tag 34 extends the
                    // list rather than replacing it; 1 existing pair and a returned count of 2
                    // give 3 slots, with slots 1 and 2 read here.
                    final int addedLength = aq.b(input, 34);
                    final int oldLength = (this.ajR == null) ? 0 : this.ajR.length;
                    final w[] pairs = new w[addedLength + oldLength];
                    if (oldLength != 0) {
                        System.arraycopy(this.ajR, 0, pairs, 0, oldLength);
                    }
                    int i;
                    // Each element is a fresh w handed to input.b; input.vQ() runs between
                    // elements but not after the last, leaving the outer loop to make the next
                    // call.
                    for (i = oldLength; i < pairs.length - 1; ++i) {
                        pairs[i] = new w();
                        input.b(pairs[i]);
                        input.vQ();
                    }
                    pairs[i] = new w();
                    input.b(pairs[i]);
                    this.ajR = pairs;
                    continue;
                }
                case 42: {
                    // Same append pattern as the pair list, over u entries under tag 42.
                    final int addedLength = aq.b(input, 42);
                    final int oldLength = (this.ajS == null) ? 0 : this.ajS.length;
                    final u[] flags = new u[addedLength + oldLength];
                    if (oldLength != 0) {
                        System.arraycopy(this.ajS, 0, flags, 0, oldLength);
                    }
                    int j;
                    for (j = oldLength; j < flags.length - 1; ++j) {
                        flags[j] = new u();
                        input.b(flags[j]);
                        input.vQ();
                    }
                    flags[j] = new u();
                    input.b(flags[j]);
                    this.ajS = flags;
                    continue;
                }
                case 50: {
                    // Same append pattern again, for o entries under tag 50.
                    final int addedLength = aq.b(input, 50);
                    final int oldLength = (this.ajT == null) ? 0 : this.ajT.length;
                    final o[] items = new o[addedLength + oldLength];
                    if (oldLength != 0) {
                        System.arraycopy(this.ajT, 0, items, 0, oldLength);
                    }
                    int k;
                    for (k = oldLength; k < items.length - 1; ++k) {
                        items[k] = new o();
                        input.b(items[k]);
                        input.vQ();
                    }
                    items[k] = new o();
                    input.b(items[k]);
                    this.ajT = items;
                    continue;
                }
                // A false result from aq.a ends parsing and returns this with the fields read so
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
    
    /**
     * The scalars return false at the first mismatch; after that the three lists are compared in
     * order through ao.equals, and the first unequal one decides.
     */
    @Override
	public final boolean equals(final Object o) {
	    boolean result = true;
        if (o == this) {
            result = true;
        }
        else if (!(o instanceof v)) {
            result = false;
        }
        else {
            final v other = (v)o;
            if (this.ajO == null) {
                if (other.ajO != null) {
                    return false;
                }
            }
            else if (!this.ajO.equals(other.ajO)) {
                return false;
            }
            if (this.ajP == null) {
                if (other.ajP != null) {
                    return false;
                }
            }
            else if (!this.ajP.equals(other.ajP)) {
                return false;
            }
            if (this.ajQ == null) {
                if (other.ajQ != null) {
                    return false;
                }
            }
            else if (!this.ajQ.equals(other.ajQ)) {
                return false;
            }
            if (!ao.equals(this.ajR, other.ajR)) {
                result = false;
            }
            else if (!ao.equals(this.ajS, other.ajS)) {
                result = false;
            }
            else if (!ao.equals(this.ajT, other.ajT)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Seeds with the class-name hash, then folds in ajO, ajP, ajQ and the three list hashes,
     * multiplying by 31 before each; a null scalar adds 0.
     */
    @Override
	public final int hashCode() {
        final int base = (this.getClass().getName().hashCode() + 527) * 31;
        final int withTimestamp = (((this.ajO == null) ? 0 : this.ajO.hashCode()) + base) * 31;
        return ((((((this.ajP == null) ? 0 : this.ajP.hashCode()) + withTimestamp) * 31 + ((this.ajQ != null) ? this.ajQ.hashCode() : 0)) * 31 + ao.hashCode(this.ajR)) * 31 + ao.hashCode(this.ajS)) * 31 + ao.hashCode(this.ajT);
    }
    
    /**
     * Sums super.vF() plus one am term per set scalar and per non-null list element, matching
     * a(am) field for field.
     */
    @Override
	protected final int vF() {
        int size = super.vF();
        if (this.ajO != null) {
            size += am.c(1, (long)this.ajO);
        }
        if (this.ajP != null) {
            size += am.C(2, this.ajP);
        }
        if (this.ajQ != null) {
            size += am.cC(3, this.ajQ);
        }
        if (this.ajR != null && this.ajR.length > 0) {
            for (int i = 0; i < this.ajR.length; ++i) {
                final w pair = this.ajR[i];
                if (pair != null) {
                    size += am.b(4, pair);
                }
            }
        }
        if (this.ajS != null && this.ajS.length > 0) {
            for (int j = 0; j < this.ajS.length; ++j) {
                final u flag = this.ajS[j];
                if (flag != null) {
                    size += am.b(5, flag);
                }
            }
        }
        if (this.ajT != null && this.ajT.length > 0) {
            for (int k = 0; k < this.ajT.length; ++k) {
                final o item = this.ajT[k];
                if (item != null) {
                    size += am.b(6, item);
                }
            }
        }
        return size;
    }
}
