/*
 * Holds two repeated long fields, numbered 1 and 2, in protocol-buffer wire form. a(am) writes
 * each value under its own tag, and vF sizes that output as one tag byte plus the value's size per
 * element. g(al) accepts each field in both forms: one value per tag (tags 8 and 16) or a packed
 * length-delimited block (tags 10 and 18). Either form appends to the values already held. equals
 * and hashCode both use ao on the two arrays.
 */
package com.google.android.gms.c;

public final class ac extends ap {
    public long[] akJ;
    public long[] akI;

    public ac() {
        // Both fields start from the shared aq.all array and are replaced, not filled, when values
        // are parsed.
        this.akI = aq.all;
        this.akJ = aq.all;
        this.alk = -1;
    }

    @Override
    public final void a(am output) throws an {
        int i = 0;
        if (this.akI != null && this.akI.length > 0) {
            for (int i2 = 0; i2 < this.akI.length; i2++) {
                // Every element is written as its own tagged value, not as a packed block, even
                // though parsing accepts both forms.
                output.a(1, this.akI[i2]);
            }
        }
        if (this.akJ != null && this.akJ.length > 0) {
            while (i < this.akJ.length) {
                output.a(2, this.akJ[i]);
                i++;
            }
        }
        super.a(output);
    }

    @Override
    protected final int vF() {
        int i = 0;
        int size = super.vF();
        if (this.akI != null && this.akI.length > 0) {
            int dataSize = 0;
            for (int i3 = 0; i3 < this.akI.length; i3++) {
                dataSize += am.j(this.akI[i3]);
            }
            // Tags for fields 1 and 2 fit in one byte, hence length * 1. If am.j gives 1 for each
            // of three values, this adds 3 + 3 = 6 bytes.
            size = (size + dataSize) + (this.akI.length * 1);
        }
        if (this.akJ == null || this.akJ.length <= 0) {
            return size;
        }
        int dataSize = 0;
        while (i < this.akJ.length) {
            dataSize += am.j(this.akJ[i]);
            i++;
        }
        // The same per-element sum as for akI, now for field 2.
        return size + dataSize + (this.akJ.length * 1);
    }

    @Override
    public final ap a(al input) throws an {
        return g(input);
    }

    /**
     * Loops over tags until tag 0, or until aq.a refuses an unknown tag, and returns this instance
     * with the read values appended.
     */
    public final ac g(al input) throws an {
        while (true) {
            int tag = input.vQ();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    // 8 = field 1 as single varints. aq.b counts the run, and vQ consumes the tag
                    // between values, but not after the last one.
                    int count = aq.b(input, 8);
                    int index = this.akI == null ? 0 : this.akI.length;
                    long[] merged = new long[(count + index)];
                    if (index != 0) {
                        System.arraycopy(this.akI, 0, merged, 0, index);
                    }
                    while (index < merged.length - 1) {
                        merged[index] = input.vT();
                        input.vQ();
                        index++;
                    }
                    merged[index] = input.vT();
                    this.akI = merged;
                    break;
                }
                case 10: {
                    // packed values: count them first, then rewind and read them
                    int limit = input.gU(input.vS());
                    int position = input.getPosition();
                    int i = 0;
                    // First pass: counts the varints by reading them until vW() reports nothing
                    // left within the block.
                    while (input.vW() > 0) {
                        input.vT();
                        i++;
                    }
                    // Rewinds to the start of the block so the values can be read again into an
                    // array of the right size.
                    input.gW(position);
                    int length = this.akI == null ? 0 : this.akI.length;
                    // E.g. 2 held values plus 3 counted gives a 5-slot array, and indexes 2 to 4
                    // are filled by the second pass.
                    long[] merged = new long[(i + length)];
                    if (length != 0) {
                        System.arraycopy(this.akI, 0, merged, 0, length);
                    }
                    while (length < merged.length) {
                        merged[length] = input.vT();
                        length++;
                    }
                    this.akI = merged;
                    // Restores the outer limit so the tags after the block can be read.
                    input.gV(limit);
                    break;
                }
                case 16: {
                    // 16 = 2 << 3, field 2 as single varints, merged into akJ just as tag 8 merges
                    // into akI.
                    int count = aq.b(input, 16);
                    int index = this.akJ == null ? 0 : this.akJ.length;
                    long[] merged = new long[(count + index)];
                    if (index != 0) {
                        System.arraycopy(this.akJ, 0, merged, 0, index);
                    }
                    while (index < merged.length - 1) {
                        merged[index] = input.vT();
                        input.vQ();
                        index++;
                    }
                    merged[index] = input.vT();
                    this.akJ = merged;
                    break;
                }
                case 18: {
                    // 18 = (2 << 3) | 2, field 2 as a packed block, handled with the same count,
                    // rewind and reread steps as tag 10.
                    int limit = input.gU(input.vS());
                    int position = input.getPosition();
                    int i = 0;
                    while (input.vW() > 0) {
                        input.vT();
                        i++;
                    }
                    input.gW(position);
                    int length = this.akJ == null ? 0 : this.akJ.length;
                    long[] merged = new long[(i + length)];
                    if (length != 0) {
                        System.arraycopy(this.akJ, 0, merged, 0, length);
                    }
                    while (length < merged.length) {
                        merged[length] = input.vT();
                        length++;
                    }
                    this.akJ = merged;
                    input.gV(limit);
                    break;
                }
                default:
                    if (!aq.a(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ac)) {
            return false;
        }
        ac other = (ac) obj;
        // Equal only when ao.equals holds for both arrays; akJ is not checked once akI differs.
        if (!ao.equals(this.akI, other.akI)) {
            result = false;
        } else if (!ao.equals(this.akJ, other.akJ)) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Seeds with 17 * 31 plus the class-name hash, then mixes in akI and akJ with factor 31,
        // consistent with equals.
        return (((ao.hashCode(this.akI) + ((getClass().getName().hashCode() + 527) * 31)) * 31) + ao.hashCode(this.akJ));
    }
}
