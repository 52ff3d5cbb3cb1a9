package com.syrivo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Venus on 1992 December 20 at 0h (JD 2448976.5), the worked example of Meeus, Astronomical
     * Algorithms, ch. 33: right ascension 21h04m41.454s, declination -18°53'16.84", geocentric
     * ecliptic longitude 313.08°, in Capricornus.
     */
    @Test
    public void planetPositionMatchesThePublishedEphemeris() {
        String[] venus = Calculator.pos_pianeti(2448976.5f, 1);

        assertEquals(21.078182, Float.parseFloat(venus[0]), 0.01);
        assertEquals(-18.888011, Float.parseFloat(venus[1]), 0.05);
        assertEquals(313.081, Float.parseFloat(venus[2]), 0.1);
        float magnitude = Float.parseFloat(venus[3]);
        assertTrue("Venus is never fainter than -3.8: " + magnitude, magnitude < -3.7f && magnitude > -4.9f);
        assertEquals("Capricornus", Calculator.wherePlanetIs(Float.parseFloat(venus[2])));
    }

    @Test
    public void constellationRangesCloseOnTheLowerSideAndEndAtTheCircle() {
        assertEquals("Pisces", Calculator.wherePlanetIs(28f));
        assertEquals("Aries", Calculator.wherePlanetIs(28.5f));
        assertEquals("Pisces", Calculator.wherePlanetIs(359f));
        assertEquals("", Calculator.wherePlanetIs(-1f));
        assertEquals("", Calculator.wherePlanetIs(360.5f));
    }

    private static void observeAt(double latitude, double longitude, int year, int month, int day, int hour, int minute) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        time.clear();
        time.set(year, month, day, hour, minute, 0);
        new Observation(new Observator(new Position(location)), time);
    }

    /**
     * Venus seen from Washington (38°55'17" N, 77°03'56" W) on 1987 April 10 at 19:21 UT, Meeus ch.
     * 13: altitude 15.12°, azimuth 68.03° from the south, 248.03° from the north. The code's
     * precession of 13 years moves it by less than 0.2°.
     */
    @Test
    public void altazimuthCoordinatesForTheObserverAndNoneBelowTheHorizon() {
        observeAt(38.921389, -77.065556, 1987, Calendar.APRIL, 10, 19, 21);

        AltazimuthCoordinates venus = Calculator.getAltazimuthCoordinates(23.154622f, -6.719892f);

        assertEquals(15.12, venus.getHeight(), 0.3);
        assertEquals(248.03, venus.getAzimuth(), 0.3);
        assertNull(Calculator.getAltazimuthCoordinates(6f, -80f));
    }

    /**
     * On the equator at 90° W on 2000 March 31 at 12h UT (JD 2451635.0, Greenwich sidereal time
     * 9.169°, local 279.169°), a star of declination 0 and right ascension 294.169° stands 15° east
     * of the meridian: altitude 75°, due east.
     */
    @Test
    public void starEastOfTheMeridianInTheWestStaysEast() {
        observeAt(0, -90, 2000, Calendar.MARCH, 31, 12, 0);

        AltazimuthCoordinates star = Calculator.getAltazimuthCoordinates(294.16888f / 15f, 0f);

        assertEquals(75, star.getHeight(), 0.1);
        assertEquals(90, star.getAzimuth(), 0.1);
    }

    /** Whole minutes and seconds: 10.2583333° is 10° 15' 30'', never 16' or 60'. */
    @Test
    public void sexagesimalCoordinateRoundsNoMinuteUp() {
        assertEquals("10° 15' 30''", Calculator.getCoordinataSessagesimale(10.2583333));
        assertEquals("12° 59' 59''", Calculator.getCoordinataSessagesimale(12.9997));
        assertEquals("10° 6' 0''", Calculator.getCoordinataSessagesimale(10.1));
    }

    @Test
    public void starDistanceIsTakenOnTheCatalogueCoordinates() {
        Star a = Star.create("A", "Orion", "B0", 1f, 10f, 20f, 0f, 0f, "blue", 0f, 0f, 0f, 0f);
        Star b = Star.create("B", "Orion", "B0", 1f, 13f, 24f, 50f, 50f, "blue", 0f, 0f, 0f, 0f);

        assertEquals(5f, a.distance(b), 1e-6);
    }
}
