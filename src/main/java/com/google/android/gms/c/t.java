/*
 * Holds four optional fields and moves them to and from a tagged stream. a(al) loops over tag
 * values until it reads 0 or a tag it cannot handle. a(am) writes each non-null field in
 * field-number order and then calls the superclass. vF() adds up per-field amounts that mirror
 * exactly what a(am) writes. equals and hashCode cover the same four fields, treat null as its own
 * value and hand the string array to ao. Adding a field means using the same field number in the
 * parser, in a(am) and in vF().
 */
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public final class t extends ap {
    public Integer ajI;
    public String ajJ;
    public Boolean ajK;
    public String[] ajL;
    
    /**
     * Every scalar starts null, meaning absent, so a(am) and vF() skip it; the array starts as
     * aq.alm rather than null.
     */
    public t() {
        this.ajI = null;
        this.ajJ = null;
        this.ajK = null;
        this.ajL = aq.alm;
        this.alk = -1;
    }
    
    /**
     * Case values pair with the field numbers a(am) uses, as number*8 plus a wire type: 34 = 4*8 +
     * 2 for the string array and 24 = 3*8 + 0 for the Boolean. Tag 0 ends the loop and returns
     * this.
     */
    @Override
	public final ap a(final al input) throws an, UnsupportedEncodingException {
        while (true) {
            final int tag = input.vQ();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    final int int32 = input.vS();
                    // Values outside the known range are skipped.
                    switch (int32) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        // An out-of-range value leaves any earlier ajI in place rather than
                        // clearing it.
                        case 6: {
                            this.ajI = int32;
                            continue;
                        }
                        default: {
                            continue;
                        }
                    }
                }
                case 18: {
                    this.ajJ = input.readString();
                    continue;
                }
                case 24: {
                    this.ajK = input.vR();
                    continue;
                }
                case 34: {
                    // Old entries are copied to the front, so several runs of tag 34 append; with
                    // 2 existing strings and a returned count of 3 the array has 5 slots and slots
                    // 2 to 4 are read here.
                    final int repeatedFieldArrayLength = aq.b(input, 34);
                    final int oldLength = (this.ajL == null) ? 0 : this.ajL.length;
                    final String[] tags = new String[repeatedFieldArrayLength + oldLength];
                    if (oldLength != 0) {
                        System.arraycopy(this.ajL, 0, tags, 0, oldLength);
                    }
                    int i;
                    // input.vQ() is called between elements but not after the last one, so the
                    // outer loop's own call comes next.
                    for (i = oldLength; i < tags.length - 1; ++i) {
                        tags[i] = input.readString();
                        input.vQ();
                    }
                    tags[i] = input.readString();
                    this.ajL = tags;
                    continue;
                }
                // When aq.a returns false, parsing stops early and returns this with whatever
                // fields were already set.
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
        if (this.ajI != null) {
            output.cB(1, this.ajI);
        }
        if (this.ajJ != null) {
            output.B(2, this.ajJ);
        }
        if (this.ajK != null) {
            output.u(3, this.ajK);
        }
        // Null entries inside the array are skipped, so they are neither written here nor counted
        // in vF().
        if (this.ajL != null && this.ajL.length > 0) {
            for (int i = 0; i < this.ajL.length; ++i) {
                final String s = this.ajL[i];
                if (s != null) {
                    output.B(4, s);
                }
            }
        }
        super.a(output);
    }
    
    /**
     * A null field equals only a null field. The three scalars return false at the first mismatch,
     * and only when all match does ao.equals on the array decide the result.
     */
    @Override
	public final boolean equals(final Object o) {
	    boolean result = true;
        if (o == this) {
            result = true;
        }
        else if (!(o instanceof t)) {
            result = false;
        }
        else {
            final t other = (t)o;
            if (this.ajI == null) {
                if (other.ajI != null) {
                    return false;
                }
            }
            else if (!this.ajI.equals(other.ajI)) {
                return false;
            }
            if (this.ajJ == null) {
                if (other.ajJ != null) {
                    return false;
                }
            }
            else if (!this.ajJ.equals(other.ajJ)) {
                return false;
            }
            if (this.ajK == null) {
                if (other.ajK != null) {
                    return false;
                }
            }
            else if (!this.ajK.equals(other.ajK)) {
                return false;
            }
            if (!ao.equals(this.ajL, other.ajL)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Starts from the class-name hash plus 527, times 31, then folds in ajI, ajJ, ajK and the
     * array hash, multiplying by 31 at each step; null scalars add 0, so objects equal under
     * equals hash alike.
     */
    @Override
	public final int hashCode() {
        return (((this.ajK == null) ? 0 : this.ajK.hashCode()) + (((this.ajJ == null) ? 0 : this.ajJ.hashCode()) + (((this.ajI == null) ? 0 : this.ajI.intValue()) + (this.getClass().getName().hashCode() + 527) * 31) * 31) * 31) * 31 + ao.hashCode(this.ajL);
    }
    
    /**
     * Each addition mirrors one write in a(am) under the same field number and null check; a
     * mismatch would make this total disagree with what is written.
     */
    @Override
	protected final int vF() {
        int size = super.vF();
        if (this.ajI != null) {
            size += am.cC(1, this.ajI);
        }
        if (this.ajJ != null) {
            size += am.C(2, this.ajJ);
        }
        if (this.ajK != null) {
            this.ajK.booleanValue();
            // The Boolean adds am.gZ(3) plus a fixed 1, whether it is true or false.
            size += am.gZ(3) + 1;
        }
        if (this.ajL != null && this.ajL.length > 0) {
            int dataSize = 0;
            int count = 0;
            for (int i = 0; i < this.ajL.length; ++i) {
                final String s = this.ajL[i];
                if (s != null) {
                    ++count;
                    dataSize += am.dP(s);
                }
            }
            // Besides am.dP(s) for each non-null string, 1 is added per string for its field-4
            // tag; three strings whose dP values are 5, 2 and 7 add 14 + 3 = 17.
            size = size + dataSize + count * 1;
        }
        return size;
    }
}
