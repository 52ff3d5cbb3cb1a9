package com.syrivo.main;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.syrivo.main.mixare.MixareSensorManager;
import com.syrivo.main.orientation.OrientationSensor;
import com.syrivo.main.vector.FlatOrientationSensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each handler runs on a device held upright (screen facing the user, y axis up) with its camera
 * pointing 100° east of magnetic north, in Rome, in a field of 20 µT to the north and 40 µT down.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    private static final double HEADING = Math.toRadians(100);
    /** Gravity points along the device's y axis; the field in device axes (x right, z to the user). */
    private static final float[] GRAVITY = {0, 9.81f, 0};
    private static final float[] FIELD = field(HEADING);
    /** The same pose as a rotation vector: 90° about x, then -100° about the vertical. */
    private static final float[] ROTATION;
    static {
        float half = (float) Math.sqrt(0.5), s = (float) Math.sin(HEADING / 2), c = (float) Math.cos(HEADING / 2);
        ROTATION = new float[]{half * c, -half * s, -half * s, half * c};
    }

    private static float[] field(double heading) {
        return new float[]{-20 * (float) Math.sin(heading), -40, -20 * (float) Math.cos(heading)};
    }

    private final Location rome = new Location(GPS_PROVIDER);
    private ActivityController<MainActivity> controller;
    private SensorManager sensorManager;

    @Before
    public void fixInRome() throws Exception {
        MainActivityTest.dropDatabaseHelper();
        rome.setLatitude(41.9);
        rome.setLongitude(12.5);
        rome.setTime(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(GPS_PROVIDER, rome);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private MainActivity start(String handler, int... sensorTypes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (handler != null) {
            intent.putExtra("sensor", handler);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        sensorManager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        for (int type : sensorTypes) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void reportHighAccuracy(int type) {
        for (SensorEventListener listener : shadowOf(sensorManager).getListeners()) {
            listener.onAccuracyChanged(sensorManager.getDefaultSensor(type), SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
    }

    private void send(int type, float[] values) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values.clone()).setTimestamp(1).build());
    }

    private static float shown(MainActivity activity, int id) {
        String text = ((TextView) activity.findViewById(id)).getText().toString();
        Matcher number = Pattern.compile("-?\\d+(\\.\\d)?").matcher(text);
        number.find();
        return Float.parseFloat(number.group());
    }

    private static CameraFragment fragment(MainActivity activity) {
        return (CameraFragment) activity.getFragmentManager().findFragmentById(R.id.camera_container);
    }

    private static String bearing(MainActivity activity) {
        String text = ((TextView) activity.findViewById(R.id.azimuth)).getText().toString();
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    private float declination() {
        return new GeomagneticField(41.9f, 12.5f, 0f, rome.getTime()).getDeclination();
    }

    /**
     * CompassCalibrate and UpCompass3D report the average of their history once a second after 2 s,
     * and nothing while it is empty. Here it holds a reading 1° either side of south.
     */
    private void assertCompassAfterTimer(MainActivity activity) throws InterruptedException {
        TextView azimuth = activity.findViewById(R.id.azimuth);
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", azimuth.getText().toString());

        reportHighAccuracy(Sensor.TYPE_ACCELEROMETER);
        send(Sensor.TYPE_MAGNETIC_FIELD, field(Math.toRadians(179)));
        send(Sensor.TYPE_ACCELEROMETER, GRAVITY);
        send(Sensor.TYPE_MAGNETIC_FIELD, field(Math.toRadians(181)));
        for (int i = 0; i < 60 && !azimuth.getText().toString().matches(".*\\d.*"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Their own offset: 19.797588° is taken off the azimuth.
        assertEquals(180 - 19.797588, shown(activity, R.id.azimuth), 0.1);
        assertEquals("SSE", bearing(activity));
        assertEquals(0, shown(activity, R.id.pitch), 0.1);
        assertEquals(declination(), shown(activity, R.id.declination), 0.1);
        assertEquals(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, (int) shown(activity, R.id.accuracy));
    }

    @Test
    public void compassCalibrate() throws Exception {
        assertCompassAfterTimer(start("CompassCalibrate", Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Test
    public void upCompass3D() throws Exception {
        assertCompassAfterTimer(start("UpCompass3D", Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** Mixare turns to true north by the declination: it shows the heading plus the declination. */
    @Test
    public void mixareSensorManager() {
        MainActivity activity = start("MixareSensorManager", Sensor.TYPE_GRAVITY, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        // The first reading of each pair finds the other sensor still empty.
        for (int i = 0; i < 2; i++) {
            send(Sensor.TYPE_GRAVITY, GRAVITY);
            send(Sensor.TYPE_MAGNETIC_FIELD, FIELD);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // About 104° in Rome: the sector from 101.25° to 123.75° is ESE.
        assertEquals(100 + declination(), shown(activity, R.id.azimuth), 0.1);
        assertEquals("ESE", bearing(activity));
    }

    @Test
    public void orientationSensor() {
        MainActivity activity = start("OrientationSensor", Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD);
        send(Sensor.TYPE_GRAVITY, GRAVITY);
        send(Sensor.TYPE_MAGNETIC_FIELD, FIELD);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, shown(activity, R.id.azimuth), 0.1);
        assertEquals("E", bearing(activity));
        // Its pitch is a constant.
        assertEquals(23, shown(activity, R.id.pitch), 0.1);
        // Its rate filter passes the first reading through.
        assertArrayEquals(new float[]{1, 2, 3}, new OrientationSensor(fragment(activity)).filter(new float[]{1, 2, 3}), 1e-6f);
    }

    /** The first 100 readings average the vector's norm, the 101st ends that, the 102nd reports. */
    @Test
    public void flatOrientationSensorManager() {
        MainActivity activity = start("FlatOrientationSensorManager", Sensor.TYPE_ROTATION_VECTOR);
        reportHighAccuracy(Sensor.TYPE_ROTATION_VECTOR);
        for (int i = 0; i < 102; i++) {
            send(Sensor.TYPE_ROTATION_VECTOR, ROTATION);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, shown(activity, R.id.azimuth), 0.1);
        // Pitch is the rotation about x, the pitch axis the one about y.
        assertEquals(90, shown(activity, R.id.pitch), 0.1);
        assertEquals(0, shown(activity, R.id.pitch_axis), 0.1);
    }

    /** A handler that has been unregistered ignores a later register instead of crashing. */
    @Test
    public void handlersIgnoreMessagesAfterUnregistering() {
        CameraFragment fragment = fragment(start(null, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD));
        for (Handler handler : new Handler[]{new FlatOrientationSensorManager(fragment), new MixareSensorManager(fragment), new OrientationSensor(fragment)}) {
            handler.handleMessage(handler.obtainMessage(FlatOrientationSensorManager.UNREGISTER_LISTENER));
            handler.handleMessage(handler.obtainMessage(FlatOrientationSensorManager.REGISTER_LISTENER));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(sensorManager).getListeners().size());
    }

    @Test
    public void orientationSensorManagerByDefault() {
        MainActivity activity = start(null, Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
        reportHighAccuracy(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
        send(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, ROTATION);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, shown(activity, R.id.azimuth), 0.1);
        assertEquals("E", bearing(activity));
        assertEquals(0, shown(activity, R.id.pitch), 0.1);
    }
}
