/*
 * Turns a Uri into a filesystem path: a file Uri gives its own path, a content Uri is queried for
 * its _data column, and any other scheme, an empty cursor, a missing or null column, or any
 * exception yields null.
 */
package com.norsalix.schoolteacher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Finds the file path behind a picked Uri. Returns null when there is none, and callers then
 * fall back to uri.getPath().
 */
public class GetUriPath {

    private static final String DATA_COLUMN = "_data"; // MediaStore.MediaColumns.DATA

    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{DATA_COLUMN}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(DATA_COLUMN);
                // getColumnIndex returns -1 when the provider has no _data column, and a null cell
                // means no path is recorded; both fall through to null.
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            // Closing in finally releases the cursor on each return path, including the exception
            // branch.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
