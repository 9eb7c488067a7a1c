/*
 * Serves one SQLite table, "glshare", to other components through a content provider that accepts
 * a single URI: the "key" path under the provider's authority. Each of query, insert, update and
 * delete checks the URI against a static matcher and throws IllegalArgumentException for anything
 * else. It then works on a database opened through the helper built in onCreate. Writes notify
 * observers of that URI, and query registers its cursor for it, so open cursors learn of later
 * changes.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider
{

    public KeyProvider()
    {
    }

    public int delete(Uri uri, String s, String as[])
    {
        // The matcher yields 1 only for the "key" URI; i is then reused for the count of deleted
        // rows.
        int i = uriMatcher.match(uri);
        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        switch(i)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown or Invalid URI ").append(uri).toString());

        case 1: // '\001'
            // A null selection makes SQLiteDatabase.delete remove every row and return the count.
            i = sqlitedatabase.delete("glshare", s, as);
            // Observers are notified after every delete, even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
            break;
        }
        return i;
    }

    public String getType(Uri uri)
    {
        String s = null;
        // An unmatched URI returns null here, whereas the other methods throw for it.
        switch(uriMatcher.match(uri))
        {
        default:
            break;

        case 1: // '\001'
            s = "vnd.android.cursor.dir/mt-key";
            break;
        }
        return s;
    }

    public Uri insert(Uri uri, ContentValues contentvalues)
    {
        if(uriMatcher.match(uri) != 1)
            throw new IllegalArgumentException("Invalid URI for insert");
        long l = dbHelper.getWritableDatabase().insert("glshare", null, contentvalues);
        // insert returns -1 on failure, so only positive ids count as success.
        if(l > 0L)
        {
            // The new row id is appended to the table URI, e.g. id 7 gives ".../key/7".
            Uri rowUri = ContentUris.withAppendedId(uri, l);
            // The table URI, not the row URI, is notified.
            getContext().getContentResolver().notifyChange(uri, null);
            return rowUri;
        } else
        {
            throw new SQLException((new StringBuilder()).append("Failed to insert row into ").append(uri).toString());
        }
    }

    public boolean onCreate()
    {
        // The other methods depend on this helper, so they only work once the platform has called
        // onCreate.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String as[], String s, String as1[], String s1)
    {
        SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
        sqlitequerybuilder.setTables("glshare");
        Cursor cursor;
        if(1 == uriMatcher.match(uri))
        {
            // Projection, selection, arguments and sort order pass straight through, with no
            // grouping or having clause.
            cursor = sqlitequerybuilder.query(dbHelper.getReadableDatabase(), as, s, as1, null, null, s1);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } else
        {
            throw new IllegalArgumentException("Unknown URI");
        }
        return cursor;
    }

    public int update(Uri uri, ContentValues contentvalues, String s, String as[])
    {
        int i = uriMatcher.match(uri);
        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        switch(i)
        {
        default:
            throw new IllegalArgumentException("Unknown URI");

        case 1: // '\001'
            i = sqlitedatabase.update("glshare", contentvalues, s, as);
            getContext().getContentResolver().notifyChange(uri, null);
            break;
        }
        return i;
    }

    private static final UriMatcher uriMatcher;
    private DatabaseHelper dbHelper;

    static 
    {
        Uri.parse("content://com.solsatra.android.GAND.GloftTCMF.KeyProvider/key");
        // Unmatched URIs get code -1 and fall into each method's default branch.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("com.solsatra.android.GAND.GloftTCMF.KeyProvider", "key", 1);
    }
}
