/*
 * Serves as the media store content provider under the MediaStore authority and answers every
 * query with the same two rows, so code listing notification sounds finds entries on a host that
 * has none. install registers it through Robolectric, and every write method changes nothing and
 * returns null or zero.
 */
package org.altaren.android.buienalarm.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The device's media store with two notification sounds, which the host lacks. */
public class MediaStoreSounds extends ContentProvider {

    /**
     * Must run before building an activity that queries the media store, which is why each
     * settings test calls it first.
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreSounds.class, MediaStore.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rows are built against the caller's projection and the uri, selection and sort order are
        // ignored; MatrixCursor rejects rows whose length differs from the column count, so the
        // projection must name three columns: an id, a title and a name.
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[]{1, "Chime", "chime"});
        cursor.addRow(new Object[]{2, "Drop", "drop"});
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
