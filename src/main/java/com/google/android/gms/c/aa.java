/*
 * Holds a message whose only content is a repeated field 1 of ab entries, and reads and writes it
 * in protocol-buffer wire form. Writing through a(am) and sizing through vF visit the same
 * non-null entries with the same tag, so the two must change together. Parsing through a(al)
 * appends incoming entries to any already held. equals and hashCode both use ao over the whole
 * array, so equal messages hash alike.
 */
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public final class aa extends ap {
    /**
     * Starts as the shared array from ab.vO(); parsing replaces it with a new, larger array
     * instead of writing into it.
     */
    public ab[] akh;

    public aa() {
        this.akh = ab.vO();
        this.alk = -1;
    }

    @Override
    public final void a(am output) throws an {
        // Null slots in the array are skipped, so they are neither written nor counted in vF.
        if (this.akh != null && this.akh.length > 0) {
            for (int i = 0; i < this.akh.length; i++) {
                ab entry = this.akh[i];
                if (entry != null) {
                    output.a(1, entry);
                }
            }
        }
        // The base-class part is written after field 1.
        super.a(output);
    }

    @Override
    protected final int vF() {
        // Must match a(am) byte for byte: each non-null entry adds its field-1 encoded size on top
        // of the base size.
        int size = super.vF();
        if (this.akh == null || this.akh.length <= 0) {
            return size;
        }
        for (int i = 0; i < this.akh.length; i++) {
            ab entry = this.akh[i];
            if (entry != null) {
                size += am.b(1, entry);
            }
        }
        return size;
    }

    @Override
    public final ap a(al input) throws an, UnsupportedEncodingException {
        while (true) {
            // A tag is the field number shifted left three bits plus the wire type, so 10 is field
            // 1 with wire type 2 (length-delimited), and 0 ends the input.
            int tag = input.vQ();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    // repeated field: grow the array by the number of consecutive entries
                    int count = aq.b(input, 10);
                    int index = this.akh == null ? 0 : this.akh.length;
                    ab[] entries = new ab[(count + index)];
                    // Existing entries are kept in front, e.g. 2 held plus a count of 3 gives a
                    // 5-slot array whose new entries go at indexes 2 to 4.
                    if (index != 0) {
                        System.arraycopy(this.akh, 0, entries, 0, index);
                    }
                    // After each entry but the last, vQ consumes the repeated tag of the next one;
                    // the last entry leaves the following tag for the outer loop to read.
                    while (index < entries.length - 1) {
                        entries[index] = new ab();
                        input.b(entries[index]);
                        input.vQ();
                        index++;
                    }
                    entries[index] = new ab();
                    input.b(entries[index]);
                    this.akh = entries;
                    break;
                }
                default:
                    // Any other tag is handed to aq.a, and parsing stops with what has been read
                    // so far once it returns false.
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
        if (!(obj instanceof aa)) {
            return false;
        }
        aa other = (aa) obj;
        if (ao.equals(this.akh, other.akh)) {
            return true;
        }
        result = false;
        return result;
    }

    @Override
    public final int hashCode() {
        // 527 is 17 * 31, so the hash starts from the class name and then mixes in the array hash.
        return ((getClass().getName().hashCode() + 527) * 31) + ao.hashCode(this.akh);
    }
}
