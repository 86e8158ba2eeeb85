/*
 * Keeps one in-memory list of single-column rows and serves it as a cursor. The newest row is
 * always first, because insert adds at index 0. Each registered instance has its own list, so a
 * provider under sms and one under media never share rows.
 */
package com.yy.huanjubao.user;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests' phone holds, as content providers: its SMS inbox (authority sms, rows with a
 * body, newest first) and its gallery (authority media, rows with the image file path). Tests
 * register them with Robolectric.setupContentProvider and insert rows; an insert notifies the
 * observers of its URI, as the phone's providers do.
 */
public class PhoneContent extends ContentProvider {

    private final List<String> rows = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // MatrixCursor takes the caller's projection as its columns, and addRow needs an array
        // exactly that long. A query must therefore name exactly one column; selection and sort
        // order are ignored.
        MatrixCursor c = new MatrixCursor(projection);
        for (String row : rows) {
            c.addRow(new Object[] {row});
        }
        return c;
    }

    /** Adds a row (the value of its only column: an SMS body or an image path) as the newest. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Takes whichever value the ContentValues iterator yields first, which is the only one
        // when the test puts a single value. Empty values throw NoSuchElementException.
        rows.add(0, String.valueOf(values.valueSet().iterator().next().getValue()));
        // Observers registered on this URI, such as a screen watching the SMS inbox, are told
        // about the new row.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
