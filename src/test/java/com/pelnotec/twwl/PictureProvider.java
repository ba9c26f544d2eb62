/*
 * Serves a one-row cursor for any content: Uri, whose single data column holds the Uri's path
 * query parameter, so tests can hand code a gallery-style Uri that resolves to a file path. uriFor
 * registers the provider with Robolectric under the fixed authority before it builds the Uri, so a
 * ContentResolver can reach query. getType always answers image/png, and insert, update and delete
 * change nothing.
 */
package com.pelnotec.twwl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** A picture gallery for the tests: content: Uris whose data column holds a file path. */
public class PictureProvider extends ContentProvider {

    private static final String AUTHORITY = "com.pelnotec.twwl.test.pictures";

    /** A content: Uri, served by this provider, for the file at path. */
    public static Uri uriFor(String path) {
        // Registers the provider again on each call; without a registration a ContentResolver has
        // nothing to resolve AUTHORITY to.
        Robolectric.setupContentProvider(PictureProvider.class, AUTHORITY);
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendQueryParameter("path", path).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        // Projection, selection and sort order are ignored; a Uri without a path parameter gives a
        // row that holds null.
        cursor.addRow(new Object[] {uri.getQueryParameter("path")});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
