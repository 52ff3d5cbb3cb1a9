/*
 * Derives a compass azimuth and two tilt angles from the rotation-vector sensor and reports them
 * to the camera fragment, with this Handler's messages attaching and detaching the listener.
 * Events are dropped while fewer than COMPASS_UPDATE_RATE_MS have passed since the last report, or
 * while accuracy is unreliable. Accepted events alternate between averaging the quaternion
 * magnitude and producing a report. A report rescales a shrunken quaternion by that average,
 * converts it to roll, pitch and yaw, and passes them to the fragment in degrees.
 */
package com.syrivo.main.vector;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.syrivo.main.CameraFragment;

import java.lang.ref.WeakReference;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;

/**
 * Reads the rotation vector sensor and reports the derived orientation to the camera fragment.
 */
public class FlatOrientationSensorManager extends Handler {

    private WeakReference<CameraFragment> mFragmentRef;
    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;

    // Compass Update Rate
    private static final int COMPASS_UPDATE_RATE_MS = 500;

    // Message codes for registering and unregistering the sensor listener
    public static final int REGISTER_LISTENER = 0;
    public static final int UNREGISTER_LISTENER = 1;

    /**
     * Earliest elapsedRealtime in milliseconds for the next report; the initial 0 lets the first
     * event through.
     */
    private long compassUpdateNextTimestamp;
    /**
     * Starts at 0, the value of SENSOR_STATUS_UNRELIABLE, so events are skipped until
     * onAccuracyChanged delivers another status.
     */
    private int lastAccuracySensorStatus;
    /**
     * Holds either sensorEvent.values itself or the truncated buffer, depending on the vector
     * length.
     */
    private float[] rotationVectorValue;

    // holds the first 4 values when the sensor reports a longer rotation vector
    private float[] truncatedRotationVectorValue = new float[4];

    /**
     * Samples summed so far in the current averaging round.
     */
    private int mCount = 0;
    /**
     * True while averaging the magnitude, false for the single event that reports.
     */
    private boolean mIsCalculatingNorm = true;
    /**
     * Tolerance below the average magnitude before a quaternion is rescaled.
     */
    private float mDeviation = 0.01f;
    /**
     * Running sum of magnitudes during a round, then their mean once the round ends.
     */
    private float norm;
    /**
     * A 16-element array, so the vector is converted into a 4x4 matrix.
     */
    private float[] rotationMatrix = new float[16];

