// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks: raw contacts and data rows in an in-memory SQLite database, with only the URIs and columns
// this app uses. Whatever starts the app under Robolectric registers it (see register()).
package com.p7091583.android.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.List;

public class ContactsStubProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static void register() {
        Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table raw_contacts(_id integer primary key autoincrement, display_name text)");
        db.execSQL("create table data(_id integer primary key autoincrement, raw_contact_id integer, mimetype text, data1 text, data2 text)");
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty() || !(path.get(0).equals("raw_contacts") || path.get(0).equals("data"))) {
            throw new IllegalArgumentException("unsupported contacts uri: " + uri);
        }
        return path.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 4 && path.get(1).equals("phones") && path.get(2).equals("filter")) {
            // Phone lookup: one row per contact holding the number, with has_phone_number 1.
            return db.rawQuery("select distinct raw_contact_id as _id, 1 as has_phone_number from data"
                    + " where mimetype='vnd.android.cursor.item/phone_v2' and replace(replace(data1,'-',''),' ','')=?",
                    new String[]{path.get(3).replace("-", "").replace(" ", "")});
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insert(table, "_id", values); // "_id" lets an empty insert (a new raw contact) through
        // A name row gives its raw contact the display name.
        if (table.equals("data") && "vnd.android.cursor.item/name".equals(values.getAsString("mimetype"))) {
            db.execSQL("update raw_contacts set display_name=? where _id=?",
                    new Object[]{values.getAsString("data2"), values.getAsLong("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
