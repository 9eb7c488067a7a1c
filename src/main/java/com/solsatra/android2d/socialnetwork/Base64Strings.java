package com.solsatra.android2d.socialnetwork;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class Base64Strings
{
  private Base64Strings()
  {
  }
  
  /** The platform's Base64 of the input, with android.util.Base64's flags. */
  public static String encodeToString(byte[] input, int flags)
  {
    return android.util.Base64.encodeToString(input, flags);
  }
}
