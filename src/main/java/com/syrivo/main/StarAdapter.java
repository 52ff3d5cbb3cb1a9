/*
 * Turns rows of a database cursor into Star objects: each row's ascension and declination go to
 * Calculator for altazimuth values, and rows where that gives null are left out. The cursor is
 * consumed and closed here, so callers must not reuse it.
 */
package com.syrivo.main;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class StarAdapter {
    
    public List<Star> stars;
    
    public List<Star> setStars(Cursor cursor) {
        // Each call builds a new list and replaces the public field; lists returned by earlier
        // calls are not touched.
        stars = new ArrayList<Star>();
        try {
            // A null or empty cursor yields an empty list, never null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AltazimuthCoordinates altazimuthCoordinates = Calculator.getAltazimuthCoordinates(cursor.getFloat(cursor.getColumnIndex("star_ascension")), cursor.getFloat(cursor.getColumnIndex("star_declination")));
                    if (altazimuthCoordinates != null) {
                        // The constellation name column fills latinName and the star_idmap column
                        // fills color.
                        Star star = Star.create(cursor.getString(cursor.getColumnIndex("star_name")),
                                cursor.getString(cursor.getColumnIndex("star_constellation_name")),
                                cursor.getString(cursor.getColumnIndex("star_type")),
                                cursor.getFloat(cursor.getColumnIndex("star_magnitude")),
                                cursor.getFloat(cursor.getColumnIndex("star_ascension")),
                                cursor.getFloat(cursor.getColumnIndex("star_declination")),
                                altazimuthCoordinates.getAscensioneRettaPrecessata(),
                                altazimuthCoordinates.getDeclinazionePrecessata(),
                                cursor.getString(cursor.getColumnIndex("star_idmap")),
                                altazimuthCoordinates.getHeight(),
                                altazimuthCoordinates.getAzimuth(),
                                Calculator.getXPolarToCartesianCoordinate(altazimuthCoordinates.getHeight(), altazimuthCoordinates.getAzimuth()),
                                Calculator.getYPolarToCartesianCoordinate(altazimuthCoordinates.getHeight(), altazimuthCoordinates.getAzimuth()));
                        stars.add(star);                   
                    }
                }
            }
        } finally {
            // Runs even when a row throws, so the cursor is closed on every path; the isClosed
            // check avoids closing it a second time.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                }
        }
        return stars;
    }
}
