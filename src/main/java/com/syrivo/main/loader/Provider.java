package com.syrivo.main.loader;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the authority, the provider and the table contracts. The private constructor prevents
 * instances.
 */
public class Provider {
    /**
     * Every content URI below is built from this, so it must match the authority under which the
     * provider is registered.
     */
    public static final String AUTHORITY = "com.syrivo.main.loader.Provider";

    /**
     * Constructor.
     */
    private Provider() {
    }



    /**
     * ContentProvider class
     */
    public static class SimpleProvider extends ContentProvider {

        /*
         * Constants used by the Uri matcher to choose an action based on the pattern
         * of the incoming URI
         */
        // The incoming URI matches the star URI pattern
        private static final int STAR = 1;
        /**
         * Match codes let query, getType and insert choose a branch from the incoming URI.
         */
        private static final int TILT =2;

        private final UriMatcher mUriMatcher;
        private Database.DatabaseHelper mOpenHelper;
        public SimpleProvider() {
            // Creates and initializes the URI matcher
            mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // A URI that matches no registered path gets UriMatcher.NO_MATCH.
            mUriMatcher.addURI(AUTHORITY, "star", STAR); //adding content uri path for loader
            mUriMatcher.addURI(AUTHORITY, "tilt", TILT);
        }

        @Override
        public boolean onCreate() {
            // Shares the process-wide helper. The database file is opened only on the first
            // getReadableDatabase or getWritableDatabase call.
            mOpenHelper = Database.DatabaseHelper.getInstance(getContext());
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // Any URI other than the star and tilt match codes throws before the database is opened.
            switch (mUriMatcher.match(uri)) {
                case STAR:
                qb.setTables(StarTable.TABLE_NAME);
                break;
                case TILT:
                qb.setTables(TiltTable.TABLE_NAME);
                break;
                default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();

            /*
             * Make sure that potential listeners are getting notified
             */
            Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Lets the cursor's observers hear about later notifyChange calls on this URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Both types share one MIME string, so a caller cannot tell star and tilt results
            // apart by type.
            switch (mUriMatcher.match(uri)) {
                case STAR:
                    return StarTable.CONTENT_TYPE;
                case TILT:
                    return TiltTable.CONTENT_TYPE;
                default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is deleted. The result is always 0 rows affected.
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues contentValues) {
            long rowId = 0;
            Uri rowUri = null;
            switch (mUriMatcher.match(uri)){
                case TILT: {
                    if (mUriMatcher.match(uri) != TILT) {
                        throw new IllegalArgumentException("Unknown URI " + uri);
                    }
                    ContentValues values;
                    if (contentValues != null) {
                        // Copies the caller's values so the caller's object is not touched. A null
                        // argument gives an empty row.
                        values = new ContentValues(contentValues);
                    } else {
                        values = new ContentValues();
                    }
                    // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as
                    // success.
                    rowId = mOpenHelper.getWritableDatabase().insert(TiltTable.TABLE_NAME,null, values);
                    if (rowId > 0) {
                        rowUri = ContentUris.withAppendedId(TiltTable.CONTENT_ID_URI_BASE, rowId);
                        return rowUri;
                    }
                    throw new SQLException("Failed to insert row into " + uri);
                }
                case STAR:{
                    if (mUriMatcher.match(uri) != STAR) {
                        throw new IllegalArgumentException("Unknown URI " + uri);
                    }

                    ContentValues values;
                    if (contentValues != null) {
                        values = new ContentValues(contentValues);
                    } else {
                        values = new ContentValues();
                    }

                    // CONFLICT_REPLACE makes a row with an existing star_name replace the old row
                    // instead of failing, so loading the file again does not throw.
                    rowId = mOpenHelper.getWritableDatabase().insertWithOnConflict(StarTable.TABLE_NAME,null, values ,SQLiteDatabase.CONFLICT_REPLACE);
                    if (rowId > 0) {
                        Uri starUri = ContentUris.withAppendedId(StarTable.CONTENT_ID_URI_BASE, rowId);

                        // StarLoader registers on CONTENT_URI with descendants included, so this
                        // star/<id> notification reaches it and marks its content changed.
                        getContext().getContentResolver().notifyChange(starUri, null);

                        return starUri;
                    }
                    // A non-positive id, meaning a failed insert, is reported as an exception
                    // rather than a null URI.
                    throw new IllegalArgumentException("Insert: Invalid URI" + uri);
                }
            }
            // Reached only when the URI matches neither branch. The result is null.
            return rowUri;
        }

        @Override
        public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
            // Nothing is updated. The result is always 0 rows affected.
            return 0;
        }
    }

    /*
     * Star table contract
     */
    public static final class StarTable implements BaseColumns {

        /**
         * Table name
         */
        public static final String TABLE_NAME = "star";

        /**
         * Content URI
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        /**
         * Content URI for a single star. Appending an id to this Uri retrieves a single star
         */
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/");

        /**
         * MIME type for a list of stars
         */
        public static final String CONTENT_TYPE = "vnd.cursor.dir/vnd.com.syrivo.main.android-astro-lab";

        /**
         * Default sort order
         */
        public static final String DEFAULT_SORT_ORDER = "star_name COLLATE LOCALIZED ASC";

        /**
         * Column name for the star name
         * <P>Type: TEXT</P>
         */
        public static final String COLUMN_NAME_NAME = "star_name";

        /**
         * Column name for the star constellation name
         * <P>Type: TEXT</P>
         */
        public static final String COLUMN_NAME_CONSTELLATIONNAME = "star_constellation_name";

        /**
         * Column name for the star type
         * <P>Type: TEXT</P>
         */
        public static final String COLUMN_NAME_TYPE = "star_type";

        /**
         * Column name for the star magnitude
         * <P>Type: REAL</P>
         */
        public static final String COLUMN_NAME_MAGNITUDE = "star_magnitude";

        /**
         * Column name for the star right ascension
         * <P>Type: REAL</P>
         */
        public static final String COLUMN_NAME_ASCENSION = "star_ascension";

        /**
         * Column name for the star declination
         * <P>Type: REAL</P>
         */
        public static final String COLUMN_NAME_DECLINATION = "star_declination";
        /**
         * Column name for the star color
         * <P>Type: Text</P>
         */
        public static final String COLUMN_NAME_IDMAP = "star_idmap";
    }
    /*
    *Tilt table contract
    */
    public static final class TiltTable implements  BaseColumns{

        /**
         * Table name
         */
        public static final String TABLE_NAME = "tilt";

        /**
         * Content URI
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        /**
         * Content URI for a single tilt row. Appending an id to this Uri retrieves a single row
         */
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/");


        /**
         * MIME type for a list of tilt values
         */
        public static final String CONTENT_TYPE = "vnd.cursor.dir/vnd.com.syrivo.main.android-astro-lab";
        /**
         * Default sort order
         */
        public static final String DEFAULT_SORT_ORDER ="";
        /**
         * The only column of the tilt table. It must match the name used in Database.onCreate.
         */
        public static final String COLUMN_NAME_TILT ="tilt_value";
    }

}
