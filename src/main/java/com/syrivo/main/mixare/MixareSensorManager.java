/*
 * Turns gravity (or accelerometer) and magnetometer readings into a smoothed azimuth and pitch for
 * a camera fragment. The constructor builds fixed correction matrices: two screen-rotation
 * rotations, a -90° X rotation, and a magnetic declination rotation from the observer's location.
 * Handler messages register or unregister one shared listener. Each accepted sensor event stores
 * its reading; once both field vectors are present it builds a rotation matrix, applies the
 * corrections, averages it over a ring of recent matrices and pushes angles to the fragment, then
 * waits 500 ms. A REGISTER_LISTENER message must arrive before any readings, and
 * UNREGISTER_LISTENER makes every later message a no-op.
 */
package com.syrivo.main.mixare;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.syrivo.main.CameraFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class MixareSensorManager extends Handler {
    /**
     * Rate hint passed to each of the three registerListener calls.
     */
    private static final int MY_SENSOR_DELAY = SensorManager.SENSOR_DELAY_NORMAL;

    // Our list of possible sensors
    private Sensor mGravity;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private SensorManager mSensorManager;
    private WeakReference<CameraFragment> mFragmentRef;
    private SensorEventListener mSensorEventListener;

    /**
     * Each flag means a reading of that sensor has been copied since the last computed matrix. All
     * three are cleared after every computed or rejected matrix.
     */
    private boolean haveGravity = false;
    private boolean haveAccelerometer = false;
    private boolean haveMagnetometer = false;

    /**
     * Minimum gap, compared against SystemClock.elapsedRealtime, between two orientation updates.
     */
    private static final int COMPASS_UPDATE_RATE_MS = 500;

    // timestamp for next allowed update of orientation by sensors
    private long compassUpdateNextTimestamp;

    private float[] RTmp, Rot, I, grav, mag;

    /**
     * Next histR slot to overwrite; it wraps from 59 back to 0.
     */
    private int rHistIdx;

    private Matrix tempR, finalR, smoothR;

    /**
     * Ring of the 60 most recent corrected matrices, averaged into smoothR.
     */
    private Matrix[] histR;

    private Matrix m1;
    private Matrix m2;
    private Matrix m3;
    private Matrix m4;

    /**
     * Latest smoothed matrix, rewritten on each update.
     */
    private Matrix rotationM = new Matrix();

    private List<Sensor> sensors;
    private Sensor sensorGrav;
    private Sensor sensorMag;
    private SensorManager sensorMgr;


    // Message codes handled by handleMessage
    public static final int REGISTER_LISTENER = 0;
    public static final int UNREGISTER_LISTENER = 1;

    /**
     * Constructor for our sensor handler
     * @param fragment calling fragment
     */
    public MixareSensorManager(CameraFragment fragment) {
        super();

        // A WeakReference does not keep the fragment from being garbage collected; handleMessage
        // checks it before use.
        mFragmentRef = new WeakReference<>(fragment);

        RTmp = new float[9];
        Rot = new float[9];
        I = new float[9];
        grav = new float[3];
        mag = new float[3];

        rHistIdx = 0;
        tempR = new Matrix();
        finalR = new Matrix();
        smoothR = new Matrix();
        histR = new Matrix[60];

        m1 = new Matrix();
        m2 = new Matrix();
        m3 = new Matrix();
        m4 = new Matrix();

        rotationM.toIdentity();

        // Correct if screen is in Landscape
        int rotation = fragment.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // rotation matrices for the landscape orientation
        float angle=(float)Math.toRadians(-90);
        // With angle -90°, cos is 0 and sin is -1, so m1's rows are (1,0,0), (0,0,1), (0,-1,0): a
        // -90° rotation about X.
        m1.set(1f, 0f, 0f, 0f, (float) Math.cos(angle), (float) -Math.sin(angle),
                0f, (float) Math.sin(angle), (float) Math.cos(angle));
        float angleX = (float) Math.toRadians(-90);
        float angleY = (float) Math.toRadians(-90);
        // The display rotation is read once here, so m2 and m3 keep this choice even if the screen
        // later turns. At ROTATION_90 m2 rotates about X and m3 about Y; otherwise the two are
        // swapped.
        if (rotation == Surface.ROTATION_90) {
            m2.set(1f, 0f, 0f, 0f, (float) Math.cos(angleX),
                    (float) -Math.sin(angleX), 0f, (float) Math.sin(angleX), (float) Math.cos(angleX));
            m3.set((float) Math.cos(angleY), 0f, (float) Math.sin(angleY), 0f, 1f, 0f,
                    (float) -Math.sin(angleY), 0f, (float) Math.cos(angleY));
        } else {
            m2.set((float) Math.cos(angleX), 0f, (float) Math.sin(angleX), 0f, 1f, 0f,
                    (float) -Math.sin(angleX), 0f, (float) Math.cos(angleX));
            m3.set(1f, 0f, 0f, 0f, (float) Math.cos(angleY), (float) -Math.sin(angleY),
                    0f, (float) Math.sin(angleY), (float) Math.cos(angleY));
        }

        m4.toIdentity();


        //initialize matrix array
        for (int i = 0; i < histR.length; i++) {
            // Each slot needs its own instance because updates copy into the slot with set.
            histR[i] = new Matrix();
        }

        float lat, lon, alt, decli;
        long timestamp;


        // Reads the observer's location through the static observation, so it must already exist
        // when this handler is built.
        lat = (float) CameraFragment.mObservation.getObservator().getPosition().getLocation().getLatitude();
        lon = (float) CameraFragment.mObservation.getObservator().getPosition().getLocation().getLongitude();
        alt = (float) CameraFragment.mObservation.getObservator().getPosition().getLocation().getAltitude();
        timestamp = CameraFragment.mObservation.getObservator().getPosition().getLocation().getTime();

        // GeomagneticField returns declination in degrees; negating and converting gives, for 10°,
        // about -0.1745 rad, which m4 applies as a rotation about Y.
        GeomagneticField gmf = new GeomagneticField(lat, lon, alt, timestamp);

        // Declination in radians
        decli = (float) Math.toRadians(-gmf.getDeclination());

        // Adjust declination for true north
        m4.set((float) Math.cos(decli), 0f, (float) Math.sin(decli),0f,  1f, 0f, (float) -Math.sin(decli), 0f, (float) Math.cos(decli));

        mSensorManager = (SensorManager) fragment.getActivity().getSystemService(Context.SENSOR_SERVICE);

        // Define a Listener that responds to sensor updates
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // Do something here if sensor accuracy changes.
            }
            @Override
            public void onSensorChanged(SensorEvent event) {

                boolean gotValues = false;

                // avoid processing the values before the next update if the rate is too fast:
                long currentTimestamp= SystemClock.elapsedRealtime();
                // Events inside the 500 ms window are dropped entirely, including their values.
                if (currentTimestamp < compassUpdateNextTimestamp) {
                    return;
                }
                // Process sensor values only if we have new data (Sensor event has occurred)
                switch(event.sensor.getType()) {
                    // Each accepted case copies x, y, z into the shared arrays that
                    // getRotationMatrix reads.
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        System.arraycopy(event.values, 0, mag, 0, 3);
                        haveMagnetometer = true;
                        break;
                    case Sensor.TYPE_GRAVITY:
                        System.arraycopy(event.values, 0, grav, 0, 3);
                        haveGravity = true;
                        break;
                    case Sensor.TYPE_ACCELEROMETER:
                        // Accelerometer values are ignored while a gravity reading is pending, so
                        // gravity wins when both arrive.
                        if (!haveGravity) {
                            System.arraycopy(event.values, 0, grav, 0, 3);
                            haveAccelerometer = true;
                        }
                        break;
                    // Events of other sensor types change nothing.
                    default:
                        return;
                }

                if ((haveGravity || haveAccelerometer) && haveMagnetometer) {
                    // Fails either when getRotationMatrix rejects the vectors or when the fragment
                    // has no activity, whose window manager is needed below.
                    gotValues = SensorManager.getRotationMatrix(RTmp, I, grav, mag) && (fragment.getActivity() != null);
                } else {
                    // wait until both gravity and magnetic field values are present
                    return;
                }

                if (!gotValues) {
                    // Clearing the flags means the next matrix waits for fresh readings of both
                    // sensors.
                    haveGravity = haveMagnetometer = haveAccelerometer = false;
                    return;
                }

                int rotation = fragment.getActivity().getWindowManager().getDefaultDisplay().getRotation();
                int axisSwapX, axisSwapY;
                // Axes are remapped to X,Z for any rotation except ROTATION_90, which uses Z,-X.
                if (rotation != Surface.ROTATION_90) {
                    axisSwapX = SensorManager.AXIS_X;
                    axisSwapY = SensorManager.AXIS_Z;
                } else {
                    // Correct if screen is in Landscape
                    axisSwapX = SensorManager.AXIS_Z;
                    axisSwapY = SensorManager.AXIS_MINUS_X;
                }
                //remap the rotation matrix
                SensorManager.remapCoordinateSystem(RTmp, axisSwapX, axisSwapY, Rot);

                tempR.set(
                        Rot[0], Rot[1], Rot[2],
                        Rot[3], Rot[4], Rot[5],
                        Rot[6], Rot[7], Rot[8]	);
                finalR.toIdentity();

                // The chain applies m4, m1, the sensor matrix, m3, m2 in this sequence. Matrix
                // products do not commute, so reordering changes the result; the product is then
                // inverted.
                finalR.prod(m4);
                finalR.prod(m1);
                finalR.prod(tempR);
                finalR.prod(m3);
                finalR.prod(m2);
                finalR.invert();

                // Stores the newest matrix over the oldest slot of the ring.
                histR[rHistIdx].set(finalR);
                rHistIdx++;
                if (rHistIdx >= histR.length) {
                    rHistIdx = 0;
                }

                smoothR.set(
                        0,0,0,
                        0,0,0,
                        0,0,0);
                // Sums all 60 slots and scales by 1/60, a moving average. Slots not yet written
                // since construction also count, so early averages mix in those initial matrices;
                // at one update per 500 ms, filling every slot takes at least 30 s.
                for (int i = 0; i < histR.length; i++) {
                    smoothR.add(histR[i]);
                }
                smoothR.mult(1 / (float)histR.length);

                rotationM.set(smoothR);

                //Create a duplicate instance of Rotation Matrix
                Matrix tempMatrix = new Matrix();
                tempMatrix.toIdentity();
                // Works on a copy so the transposes below leave rotationM untouched.
                tempMatrix.set(rotationM);

                //create a Vector to house the result remaping.
                MixVector tempVec = new MixVector();

                tempMatrix.transpose();

                // azimuth
                tempVec.set(1, 0, 0);
                // Azimuth: the X unit vector is multiplied by the transposed matrix, and the angle
                // of its x and z components is taken with MixUtils.getAngle.
                tempVec.prod(tempMatrix);
                float newRotationX = (float)MixUtils.getAngle(0, 0, tempVec.x, tempVec.z);

                // pitch
                tempMatrix.transpose();
                tempVec.set(0, 1, 0);
                tempVec.prod(tempMatrix);
                float newRotationY = -(float)MixUtils.getAngle(0, 0, tempVec.y, tempVec.z);

                // roll is not computed
                float newRotationZ = 0;

                // Arguments are passed as azimuth, 0, roll (always 0), pitch.
                fragment.updateSensorOrientationCoordinate(newRotationX, 0, newRotationZ, newRotationY);

                haveGravity = haveMagnetometer = haveAccelerometer = false;

                // Starts the 500 ms window in which onSensorChanged returns early.
                compassUpdateNextTimestamp = currentTimestamp + COMPASS_UPDATE_RATE_MS;
            }
        };

    }



    @Override
    public void handleMessage(Message inputMessage) {
        super.handleMessage(inputMessage);
        // UNREGISTER_LISTENER clears the reference, so every later message is ignored.
        CameraFragment fragment = mFragmentRef == null ? null : mFragmentRef.get();
        // A cleared or collected fragment reference makes every message a no-op.
        if (fragment == null) {
            return;
        }
        switch (inputMessage.what) {
            case REGISTER_LISTENER:
                // Get updates from the gravity sensor, accelerometer and magnetometer at a constant rate.
                mGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                // registerListener returns false when the sensor is absent, so the flags start
                // from registration success.
                haveGravity = mSensorManager.registerListener(mSensorEventListener, mGravity, MY_SENSOR_DELAY);

                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                haveAccelerometer = mSensorManager.registerListener(mSensorEventListener, mAccelerometer, MY_SENSOR_DELAY);

                mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                haveMagnetometer = mSensorManager.registerListener(mSensorEventListener, mMagnetometer, MY_SENSOR_DELAY);

                // With gravity available, the accelerometer listener is removed so only gravity
                // and magnetometer events arrive.
                if (haveGravity) {
                    // Use gravity instead of accelerometer if available
                    mSensorManager.unregisterListener(mSensorEventListener, mAccelerometer);
                }

                break;
            case UNREGISTER_LISTENER:
                // weak reference is no longer needed
                mFragmentRef = null;
                // Removes this listener from every sensor it was registered for.
                mSensorManager.unregisterListener(mSensorEventListener);
                break;
        }
    }
}
