/*
 * Holds one message record with scalar, string, boolean and repeated sub-message fields, encoded
 * in protocol-buffer wire form. a(am) writes each non-null field in ascending field-number order,
 * vF computes the exact byte count of that output, and f(al) reads tags back into the same fields.
 * Boxed and String fields use null to mean unset: unset fields are not written or sized and add 0
 * to the hash. Repeated fields (y, ad and x arrays) append on parse, so decoding twice into one
 * instance merges the lists. equals and hashCode cover the same fields and must change together.
 */
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public final class ab extends ap {
    /**
     * A single zero-length array shared by every caller of vO(); being empty, it cannot be changed
     * through any reference to it.
     */
    private static volatile ab[] aki;
    /**
     * Strings declared without an initializer start as null, like the boxed fields below, and so
     * begin unset.
     */
    public String akA;
    public String akC;
    public String appId;
    public String akt;
    public String aku;
    public ad[] akl;
    public String akF;
    public x[] akH;
    public String akw;
    public String ajP;
    public Integer akv = null;
    public String akr = null;
    public String aks = null;
    public Integer akj = null;
    /**
     * Parsing field 2 copies this starting array into a longer one rather than filling it in
     * place.
     */
    public y[] akk = y.vM();
    public Long akm = null;
    public Long akn = null;
    public Long ako = null;
    public Long akp = null;
    public Long akq = null;
    public String akx = null;
    public Long aky = null;
    public Long akz = null;
    public Boolean akB = null;
    public Long akD = null;
    public Integer akE = null;
    public Boolean akG = null;

    /**
     * Lazily creates the shared empty array with double-checked locking: the volatile field makes
     * the assignment visible to other threads, and the second null check under the ao.alj lock
     * stops two threads from each creating one.
     */
    public static ab[] vO() {
        if (aki == null) {
            synchronized (ao.alj) {
                if (aki == null) {
                    aki = new ab[0];
                }
            }
        }
        return aki;
    }

    /**
     * Field initializers run before this body, so the null assignments here only repeat their
     * values. The two repeated sub-message fields start from the arrays that ad.vP() and x.vL()
     * return.
     */
    public ab() {
        this.akl = ad.vP();
        this.akx = null;
        this.aky = null;
        this.akz = null;
        this.akA = null;
        this.akB = null;
        this.akC = null;
        this.akD = null;
        this.akE = null;
        this.akF = null;
        this.ajP = null;
        this.akH = x.vL();
        this.alk = -1;
    }

    @Override
    public final void a(am output) throws an {
        int i = 0;
        if (this.akj != null) {
            // Integer fields go through cB, Long fields through b, Strings through B and Booleans
            // through u, and vF sizes them with cC, c, C and gZ + 1 in turn.
            output.cB(1, this.akj.intValue());
        }
        // A repeated field is written as one tagged entry per non-null element, all under the same
        // field number, here 2.
        if (this.akk != null && this.akk.length > 0) {
            for (int i2 = 0; i2 < this.akk.length; i2++) {
                y entry = this.akk[i2];
                if (entry != null) {
                    output.a(2, entry);
                }
            }
        }
        if (this.akl != null && this.akl.length > 0) {
            for (int i3 = 0; i3 < this.akl.length; i3++) {
                ad entry = this.akl[i3];
                if (entry != null) {
                    output.a(3, entry);
                }
            }
        }
        if (this.akm != null) {
            output.b(4, this.akm.longValue());
        }
        if (this.akn != null) {
            output.b(5, this.akn.longValue());
        }
        if (this.ako != null) {
            output.b(6, this.ako.longValue());
        }
        // akq is stored at field 7 and akp at field 26, and f reads them back from tags 56 and
        // 208.
        if (this.akq != null) {
            output.b(7, this.akq.longValue());
        }
        if (this.akr != null) {
            output.B(8, this.akr);
        }
        if (this.aks != null) {
            output.B(9, this.aks);
        }
        if (this.akt != null) {
            output.B(10, this.akt);
        }
        if (this.aku != null) {
            output.B(11, this.aku);
        }
        if (this.akv != null) {
            output.cB(12, this.akv.intValue());
        }
        if (this.akw != null) {
            output.B(13, this.akw);
        }
        if (this.appId != null) {
            output.B(14, this.appId);
        }
        if (this.akx != null) {
            output.B(16, this.akx);
        }
        if (this.aky != null) {
            output.b(17, this.aky.longValue());
        }
        if (this.akz != null) {
            output.b(18, this.akz.longValue());
        }
        if (this.akA != null) {
            output.B(19, this.akA);
        }
        if (this.akB != null) {
            output.u(20, this.akB.booleanValue());
        }
        if (this.akC != null) {
            output.B(21, this.akC);
        }
        if (this.akD != null) {
            output.b(22, this.akD.longValue());
        }
        if (this.akE != null) {
            output.cB(23, this.akE.intValue());
        }
        if (this.akF != null) {
            output.B(24, this.akF);
        }
        if (this.ajP != null) {
            output.B(25, this.ajP);
        }
        if (this.akp != null) {
            output.b(26, this.akp.longValue());
        }
        if (this.akG != null) {
            output.u(28, this.akG.booleanValue());
        }
        // Reuses the counter i declared at the top, which the two earlier loops left untouched
        // because they use their own counters.
        if (this.akH != null && this.akH.length > 0) {
            while (i < this.akH.length) {
                x entry = this.akH[i];
                if (entry != null) {
                    output.a(29, entry);
                }
                i++;
            }
        }
        // The base-class part is written after all of this class's fields.
        super.a(output);
    }

    @Override
    protected final int vF() {
        int size = super.vF();
        if (this.akj != null) {
            size += am.cC(1, this.akj.intValue());
        }
        if (this.akk != null && this.akk.length > 0) {
            for (int i = 0; i < this.akk.length; i++) {
                y entry = this.akk[i];
                if (entry != null) {
                    size += am.b(2, entry);
                }
            }
        }
        if (this.akl != null && this.akl.length > 0) {
            for (int i2 = 0; i2 < this.akl.length; i2++) {
                ad entry = this.akl[i2];
                if (entry != null) {
                    size += am.b(3, entry);
                }
            }
        }
        if (this.akm != null) {
            size += am.c(4, this.akm.longValue());
        }
        if (this.akn != null) {
            size += am.c(5, this.akn.longValue());
        }
        if (this.ako != null) {
            size += am.c(6, this.ako.longValue());
        }
        if (this.akq != null) {
            size += am.c(7, this.akq.longValue());
        }
        if (this.akr != null) {
            size += am.C(8, this.akr);
        }
        if (this.aks != null) {
            size += am.C(9, this.aks);
        }
        if (this.akt != null) {
            size += am.C(10, this.akt);
        }
        if (this.aku != null) {
            size += am.C(11, this.aku);
        }
        if (this.akv != null) {
            size += am.cC(12, this.akv.intValue());
        }
        if (this.akw != null) {
            size += am.C(13, this.akw);
        }
        if (this.appId != null) {
            size += am.C(14, this.appId);
        }
        if (this.akx != null) {
            size += am.C(16, this.akx);
        }
        if (this.aky != null) {
            size += am.c(17, this.aky.longValue());
        }
        if (this.akz != null) {
            size += am.c(18, this.akz.longValue());
        }
        if (this.akA != null) {
            size += am.C(19, this.akA);
        }
        if (this.akB != null) {
            // The boolean value is read and then discarded: a boolean always costs the tag size
            // plus one byte, whether it is true or false.
            this.akB.booleanValue();
            size += am.gZ(20) + 1;
        }
        if (this.akC != null) {
            size += am.C(21, this.akC);
        }
        if (this.akD != null) {
            size += am.c(22, this.akD.longValue());
        }
        if (this.akE != null) {
            size += am.cC(23, this.akE.intValue());
        }
        if (this.akF != null) {
            size += am.C(24, this.akF);
        }
        if (this.ajP != null) {
            size += am.C(25, this.ajP);
        }
        if (this.akp != null) {
            size += am.c(26, this.akp.longValue());
        }
        if (this.akG != null) {
            this.akG.booleanValue();
            size += am.gZ(28) + 1;
        }
        // With no akH entries the running size is final; otherwise each non-null entry adds its
        // field-29 size.
        if (this.akH == null || this.akH.length <= 0) {
            return size;
        }
        for (int i3 = 0; i3 < this.akH.length; i3++) {
            x entry = this.akH[i3];
            if (entry != null) {
                size += am.b(29, entry);
            }
        }
        return size;
    }

    @Override
    public final ap a(al input) throws an, UnsupportedEncodingException {
        // Delegates to f so that direct callers can get the result typed as ab.
        return f(input);
    }

    /**
     * Reads tags until a 0 tag, or until aq.a refuses an unknown tag, then returns this same
     * instance. Scalar and string fields take the last value seen for their tag, while repeated
     * fields grow by appending.
     */
    public final ab f(al input) throws an, UnsupportedEncodingException {
        while (true) {
            int tag = input.vQ();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // 8 = 1 << 3 with wire type 0 (varint), i.e. field 1.
                    this.akj = Integer.valueOf(input.vS());
                    break;
                // 18 = (2 << 3) | 2, a length-delimited field 2. If akk holds 2 entries and aq.b
                // counts 3, the new array has 5 slots: indexes 2 and 3 are read in the loop, each
                // followed by vQ consuming the next repeated tag, and index 4 is read afterwards.
                case 18: {
                    // repeated field: grow the array by the number of consecutive entries
                    int count = aq.b(input, 18);
                    int index = this.akk == null ? 0 : this.akk.length;
                    y[] entries = new y[(count + index)];
                    if (index != 0) {
                        System.arraycopy(this.akk, 0, entries, 0, index);
                    }
                    while (index < entries.length - 1) {
                        entries[index] = new y();
                        input.b(entries[index]);
                        input.vQ();
                        index++;
                    }
                    // The last entry is read without consuming a tag, so the outer loop's vQ reads
                    // whatever tag follows the run.
                    entries[index] = new y();
                    input.b(entries[index]);
                    this.akk = entries;
                    break;
                }
                case 26: {
                    // 26 = (3 << 3) | 2, field 3 as a run of ad entries, merged the same way as
                    // field 2.
                    int count = aq.b(input, 26);
                    int index = this.akl == null ? 0 : this.akl.length;
                    ad[] entries = new ad[(count + index)];
                    if (index != 0) {
                        System.arraycopy(this.akl, 0, entries, 0, index);
                    }
                    while (index < entries.length - 1) {
                        entries[index] = new ad();
                        input.b(entries[index]);
                        input.vQ();
                        index++;
                    }
                    entries[index] = new ad();
                    input.b(entries[index]);
                    this.akl = entries;
                    break;
                }
                case 32:
                    // 32 = 4 << 3, a varint read as a long; tags 40, 48 and 56 likewise select
                    // fields 5, 6 and 7.
                    this.akm = Long.valueOf(input.vT());
                    break;
                case 40:
                    this.akn = Long.valueOf(input.vT());
                    break;
                case 48:
                    this.ako = Long.valueOf(input.vT());
                    break;
                case 56:
                    this.akq = Long.valueOf(input.vT());
                    break;
                case 66:
                    // 66 = (8 << 3) | 2, a length-delimited string for field 8; 74, 82 and 90 are
                    // fields 9 to 11.
                    this.akr = input.readString();
                    break;
                case 74:
                    this.aks = input.readString();
                    break;
                case 82:
                    this.akt = input.readString();
                    break;
                case 90:
                    this.aku = input.readString();
                    break;
                case 96:
                    this.akv = Integer.valueOf(input.vS());
                    break;
                case 106:
                    this.akw = input.readString();
                    break;
                case 114:
                    this.appId = input.readString();
                    break;
                // 130 = (16 << 3) | 2. Field numbers from 16 on give tag values above 127, which
                // vQ returns already decoded as one int.
                case 130:
                    this.akx = input.readString();
                    break;
                case 136:
                    this.aky = Long.valueOf(input.vT());
                    break;
                case 144:
                    this.akz = Long.valueOf(input.vT());
                    break;
                case 154:
                    this.akA = input.readString();
                    break;
                case 160:
                    // 160 = 20 << 3, a varint decoded as a boolean through vR.
                    this.akB = Boolean.valueOf(input.vR());
                    break;
                case 170:
                    this.akC = input.readString();
                    break;
                case 176:
                    this.akD = Long.valueOf(input.vT());
                    break;
                case 184:
                    this.akE = Integer.valueOf(input.vS());
                    break;
                case 194:
                    this.akF = input.readString();
                    break;
                case 202:
                    this.ajP = input.readString();
                    break;
                case 208:
                    // 208 = 26 << 3, matching the field number under which a(am) writes akp.
                    this.akp = Long.valueOf(input.vT());
                    break;
                case 224:
                    // 224 = 28 << 3, the second boolean field.
                    this.akG = Boolean.valueOf(input.vR());
                    break;
                case 234: {
                    // 234 = (29 << 3) | 2, a run of x entries appended to akH in the same
                    // count-then-read way as field 2.
                    int count = aq.b(input, 234);
                    int index = this.akH == null ? 0 : this.akH.length;
                    x[] entries = new x[(count + index)];
                    if (index != 0) {
                        System.arraycopy(this.akH, 0, entries, 0, index);
                    }
                    while (index < entries.length - 1) {
                        entries[index] = new x();
                        input.b(entries[index]);
                        input.vQ();
                        index++;
                    }
                    entries[index] = new x();
                    input.b(entries[index]);
                    this.akH = entries;
                    break;
                }
                default:
                    // Any tag without a case is passed to aq.a; a false result ends parsing and
                    // returns the fields read so far.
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
        if (!(obj instanceof ab)) {
            return false;
        }
        ab other = (ab) obj;
        if (this.akj == null) {
            if (other.akj != null) {
                return false;
            }
        } else if (!this.akj.equals(other.akj)) {
            return false;
        }
        // A mismatch in akk or akl skips every scalar check in the else block and goes straight to
        // return false.
        if (!ao.equals(this.akk, other.akk)) {
            result = false;
        } else if (!ao.equals(this.akl, other.akl)) {
            result = false;
        } else {
            if (this.akm == null) {
                if (other.akm != null) {
                    return false;
                }
            } else if (!this.akm.equals(other.akm)) {
                return false;
            }
            if (this.akn == null) {
                if (other.akn != null) {
                    return false;
                }
            } else if (!this.akn.equals(other.akn)) {
                return false;
            }
            if (this.ako == null) {
                if (other.ako != null) {
                    return false;
                }
            } else if (!this.ako.equals(other.ako)) {
                return false;
            }
            // akp is compared in declaration order, not at its field-number position; the order of
            // the checks does not change the result.
            if (this.akp == null) {
                if (other.akp != null) {
                    return false;
                }
            } else if (!this.akp.equals(other.akp)) {
                return false;
            }
            if (this.akq == null) {
                if (other.akq != null) {
                    return false;
                }
            } else if (!this.akq.equals(other.akq)) {
                return false;
            }
            if (this.akr == null) {
                if (other.akr != null) {
                    return false;
                }
            } else if (!this.akr.equals(other.akr)) {
                return false;
            }
            if (this.aks == null) {
                if (other.aks != null) {
                    return false;
                }
            } else if (!this.aks.equals(other.aks)) {
                return false;
            }
            if (this.akt == null) {
                if (other.akt != null) {
                    return false;
                }
            } else if (!this.akt.equals(other.akt)) {
                return false;
            }
            if (this.aku == null) {
                if (other.aku != null) {
                    return false;
                }
            } else if (!this.aku.equals(other.aku)) {
                return false;
            }
            if (this.akv == null) {
                if (other.akv != null) {
                    return false;
                }
            } else if (!this.akv.equals(other.akv)) {
                return false;
            }
            if (this.akw == null) {
                if (other.akw != null) {
                    return false;
                }
            } else if (!this.akw.equals(other.akw)) {
                return false;
            }
            if (this.appId == null) {
                if (other.appId != null) {
                    return false;
                }
            } else if (!this.appId.equals(other.appId)) {
                return false;
            }
            if (this.akx == null) {
                if (other.akx != null) {
                    return false;
                }
            } else if (!this.akx.equals(other.akx)) {
                return false;
            }
            if (this.aky == null) {
                if (other.aky != null) {
                    return false;
                }
            } else if (!this.aky.equals(other.aky)) {
                return false;
            }
            if (this.akz == null) {
                if (other.akz != null) {
                    return false;
                }
            } else if (!this.akz.equals(other.akz)) {
                return false;
            }
            if (this.akA == null) {
                if (other.akA != null) {
                    return false;
                }
            } else if (!this.akA.equals(other.akA)) {
                return false;
            }
            if (this.akB == null) {
                if (other.akB != null) {
                    return false;
                }
            } else if (!this.akB.equals(other.akB)) {
                return false;
            }
            if (this.akC == null) {
                if (other.akC != null) {
                    return false;
                }
            } else if (!this.akC.equals(other.akC)) {
                return false;
            }
            if (this.akD == null) {
                if (other.akD != null) {
                    return false;
                }
            } else if (!this.akD.equals(other.akD)) {
                return false;
            }
            if (this.akE == null) {
                if (other.akE != null) {
                    return false;
                }
            } else if (!this.akE.equals(other.akE)) {
                return false;
            }
            if (this.akF == null) {
                if (other.akF != null) {
                    return false;
                }
            } else if (!this.akF.equals(other.akF)) {
                return false;
            }
            if (this.ajP == null) {
                if (other.ajP != null) {
                    return false;
                }
            } else if (!this.ajP.equals(other.ajP)) {
                return false;
            }
            if (this.akG == null) {
                if (other.akG != null) {
                    return false;
                }
            } else if (!this.akG.equals(other.akG)) {
                return false;
            }
            // akH is checked last, after all scalars have matched.
            if (!ao.equals(this.akH, other.akH)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int i = 0;
        // 527 = 17 * 31, the seed combined with the class-name hash.
        int hashCode = (getClass().getName().hashCode() + 527) * 31;
        hashCode = (hashCode + (this.akj == null ? 0 : this.akj.hashCode())) * 31;
        hashCode = (hashCode + ao.hashCode(this.akk)) * 31;
        hashCode = (hashCode + ao.hashCode(this.akl)) * 31;
        hashCode = (hashCode + (this.akm == null ? 0 : this.akm.hashCode())) * 31;
        hashCode = (hashCode + (this.akn == null ? 0 : this.akn.hashCode())) * 31;
        hashCode = (hashCode + (this.ako == null ? 0 : this.ako.hashCode())) * 31;
        hashCode = (hashCode + (this.akp == null ? 0 : this.akp.hashCode())) * 31;
        hashCode = (hashCode + (this.akq == null ? 0 : this.akq.hashCode())) * 31;
        hashCode = (hashCode + (this.akr == null ? 0 : this.akr.hashCode())) * 31;
        hashCode = (hashCode + (this.aks == null ? 0 : this.aks.hashCode())) * 31;
        hashCode = (hashCode + (this.akt == null ? 0 : this.akt.hashCode())) * 31;
        hashCode = (hashCode + (this.aku == null ? 0 : this.aku.hashCode())) * 31;
        hashCode = (hashCode + (this.akv == null ? 0 : this.akv.hashCode())) * 31;
        hashCode = (hashCode + (this.akw == null ? 0 : this.akw.hashCode())) * 31;
        hashCode = (hashCode + (this.appId == null ? 0 : this.appId.hashCode())) * 31;
        hashCode = (hashCode + (this.akx == null ? 0 : this.akx.hashCode())) * 31;
        hashCode = (hashCode + (this.aky == null ? 0 : this.aky.hashCode())) * 31;
        hashCode = (hashCode + (this.akz == null ? 0 : this.akz.hashCode())) * 31;
        hashCode = (hashCode + (this.akA == null ? 0 : this.akA.hashCode())) * 31;
        hashCode = (hashCode + (this.akB == null ? 0 : this.akB.hashCode())) * 31;
        hashCode = (hashCode + (this.akC == null ? 0 : this.akC.hashCode())) * 31;
        hashCode = (hashCode + (this.akD == null ? 0 : this.akD.hashCode())) * 31;
        hashCode = (hashCode + (this.akE == null ? 0 : this.akE.hashCode())) * 31;
        hashCode = (hashCode + (this.akF == null ? 0 : this.akF.hashCode())) * 31;
        hashCode = (hashCode + (this.ajP == null ? 0 : this.ajP.hashCode())) * 31;
        // akG is hashed through i, which stays 0 when akG is null, before akH's array hash is
        // added last.
        if (this.akG != null) {
            i = this.akG.hashCode();
        }
        return ((hashCode + i) * 31) + ao.hashCode(this.akH);
    }
}
