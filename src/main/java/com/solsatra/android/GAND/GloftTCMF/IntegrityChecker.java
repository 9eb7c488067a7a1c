/*
 * Holds the byte arrays that IntegrityCheckTask reads, shared through one lazily created instance.
 * Static helpers turn those arrays into a String, an int or a delay for that task.
 */
package com.solsatra.android.GAND.GloftTCMF;

import java.nio.ByteBuffer;

public final class IntegrityChecker {
   private static IntegrityChecker instance = null;
   public boolean enabled = false;
   byte[] keyNameBytes = new byte[]{(byte)82, (byte)69, (byte)86, (byte)73, (byte)83, (byte)73, (byte)79, (byte)78, (byte)45, (byte)50, (byte)52, (byte)48, (byte)56};
   byte[] fileNameBytes = new byte[]{(byte)99, (byte)108, (byte)97, (byte)115, (byte)115, (byte)101, (byte)115, (byte)46, (byte)100, (byte)101, (byte)120};
   byte[] xorMaskBytes = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0};
   byte[] extraKeyBytes = new byte[]{(byte)69, (byte)88, (byte)73, (byte)84};
   byte[] scrambledBlob = new byte[]{(byte)32, (byte)31, (byte)30, (byte)83, (byte)60, (byte)76, (byte)71, (byte)65, (byte)69, (byte)61, (byte)32, (byte)31, (byte)30, (byte)28, (byte)73, (byte)63, (byte)62, (byte)60, (byte)23, (byte)74, (byte)78, (byte)30, (byte)83, (byte)65, (byte)77, (byte)67, (byte)63, (byte)81, (byte)23, (byte)74, (byte)71, (byte)67, (byte)29, (byte)61, (byte)75, (byte)69, (byte)26, (byte)25, (byte)24, (byte)22, (byte)79, (byte)106, (byte)98, (byte)93, (byte)110, (byte)95, (byte)25, (byte)91, (byte)102, (byte)100, (byte)115, (byte)95, (byte)96, (byte)112, (byte)27, (byte)110, (byte)104, (byte)24, (byte)65, (byte)87, (byte)117, (byte)95, (byte)42, (byte)61, (byte)105, (byte)94, (byte)107, (byte)103, (byte)96, (byte)90, (byte)31, (byte)85, (byte)111, (byte)93, (byte)107, (byte)106, (byte)94, (byte)106, (byte)23, (byte)106, (byte)100, (byte)95, (byte)106, (byte)28, (byte)111, (byte)105, (byte)25, (byte)107, (byte)102, (byte)98, (byte)117, (byte)99, (byte)29, (byte)112, (byte)99, (byte)99, (byte)108, (byte)24, (byte)96, (byte)105, (byte)114, (byte)115, (byte)98, (byte)42};

   // Adds a rolling offset of 1..10 to each byte
   static String decode(IntegrityChecker checker, byte[] data) {
      int index = 0;
      // The input is copied first, so the caller's array keeps its original bytes.
      byte[] copy = new byte[data.length];
      System.arraycopy(data, 0, copy, 0, data.length);
      // The offset runs 1, 2, ..., 10 and then restarts at 1. A byte 65 becomes 66 at index 0, 75
      // at index 9 and 66 again at index 10, and sums past 127 wrap within the byte range.
      int shift = 1;
      for(; index < copy.length; ++index) {
         byte value = copy[index];
         int next = shift + 1;
         copy[index] = (byte)(shift + value);
         if(next < 11) {
            shift = next;
         } else {
            shift = 1;
         }
      }

      // The bytes become text in the platform default charset.
      return new String(copy);
   }

   public static int bytesToInt(byte[] bytes) {
      // Bytes go into absolute positions from 0 upward and are read back big-endian. {1, 2} gives
      // 0x01020000, four bytes fill the int, and more than four throw IndexOutOfBoundsException.
      ByteBuffer buffer = ByteBuffer.allocate(4);

      for(int index = 0; index < bytes.length; ++index) {
         buffer.put(index, bytes[index]);
      }

      return buffer.getInt();
   }

   public static IntegrityChecker getInstance() {
      // The instance is created on the first call, and the same one is returned afterwards.
      if(instance == null) {
         instance = new IntegrityChecker();
      }

      return instance;
   }

   public static long randomDelayMillis() {
      // The clock's milliseconds modulo 900, times 100, give 0 to 89900 ms. For example, a reading
      // of 1234 gives 334 and so 33400 ms.
      return 100L * (System.currentTimeMillis() % 900L);
   }
}
