/*
 * LoaderErrorListener that has no behaviour of its own. The owner argument is ignored.
 */
package com.solsatra.android2d.socialnetwork;

final class LoaderNoOpCallback implements LoaderErrorListener
{
	public LoaderNoOpCallback(UserLoaderBase owner)
	{
	}
}
