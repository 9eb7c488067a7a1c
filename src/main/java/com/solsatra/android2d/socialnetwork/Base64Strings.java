/*
 * Encodes a byte array to a US-ASCII Base64 string. It sizes the output buffer exactly from the
 * encoder's padding, newline and CR flags, then runs a single final process call over the whole
 * input.
 */
package com.solsatra.android2d.socialnetwork;

import java.io.UnsupportedEncodingException;

public class Base64Strings
{
  private Base64Strings()
  {
  }
  
  public static String encodeToString(byte[] input, int flags)
  {
    try 
    {      
    	int len = input.length;          // check for long data roundness
        Base64Encoder b64Encoder = new Base64Encoder(0, null);
        // Each full 3-byte group yields 4 characters. Example: len 10 gives (10/3)<<2 = 12.
        int out_len = (len/3) << 2;
        if (b64Encoder.doPadding) 
        {
            // With padding, any leftover bytes cost one more 4-character group. Example: 10 bytes
            // gives 12 + 4 = 16.
            if ((len % 3) > 0) {
                out_len += 4;
            }
        } 
        else 
        {
            switch (len % 3) 
            {
              // Without padding, 1 leftover byte adds 2 characters and 2 leftover bytes add 3.
              // Example: 10 bytes gives 12 + 2 = 14.
              case 1: out_len += 2; break;
              case 2: out_len += 3; break;
            }
        }

        // one line break for every 57 input bytes
        if (b64Encoder.doNewline && len > 0) {
            // This is the ceiling of len/57. Example: 58 bytes gives (57/57)+1 = 2 lines, and each
            // line adds 2 bytes when doCr is set and 1 byte otherwise.
            int lines = (len-1)/57 + 1;
            out_len += lines * (b64Encoder.doCr?2:1);
        }

        b64Encoder.output = new byte[out_len];

        b64Encoder.process(input, 0, len, true);
        assert b64Encoder.op == out_len;        

        return new String(b64Encoder.output, "US-ASCII");
    } catch (UnsupportedEncodingException ex) {
        // Java platforms are required to support US-ASCII, so this branch is not expected to run.
        throw new AssertionError(ex);
    }
  }
}
