package com.syrivo.main.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Database class
 */
public class Database {

    private static final String TAG = "SyriVoDatabase";
    final static int POPULATE_ID = 0;
    final static int CLEAR_ID = -1;

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "com.syrivo.main.db";
        /**
         * Raising this runs onUpgrade, which drops both tables and all their rows before
         * recreating them.
         */
        private static final int DATABASE_VERSION = 1;

        private static DatabaseHelper mInstance = null;

        public static DatabaseHelper getInstance(Context ctx) {

            /**
             * use the application context,
             * this will ensure that you don't accidentally leak an Activity's context
             */
            if (mInstance == null) {
                // The application context lives as long as the process, so the single helper can
                // outlive any Activity that asked for it.
                mInstance = new DatabaseHelper(ctx.getApplicationContext());
            }
            return mInstance;
        }

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public synchronized void close() {
            super.close();
        }
        /**
         * Create the underlying database
         *
         * @param db The database instance to create
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // Column names must equal the Provider.StarTable constants. Making star_name the
            // primary key lets an insert with CONFLICT_REPLACE replace a star that has the same
            // name.
            db.execSQL("CREATE TABLE star (" +
                    "star_name" +
                    " TEXT," +
                    "star_constellation_name" +
                    " TEXT," +
                    "star_type" +
                    " TEXT," +
                    "star_magnitude" +
                    " REAL," +
                    "star_ascension" +
                    " REAL," +
                    "star_declination" +
                    " REAL," +
                    "star_idmap" +
                    " TEXT," +
                    "PRIMARY KEY (star_name));");

            db.execSQL("CREATE INDEX i_star ON star (star_name);");

            // The tilt table declares one column. Row ids returned by insert come from SQLite's
            // implicit rowid.
            db.execSQL("CREATE TABLE tilt ("+"tilt_value"+" REAL);");
        }

        /**
         * Update the underlying database
         *
         * @param db         The database instance to upgrade
         * @param oldVersion The old database version
         * @param newVersion The new database version
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops by the contract names, so these must stay equal to the table names used in
            // onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + Provider.StarTable.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + Provider.TiltTable.TABLE_NAME);
            onCreate(db);
        }
    }
}
