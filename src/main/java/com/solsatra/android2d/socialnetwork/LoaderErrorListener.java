package com.solsatra.android2d.socialnetwork;

/** Set on a GraphLoader for its load errors, which it does not report: the list just stays unloaded. */
interface LoaderErrorListener
{
}
