/*
 * Runs insert, query, update and delete through the content provider the manifest declares for the
 * site table, then checks that a row URI for a missing row matches nothing. The test only passes
 * if the table starts empty, since queries on the table URI read the first row and count every
 * row.
 */
package com.honeywell.his.ha.dc.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DCContentProviderTest {
    private static final Uri SITES = Uri.parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/site_id_table");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads the name column of the first row the URI matches and gives null when nothing matches;
     * try-with-resources closes the cursor on both paths.
     */
    private String nameAt(Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{"name"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void insertQueryUpdateDeleteThroughTheManifestProvider() {
        ContentValues values = new ContentValues();
        values.put("name", "Plant A");
        values.put("user_account", "alice");
        // The insert returns the new row's URI, which the following calls use to reach that one
        // row.
        Uri row = resolver.insert(SITES, values);
        assertEquals("Plant A", nameAt(row));

        values.put("name", "Plant B");
        // On a row URI the update also applies the account selection, so exactly one row changes.
        assertEquals(1, resolver.update(row, values, "user_account=?", new String[]{"alice"}));
        // The table URI is read here, and its first row is the only row, now carrying the new
        // name.
        assertEquals("Plant B", nameAt(SITES));

        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor cursor = resolver.query(SITES, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void rowUriOfAMissingRowFindsAndChangesNothing() {
        // A row id that nothing inserted, so every call on it matches no row.
        Uri missing = Uri.withAppendedPath(SITES, "42");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        ContentValues values = new ContentValues();
        values.put("name", "x");
        assertEquals(0, resolver.update(missing, values, null, null));
        assertEquals(0, resolver.delete(missing, null, null));
        // The type is still the single-item MIME type, because it is chosen from the URI's form
        // and not from whether the row exists.
        assertTrue(resolver.getType(missing).startsWith("vnd.android.cursor.item/"));
    }
}
