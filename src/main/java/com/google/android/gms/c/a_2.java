/*
 * Declares a remote Binder interface with four calls that exchange booleans and strings, each of
 * which can fail with RemoteException.
 */
package com.google.android.gms.c;

import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {
    public boolean au(boolean value) throws RemoteException;

    String getId() throws RemoteException;

    void k(String value, boolean flag) throws RemoteException;

    String dL(String value) throws RemoteException;
}
