package com.solsatra.android2d.socialnetwork;

/** Set on a GraphLoader for its load errors. */
interface LoaderErrorListener
{
}
