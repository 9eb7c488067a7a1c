/*
 * Keeps key/value text rows in table glshare of the SQLite file glshare.db at schema version 1; a
 * version change drops the table and builds it again, empty.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The database behind KeyProvider: the table glshare of keys and their values. */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "glshare.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table glshare(_id integer primary key autoincrement, key text not null, value text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop must come first, since onCreate's plain create table fails on an existing
        // table; every stored key is lost.
        database.execSQL("DROP TABLE IF EXISTS glshare");
        onCreate(database);
    }
}
