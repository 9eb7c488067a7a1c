/*
 * Wraps the PN.db database opened through PnDatabaseHelper; open must be called before
 * deleteMessage, since database stays null until then.
 */
package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class MessageStore {
    SQLiteDatabase database;
    private PnDatabaseHelper dbHelper;
    String[] messageColumns = {"_id", "pn_alarm_id", "creation_time", "schedule_time", "message_group", "type", "message_content"};

    public MessageStore(Context context) {
        String[] endpointColumns = {"_id", "transport", "registration_id"};
        this.dbHelper = new PnDatabaseHelper(context);
    }

    public final void open() {
        try {
            // A failed open is swallowed and leaves database as it was.
            this.database = this.dbHelper.getWritableDatabase();
        } catch (SQLException e) {
        }
    }

    public final void deleteMessage(String column, String value) {
        try {
            // Deletes every Message row whose column equals value; value is bound as a parameter,
            // column is inserted as written, and any error, including a null database, is ignored.
            this.database.delete("Message", column + "=?", new String[]{value});
        } catch (Exception e) {
        }
    }
}
