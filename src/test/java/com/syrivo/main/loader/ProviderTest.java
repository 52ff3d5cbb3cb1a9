/*
 * Robolectric tests of a content provider, driven through the application's ContentResolver rather
 * than the provider object, so every call goes through URI matching. Each test first calls
 * MainActivityTest.dropDatabaseHelper, then inserts rows into the tilt or star table and reads
 * them back with a Cursor. Between them the tests check stored values, sort order, rejection of an
 * unknown path, and replacement of a star inserted twice under one name.
 */
package com.syrivo.main.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syrivo.main.MainActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * Shared by all tests; it is taken from the Robolectric application, so its calls reach the
     * provider that serves Provider.AUTHORITY.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void freshDatabase() throws Exception {
        MainActivityTest.dropDatabaseHelper();
    }

    /**
     * Builds a one-column row for the tilt table; callers pass the float unchanged, so the test
     * can compare it with a delta of 0.
     */
    private static ContentValues tilt(float value) {
        ContentValues values = new ContentValues();
        values.put(Provider.TiltTable.COLUMN_NAME_TILT, value);
        return values;
    }

    @Test
    public void storesTiltValuesAndQueriesThemBack() {
        resolver.insert(Provider.TiltTable.CONTENT_URI, tilt(12.5f));
        resolver.insert(Provider.TiltTable.CONTENT_URI, tilt(-3.25f));

        // Sorting by "tilt_value" is ascending, so -3.25 comes first even though it was inserted
        // second.
        try (Cursor cursor = resolver.query(Provider.TiltTable.CONTENT_URI, null, null, null, "tilt_value")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(-3.25f, cursor.getFloat(cursor.getColumnIndex("tilt_value")), 0f);
            cursor.moveToNext();
            assertEquals(12.5f, cursor.getFloat(cursor.getColumnIndex("tilt_value")), 0f);
        }
    }

    @Test
    public void unknownUriIsRejected() {
        // The authority is the real one, but the "planet" path does not match, so both query and
        // getType must throw IllegalArgumentException.
        Uri unknown = Uri.parse("content://" + Provider.AUTHORITY + "/planet");

        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
    }

    @Test
    public void starOfTheSameNameIsReplaced() {
        ContentValues star = new ContentValues();
        star.put(Provider.StarTable.COLUMN_NAME_NAME, "Vega");
        star.put(Provider.StarTable.COLUMN_NAME_MAGNITUDE, "1.00");
        resolver.insert(Provider.StarTable.CONTENT_URI, star);
        // The same values are reused with only the magnitude changed; one row holding "0.03"
        // afterwards shows that a second insert with an equal name replaces the first row.
        star.put(Provider.StarTable.COLUMN_NAME_MAGNITUDE, "0.03");
        resolver.insert(Provider.StarTable.CONTENT_URI, star);

        try (Cursor cursor = resolver.query(Provider.StarTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("0.03", cursor.getString(cursor.getColumnIndex(Provider.StarTable.COLUMN_NAME_MAGNITUDE)));
        }
    }
}