    public FlatOrientationSensorManager(CameraFragment fragment) {

        mFragmentRef = new WeakReference<>(fragment);
        // Builds the geomagnetic model from the observer's stored location, each coordinate
        // narrowed to float, with the fix time in milliseconds; CameraFragment.mObservation and
        // its position must be set before construction.
        GeomagneticField gmf = new GeomagneticField((float) CameraFragment.mObservation.getObservator().getPosition()
                .getLocation().getLatitude(), (float) CameraFragment.mObservation.getObservator().getPosition()
                .getLocation().getLongitude(), (float) CameraFragment.mObservation.getObservator().getPosition()
                .getLocation().getAltitude(), CameraFragment.mObservation.getObservator().getPosition().getLocation
                ().getTime());

        mSensorManager = (SensorManager) fragment.getActivity().getSystemService(Context.SENSOR_SERVICE);

        mSensorEventListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {

                // After a report, events are ignored for COMPASS_UPDATE_RATE_MS milliseconds.
                if (SystemClock.elapsedRealtime() < compassUpdateNextTimestamp) {
                    return;
                }

                // Skip update while the sensor accuracy is unreliable
                if (lastAccuracySensorStatus == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                    return;
                }

                rotationVectorValue = getRotationVectorFromSensorEvent(sensorEvent);

                if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    if (sensorEvent.values == null) {
                        return;
                    }

                    SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVectorValue);
                    // Nothing is computed once the fragment has no activity.
                    if (fragment.getActivity() == null)
                        return;
                    // Averaging runs for 100 events, the 101st computes the mean, and the next
                    // event reports and re-enters averaging, so one event in 102 produces output;
                    // events in the COMPASS_UPDATE_RATE_MS after a report are dropped.
                    if (mIsCalculatingNorm) {
                        // average the quaternion norm over 100 samples
                        if (mCount++ < 100) {
                            // Sums the magnitude of the four components; 100 samples of 0.98 sum
                            // to 98, and the next event divides that to a mean of 0.98.
                            norm += sqrt(rotationVectorValue[0] * rotationVectorValue[0] + rotationVectorValue[1] * rotationVectorValue[1] +
                                    rotationVectorValue[2] * rotationVectorValue[2] + rotationVectorValue[3] * rotationVectorValue[3]);
                        } else {
                            norm /= 100f;
                            mIsCalculatingNorm = false;
                            mCount = 0;
                        }
                        return;
                    }

                    float new_norm = (float) sqrt(rotationVectorValue[0] * rotationVectorValue[0] + rotationVectorValue[1] * rotationVectorValue[1] +
                            rotationVectorValue[2] * rotationVectorValue[2] + rotationVectorValue[3] * rotationVectorValue[3]);

                    // Rescales only when the magnitude drops more than mDeviation below the mean:
                    // with mean 0.98, a magnitude of 0.9 is under 0.97, so each component is
                    // divided by 0.98, not by 0.9.
                    if (new_norm < (norm - mDeviation)) {
                        // When the event carries at most four values, this divides
                        // sensorEvent.values in place, since that array is what
                        // getRotationVectorFromSensorEvent returned.
                        rotationVectorValue[0] /= norm;
                        rotationVectorValue[1] /= norm;
                        rotationVectorValue[2] /= norm;
                        rotationVectorValue[3] /= norm;
                    }

                    // The first three values are the axis components and the fourth is the scalar
                    // part w.
                    double x = rotationVectorValue[0], y = rotationVectorValue[1], z = rotationVectorValue[2], w = rotationVectorValue[3];

                    // Quaternion-to-Euler conversion where ax is the rotation about x, ay about y
                    // and az about z; the identity (0, 0, 0, 1) gives all three as 0.
                    double ax = atan2(2 * (w * x + y * z), 1 - 2 * (x * x + y * y));
                    // clamp to +-90 degrees when out of the domain of asin
                    double sinY = 2 * (w * y - z * x);
                    double ay = Math.abs(sinY) >= 1 ? Math.copySign(Math.PI / 2, sinY) : asin(sinY);
                    double az = atan2(2 * (w * z + x * y), 1 - 2 * (y * y + z * z));

                    float ara = (float) (ax * (180.0 / Math.PI));
                    float dec = (float) (ay * (180.0 / Math.PI));
                    // Yaw is negated and wrapped into [0, 360): a 90-degree turn about z, (0, 0,
                    // 0.707, 0.707), gives az = atan2(1, 0) = π/2 and an azimuth of (-90 + 360) %
                    // 360 = 270.
                    float azimuth = (float) ((-toDegrees(az) + 360.0) % 360.0);

                    // Pitch goes in the second argument and roll in the fourth, both in degrees,
                    // with the third fixed at 0.
                    fragment.updateSensorOrientationCoordinate(azimuth, dec, 0.0f, ara);
                    compassUpdateNextTimestamp = SystemClock.elapsedRealtime() + COMPASS_UPDATE_RATE_MS;

                    // The next round averages from zero.
                    mIsCalculatingNorm = true;
                    norm = 0;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // Only rotation-vector accuracy is tracked; it gates events through the unreliable
                // check.
                if (sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    lastAccuracySensorStatus = accuracy;
                }
            }
        };

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // UNREGISTER_LISTENER clears the reference, so every later message is ignored.
        if (mFragmentRef == null || mFragmentRef.get() == null) {
            // Weak referenced Activity released by system.
            return;
        }

        switch (msg.what) {
            case REGISTER_LISTENER:
                Sensor rotationVectorSensor =
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                // Without a rotation-vector sensor nothing is registered, so no reports occur.
                if (rotationVectorSensor != null) {
                    // last argument is the maximum report latency in microseconds
                    mSensorManager.registerListener(mSensorEventListener,
                            rotationVectorSensor,
                            SensorManager.SENSOR_DELAY_NORMAL,
                            2);
                }
                break;
            case UNREGISTER_LISTENER:
                mFragmentRef = null;
                // Detaches the listener from all its sensors.
                mSensorManager.unregisterListener(mSensorEventListener);
                break;
        }
    }

    private float[] getRotationVectorFromSensorEvent(SensorEvent sensorEvent) {
        // Vectors with more than four values are copied into a reused buffer, so an earlier
        // returned array is overwritten by the next long event; shorter ones are returned as the
        // event's own array.
        if (sensorEvent.values.length > 4) {
            // Only the first 4 values of the rotation vector are used.
            System.arraycopy(sensorEvent.values, 0, truncatedRotationVectorValue, 0, 4);
            return truncatedRotationVectorValue;
        } else {
            return sensorEvent.values;
        }
    }

}
