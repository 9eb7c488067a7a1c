package com.solsatra.android2d.iap.utils;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.IapConstants;

public final class TeaCipher implements IapConstants {
    
    private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
                                        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
                                      };
        
    /**
     * Encrypt data using the XXTEA algorithm. The encrypted bytes are
     * returned in HEX format.
     * 
     * @param plainData
     * @param key
     * @return Returns an HEX String from the plain data param encrypted.
     */
    public static String encryptHex(String plainData, String key) {       
        byte[] hexdata = encryptBytes(plainData.getBytes(), key);
        // Return HEX String.
        return bytesToHex(hexdata);
    }
    
    public static String decryptHex(String plainData, String key) {
  
        byte[] hexdata = hexToBytes(plainData);
        String dataDecrypted;
        byte[] keyArray;
        if ("".equals(key) || key == null) {
            keyArray = null;
        } else {
            keyArray = key.getBytes();
        }
        if (hexdata == null || hexdata.length == 0) {
            dataDecrypted = new String(hexdata);
        } else {
            int[] IntArray = bytesToInts(hexdata, false, null);
            int[] IntKeyArray = bytesToInts(keyArray, false, null);
            int n = IntArray.length - 1;
            if (n > 0) {
                if (IntKeyArray.length < 4) {
                    int[] keyCopy = new int[4];
                    System.arraycopy(IntKeyArray, 0, keyCopy, 0, IntKeyArray.length);
                    IntKeyArray = keyCopy;
                }
                int y = IntArray[0];
                int sum;
                int e;
                for (sum = (6 + 52 / (n + 1)) * -1640531527; sum != 0; sum -= -1640531527) {
                    e = (sum >>> 2) & 3;
                    int p;
                    int z;
                    for (p = n; p > 0; p--) {
                        z = IntArray[p - 1];
                        y = (IntArray[p] -= 
                             (((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ 
                             (sum ^ y) + (IntKeyArray[p & 3 ^ e] ^ z))
                             );
                    }
                    z = IntArray[n];
                    y = (IntArray[0] -= 
                         (((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ 
                         (sum ^ y) + (IntKeyArray[p & 3 ^ e] ^ z))
                         );
                }
            }
            dataDecrypted = new String(intsToBytes(IntArray, true, null));
        }
        return dataDecrypted;        
    }
    
    /**
     * Encrypt data with XXTEA.
     * @param input raw data
     * @param key in byte[] format.
     * @return encrypted byte[] data.
     */
    public static byte[] encrypt(byte[] input, byte[] key) {
        if (input.length == 0) /* encrypt(""): no need to encrypt length '0' */
            return input; 
        
        int[] v = bytesToInts(input, true, null);
        int[] k = bytesToInts(key, false, null);
        int n = v.length - 1;
        
        int z = v[n], y = v[0], sum = 0, delta = (int) 0x9e3779b9;
        int e;
        int p, q;
        
        if (n > 0) {
            if (k.length < 4) {
                int[] k2 = new int[4];
                System.arraycopy(k, 0, k2, 0, k.length);
                k = k2;
            }
            q = 6 + 52 / (n + 1);
            while (q-- > 0) {
                sum += delta;
                e = (sum >>> 2) & 3;
                for (p = 0; p < n; p++) {
                    y = v[p + 1]; 
                    z = (v[p] += 
                         (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)))
                         ^
                         ((sum ^ y) + (k[p & 3 ^ e] ^ z)));
                }
                y = v[0];
                z = (v[n] += 
                     (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)))
                     ^
                     ((sum ^ y) + (k[p & 3 ^ e] ^ z)));
            }
        }
        
        /** "output" will never be null, no need of checking for it */
        return intsToBytes(v, false, null);  
    }
    
    /**
     * Convert int[] to byte[]
     * 
     * @param v
     *        int[] data
     * @param doReturnLength
     *        if true, return result must have size equal (not smaller) to the
     *        last element of v
     * @param output
     *        should be null
     * @return byte[] result or null if failure
     */
    private static byte[] intsToBytes(int[] v, boolean doReturnLength, byte[] output) {
        int length = v.length << 2;
        
        if (doReturnLength) {
            int m = v[v.length - 1];
            if (m > length) return null; /* check if m goes out of bound */
            length = m;
        }
        
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
    
    /**
     * Convert byte[] to int[]
     * 
     * @param v
     *        byte[] data
     * @param doExtraRoomInTheEnd
     *        if true, output must have an extra (last) element to store the
     *        length of the input.
     * @param output
     *        should be null
     * @return int[] result
     */
    private static int[] bytesToInts(byte[] v, boolean doExtraRoomInTheEnd, int[] output) {              
        int length = ((v.length & 3) == 0) ? (v.length >>> 2) : ((v.length >>> 2) + 1);
        int[] result;
        
        if (doExtraRoomInTheEnd) {
            result = new int[length + 1];
            result[length] = v.length;
        } else {
            result = new int[length];
        }
        
        length = v.length;
        for (int i = 0; i < length; i++) {
            result[i >>> 2] |= (v[i] & 0xFF) << ((i & 3) << 3);
        }
        return result;
    }
        
    public static byte[] encryptBytes(byte[] plainData, String key) {                    
        byte[] keyArray;
        if ("".equals(key) || key == null) {
            keyArray = null;
        } else {
            keyArray = key.getBytes();
        }
        byte[] hexdata = encrypt(plainData,keyArray);       

        return hexdata;
    }
    
    /**
     * Convert HEX String to an array of bytes.
     * 
     * @param hex
     *        String with the HEX representation of the data encrypted.
     * @return Byte[] converted from String.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bArray;
        try {
            bArray = new byte[hex.length() >> 1];
            for (int i = 0; i < bArray.length; i++) {
                bArray[i] = (byte) Integer.parseInt(hex.substring(i << 1, (i << 1) + 2), 16);
            }
        } catch (Exception e) {
            bArray = null;
        }
        return bArray;
    }
        
    public static String encryptWithDefaultKey(String data) {
        return encryptHex(data, BillingManager.getConfig(AppContext.getString(R.string.k_kdefaultKey)));
    }
    
    public static String decryptWithDefaultKey(String data) {
        return decryptHex(data, BillingManager.getConfig(AppContext.getString(R.string.k_kdefaultKey)));
    }

    /**
     * @param b
     *        The byte array.
     * @return A String object that contains the hexadecimal values.
     */
    public static String bytesToHex(byte[] b) {
        StringBuffer buf = new StringBuffer(b.length << 1);
        for (int i = 0; i < b.length; i++) {
            buf.append(hexDigits[(b[i] >> 4) & 0xF]);
            buf.append(hexDigits[b[i] & 0xF]);
        }
        return buf.toString();
    }    
}
