/*
 * Holds constant tables: six negative error codes and a string array. started is set once, when
 * the interface is initialized, by calling begin.
 */
package com.solsatra.android2d.iap;

public interface IapConstants
{
    static final int[] errorCodes = { -1, -2, -3, -4, -5, -6 };
    static final String[] encodedStrings = { "zmzY0KLJSZ0", "y2ZCmSZKf1", "pmidz2", "avppxxZZ3", "rdcY2z4", "iuzcY2Q5", "ptBQGF2F6", "MSQ2chG7", "p23RF8", "pidXY2ZA9", "NIDxyz10", "pdtITK2FG11", "sscRMSZ12", "crKLJ2ZX13", "OIDDHJ14", "UIDZZYD15", "PTSSasKA16", "scnt12UIOQW17", "lvklorKZ18", "oitxiKLMzWq19", "lbltKZoJI20", "lmSZAEW21", "lurlZZZ22", "lcidADCZ23", "lpsrxJAKKXKX24", "lprprtJzSQ25", "lbrurXYz2D26", "lmtkzadWQ27", "ididaslx28", "ccurlxaad29", "azXAqudeCMZ2D30", "snXZcvKGF31", "pidZZZwqsFD2D32", "tZQADKFDgxx33", "wipdZZDY34", "IIPSgszdddK35", "hwpddFSzBC36", "so12ITTZZCbn37", "sonUTREzEt38", "txDQASXFVkd39", "ftXV34GKHx40", "rscnfXF3DZ41", "ryxSSAZ56PPQA42", "rsNODFXVFSzz43", "offpZZZpkxaR44", "skUgjPS45", "plfZhDKasd79IK46", "puar47", "shasw48", "ftpr49", "tuid50", "15lod51", "crif52", "12ncis53", "63klorKZ54", "87iejdg55", "88xcHiP56", "83idkgp57", "jsdfsk58" };
    static final boolean started = begin();
    
    /**
     * Only ever returns true, so started is always true.
     */
    static boolean begin() {
        final String[] datacenters = { "2124", "2126", "2128", "2130", "3501", "3503", "3505", "3507", "3509", "3511" };
        final String[] backupdatacenters = { "1152", "1154", "1049", "1156" };
        final String[] unified_datacenters_aap = { "3477", "3479", "3481", "3483" };
        return true;
    }
}
