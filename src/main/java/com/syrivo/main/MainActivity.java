package com.syrivo.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.syrivo.main.loader.FileLoaderTask;
import com.syrivo.main.loader.FileLoaderTaskListener;
import com.syrivo.main.loader.StarLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The start: waits for the location permission and a GPS fix, loads the star catalogue, then
 * lists the stars and planets above the horizon for that place and the current time.
 */
public class MainActivity extends Activity implements LocationListener, FileLoaderTaskListener, Loader.OnLoadCompleteListener<Cursor> {

    private static final int LOCATION_REQUEST = 1;

    private Observator observator;
    private StarLoader starLoader;
    private ListView skyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        skyList = findViewById(R.id.sky_list);
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            findPosition();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findPosition();
        }
    }

    /**
     * The GPS provider's last known location, or else the first update that arrives.
     */
    private void findPosition() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            onLocationChanged(location);
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        observator = new Observator(new Position(location));
        // The sensor handlers read the observation when the fragment makes them, so it is set
        // before the fragment is added.
        CameraFragment.mObservation = new Observation(observator, Calendar.getInstance());
        getFragmentManager().beginTransaction().add(R.id.camera_container, new CameraFragment()).commit();
        new FileLoaderTask(this).execute(this);
    }

    /**
     * The catalogue is in the star table: the loader adds the planets and delivers the rows.
     */
    @Override
    public void onPostExecute() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("observator", observator);
        starLoader = new StarLoader(this, bundle);
        starLoader.registerListener(0, this);
        starLoader.startLoading();
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
        List<String> rows = new ArrayList<>();
        for (Star star : new StarAdapter().setStars(cursor)) {
            rows.add(getString(R.string.sky_row, star.getName(), star.getLatinName(), star.getAltezza(), star.getAzimuth()));
        }
        skyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        if (starLoader != null) {
            starLoader.reset();
        }
        super.onDestroy();
    }
}
