/*
 * Defines the PN.db SQLite schema at version 1: a Message table and an Endpoint table whose
 * columns, apart from _id, are all non-null text, times included.
 */
package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PnDatabaseHelper extends SQLiteOpenHelper {
    public PnDatabaseHelper(Context context) {
        super(context, "PN.db", null, 1);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table Message(_id integer primary key autoincrement, pn_alarm_id text not null, creation_time text not null, schedule_time text not null, message_group text not null, type text not null, message_content text not null);");
        // Endpoint's _id is a plain integer primary key without autoincrement, so SQLite may reuse
        // ids of deleted rows, unlike in Message.
        database.execSQL("create table Endpoint(_id integer primary key, transport text not null, registration_id text not null);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Runs only when the version passed to super is raised above the stored one; both tables
        // are dropped and rebuilt, so every stored message and endpoint is lost.
        database.execSQL("DROP TABLE IF EXISTS Message");
        database.execSQL("DROP TABLE IF EXISTS Endpoint");
        onCreate(database);
    }
}
