/*
 * Robolectric tests of MainActivity's path from location permission and GPS fix to catalogue load
 * and list. Each test sets up permission and a fix (or withholds one), builds the activity, then
 * polls the main looper until the list gets an adapter. The listed names are compared with the
 * catalogue's northern stars plus the planets whose declination is above the equator. Before every
 * test the database helper singleton is cleared through reflection; CameraFragmentTest calls
 * dropDatabaseHelper for the same reason.
 */
package com.syrivo.main;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;


import com.syrivo.main.loader.Database;
import com.syrivo.main.loader.Provider;
import com.syrivo.main.loader.StarLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The catalogue stars of positive declination: near the north pole, exactly those are up. */
    private static final List<String> NORTHERN_STARS = Arrays.asList("Arcturus", "Vega", "Capella", "Procyon",
            "Betelgeuse", "Altair", "Aldebaran", "Pollux", "Deneb", "Regulus", "Castor", "Bellatrix", "Elnath",
            "Alioth", "Dubhe", "Mirfak", "Alkaid", "Menkalinan", "Alhena", "Polaris", "Hamal", "Mirach",
            "Alpheratz", "Kochab", "Rasalhague", "Algol", "Denebola");

    /**
     * Both fields are made anew for each test instance, from the application of that test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    /**
     * The database helper is a process-wide singleton; each test has a new application, so the
     * one from an earlier test is dropped.
     */
    @Before
    public void freshDatabase() throws Exception {
        dropDatabaseHelper();
    }

    public static void dropDatabaseHelper() throws Exception {
        // Reaches the private static field by name; a rename of mInstance makes this throw
        // NoSuchFieldException.
        Field instance = Database.DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The target is null because the field is static.
        instance.set(null, null);
    }

    static Location northPoleFix() {
        Location location = new Location(GPS_PROVIDER);
        // At latitude 89.9 an object's altitude differs from its declination by at most 0.1°, so
        // "above the horizon" means "declination above about zero".
        location.setLatitude(89.9);
        location.setLongitude(12.5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Lets the catalogue load and the loader deliver, then reads the names that the list shows. */
    static List<String> listedNames(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.sky_list);
        // Waits up to 200 × 50 ms = 10 s, idling the main looper each round so that posted load
        // callbacks run on it.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list still without an adapter yields no names, so the later comparison fails instead
        // of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            String row = adapter.getItem(i).toString();
            // Keeps the text before the first " (", which the row format puts right after the
            // name; a row without it would throw.
            names.add(row.substring(0, row.indexOf(" (")));
        }
        return names;
    }

    /**
     * Near the pole an object's altitude is its declination within 0.1°: a planet is up when its
     * declination is. Planets within half a degree of the equator are left out of the check.
     */
    private static void assertSkyNearThePole(List<String> names) {
        List<String> expected = new ArrayList<>(NORTHERN_STARS);
        // The array index is the planet number passed to pos_pianeti; slot 2 is null and skipped.
        String[] planets = {"Mercurius", "Venus", null, "Mars", "Jupiter", "Saturnus"};
        for (int i = 0; i < planets.length; i++) {
            if (planets[i] == null) {
                continue;
            }
            // Uses the static observation time that MainActivity set, so the check matches the
            // instant the list was computed for.
            float declination = Float.parseFloat(Calculator.pos_pianeti(Observation.getGiulianIstantDate(), i)[1]);
            if (declination > 0.5f) {
                expected.add(planets[i]);
            } else if (declination > -0.5f) {
                names.remove(planets[i]);
            }
        }
        assertEquals(new TreeSet<>(expected), new TreeSet<>(names));
        // The set comparison ignores repeats; the size check catches a name listed twice.
        assertEquals(expected.size(), names.size());
    }

    @Test
    public void listsTheStarsAndPlanetsAboveTheHorizonOfTheFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setLastKnownLocation(GPS_PROVIDER, northPoleFix());

        // With a last known location already set, onCreate reaches onLocationChanged directly,
        // without waiting for an update.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSkyNearThePole(listedNames(activity));
    }

    /**
     * Stopped and started again, the loader loads open rows anew; it keeps one content observer
     * and lets it go when the activity is destroyed.
     */
    @Test
    public void loaderStartedAgainListsTheSkyAndLetsGoOfItsObserver() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setLastKnownLocation(GPS_PROVIDER, northPoleFix());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        listedNames(activity);
        Field field = MainActivity.class.getDeclaredField("starLoader");
        field.setAccessible(true);
        StarLoader loader = (StarLoader) field.get(activity);

        ((ListView) activity.findViewById(R.id.sky_list)).setAdapter(null);
        loader.stopLoading();
        loader.startLoading();
        // The loader waits out its two-second update throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertSkyNearThePole(listedNames(activity));
        // Only one content observer may remain registered after the stop and restart.
        assertEquals(1, shadowOf(context.getContentResolver()).getContentObservers(Provider.StarTable.CONTENT_URI).size());
        controller.pause().stop().destroy();
        // Destroying the activity resets the loader, which must unregister its observer.
        assertEquals(0, shadowOf(context.getContentResolver()).getContentObservers(Provider.StarTable.CONTENT_URI).size());
    }

    @Test
    public void waitsForTheFirstFixWhenThereIsNone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No last known location is set, so the activity only registers for GPS updates and lists
        // nothing yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) activity.findViewById(R.id.sky_list)).getAdapter());

        // Delivers the fix to the registered listener, which then runs the same path as a last
        // known location.
        shadowOf(locationManager).simulateLocation(northPoleFix());

        assertSkyNearThePole(listedNames(activity));
    }

    @Test
    public void asksForThePermissionAndGoesOnOnceGranted() throws Exception {
        shadowOf(locationManager).setLastKnownLocation(GPS_PROVIDER, northPoleFix());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Permission was not granted, so onCreate must have requested it.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertNull(((ListView) activity.findViewById(R.id.sky_list)).getAdapter());

        // Granted before the callback, because findPosition then reads the location manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Replays the request code recorded by the shadow, which onRequestPermissionsResult checks
        // against its own constant.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertSkyNearThePole(listedNames(activity));
    }
}
