/*
 * Checked exception with an optional message; both constructors simply pass to Exception.
 */
package com.solsatra.android2d.iap.crypto;

public class SigningException extends Exception
{
	public SigningException ()
	{
		super();
	}

	public SigningException (String message)
	{
		super(message);
	}
}
