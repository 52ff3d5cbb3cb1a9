/*
 * Turns gravity and magnetic-field readings into a compass azimuth for the camera fragment, driven
 * by messages sent to this Handler. A REGISTER_LISTENER message attaches one listener to both
 * sensors. Each event normalizes its own sensor's vector, and once both vectors are present the
 * listener builds east and north axes, derives an azimuth and a pitch axis corrected for screen
 * rotation, and reports the azimuth in degrees. Both vectors are then discarded and rebuilt from
 * later events. UNREGISTER_LISTENER detaches the listener and stops further messages from doing
 * anything, while two separate three-axis smoothing helpers share one output array.
 */
package com.syrivo.main.orientation;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.syrivo.main.Calculator;
import com.syrivo.main.CameraFragment;

import java.lang.ref.WeakReference;

import static java.lang.Math.acos;
import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;

public class OrientationSensor extends Handler {

    private WeakReference<CameraFragment> mFragmentRef;
    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;
    private Sensor mAccelerometer, mGyroscope, mMagnetometer, mGravity;

    /**
     * Values for Message.what; any other value still resets the reading arrays in handleMessage
     * but registers nothing.
     */
    public static final int REGISTER_LISTENER = 0;
    public static final int UNREGISTER_LISTENER = 1;
    /**
     * Stored in the accuracy fields when the device has no sensor of that type.
     */
    private static final int SENSOR_UNAVAILABLE = -1;

    /**
     * Smoothing state; both filters return this array itself, so a result a caller holds changes
     * on the next call.
     */
    private final float[] output = new float[]{0.0f, 0.0f, 0.0f};
    /**
     * Zero marks that filter has not run yet; the first call sets it from System.nanoTime.
     */
    private long startTime = 0;
    /**
     * Number of filter calls before the current one, used as the sample count for the rate.
     */
    private int count = 0;
    /**
     * Smoothing time constant in seconds for filter; with dt seconds between samples the old value
     * gets weight 0.18 / (dt + 0.18).
     */
    private float timeConstant = 0.18f;

    public OrientationSensor(CameraFragment fragment) {
        mFragmentRef = new WeakReference<>(fragment);
        // The fragment must already be attached to an activity here, since the sensor service is
        // looked up through it.
        mSensorManager = (SensorManager) fragment.getActivity().getSystemService(Context.SENSOR_SERVICE);

        // The listener keeps the latest normalized gravity and field vectors in this object's
        // fields and reports from whichever event completes the pair.
        mSensorEventListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // Only these two sensor types update state; an event of any other type goes
                // straight to the check below with the stored vectors.
                switch (sensorEvent.sensor.getType()) {
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        if (m_NormMagFieldValues == null) {
                            m_NormMagFieldValues = new float[3];
                        }
                        // Copies the x, y and z axes into the array allocated above or by
                        // handleMessage, reusing it while it exists.
                        System.arraycopy(sensorEvent.values, 0, m_NormMagFieldValues, 0, m_NormMagFieldValues.length);

                        // Keeps the raw magnitude for the degeneracy test, then scales to unit
                        // length: a reading of (0, 3, 4) has magnitude 5 and becomes (0, 0.6,
                        // 0.8).
                        m_Norm_MagField = (float) sqrt(m_NormMagFieldValues[0] * m_NormMagFieldValues[0] +
                                m_NormMagFieldValues[1] * m_NormMagFieldValues[1] + m_NormMagFieldValues[2] *
                                m_NormMagFieldValues[2]);
                        for (int i = 0; i < m_NormMagFieldValues.length; i++)
                            m_NormMagFieldValues[i] /= m_Norm_MagField;
                        break;

                    case Sensor.TYPE_GRAVITY:
                        if (m_NormGravityVector == null) {
                            m_NormGravityVector = new float[3];
                        }
                        System.arraycopy(sensorEvent.values, 0, m_NormGravityVector, 0, m_NormGravityVector.length);

                        // Same as the field case: (0, 0, 9.81) keeps 9.81 as m_Norm_Gravity and
                        // becomes (0, 0, 1).
                        m_Norm_Gravity = (float) sqrt(m_NormGravityVector[0] * m_NormGravityVector[0] +
                                m_NormGravityVector[1] * m_NormGravityVector[1] + m_NormGravityVector[2] *
                                m_NormGravityVector[2]);
                        for (int i = 0; i < m_NormGravityVector.length; i++)
                            m_NormGravityVector[i] /= m_Norm_Gravity;
                        break;
                }

                // Proceeds only when Calculator.hasNonZeroValue accepts both stored vectors; after
                // REGISTER_LISTENER they start as zero-filled arrays.
                if (!Calculator.hasNonZeroValue(m_NormGravityVector) || !Calculator.hasNonZeroValue(m_NormMagFieldValues)) {
                    return;
                }

                // East axis as the cross product of field and gravity, perpendicular to both; its
                // length is the sine of the angle between the two unit vectors.
                float Vx = (m_NormMagFieldValues[1] * m_NormGravityVector[2] - m_NormMagFieldValues[2] *
                        m_NormGravityVector[1]),
                        Vy = (m_NormMagFieldValues[2] * m_NormGravityVector[0] - m_NormMagFieldValues[0] *
                                m_NormGravityVector[2]),
                        Vz = (m_NormMagFieldValues[0] * m_NormGravityVector[1] - m_NormMagFieldValues[1] *
                                m_NormGravityVector[0]);

                // The guard multiplies the raw gravity and field magnitudes by that sine, so only
                // nearly parallel vectors or near-zero readings fall under 0.1; for example 9.8 ×
                // 50 × 0.5 = 245 passes.
                float norm_Vertical = m_Norm_Gravity,
                        norm_Magnetic = m_Norm_MagField,
                        norm_EastVector = (float) sqrt(Vx * Vx + Vy * Vy + Vz * Vz);

                // skip near-degenerate vectors to avoid numeric instabilities
                if (!(norm_Vertical * norm_Magnetic * norm_EastVector < 0.1f)) {
                    // The east and north arrays are overwritten in place on every report.
                    m_NormEastVector[0] = Vx / norm_EastVector;
                    m_NormEastVector[1] = Vy / norm_EastVector;
                    m_NormEastVector[2] = Vz / norm_EastVector;

                    // Dot product of the two unit vectors, which is the field's component along
                    // gravity.
                    float pre = m_NormGravityVector[0] * m_NormMagFieldValues[0] + m_NormGravityVector[1] *
                            m_NormMagFieldValues[1] + m_NormGravityVector[2] *
                            m_NormMagFieldValues[2];

                    // Removing that component projects the field onto the plane perpendicular to
                    // gravity, giving the horizontal north direction.
                    float Nx = (m_NormMagFieldValues[0] - m_NormGravityVector[0] * pre),
                            Ny = (m_NormMagFieldValues[1] - m_NormGravityVector[1] * pre),
                            Nz = (m_NormMagFieldValues[2] - m_NormGravityVector[2] * pre);

                    float norm_North = (float) sqrt(Nx * Nx + Ny * Ny + Nz * Nz);
                    m_NormNorthVector[0] = Nx / norm_North;
                    m_NormNorthVector[1] = Ny / norm_North;
                    m_NormNorthVector[2] = Nz / norm_North;
                    // Offset for display rotation: 0, π/2, π or 3π/2 for 0, 90, 180 and 270
                    // degrees; ROTATION_0 keeps the 0 default.
                    float screen_adjustment = 0f;
                    Activity act = fragment.getActivity();
                    int screen_rot = act.getWindowManager().getDefaultDisplay().getRotation();
                    switch (screen_rot) {
                        case Surface.ROTATION_90:
                            screen_adjustment = (float) Math.PI / 2;
                            break;
                        case Surface.ROTATION_180:
                            screen_adjustment = (float) Math.PI;
                            break;
                        case Surface.ROTATION_270:
                            screen_adjustment = (float) Math.PI * 3 / 2;
                            break;
                    }
                    // Device flat with north along +y gives E=(1,0,0) and N=(0,1,0), so atan2(0,
                    // 2) = 0; north along +x gives E=(0,-1,0) and N=(1,0,0), so atan2(-2, 0) =
                    // -π/2.
                    float azimuthY = m_NormEastVector[1] - m_NormNorthVector[0],
                            azimuthX = m_NormEastVector[0] + m_NormNorthVector[1];
                    // If both components are exactly zero the azimuth is taken as 0.
                    m_azimuth_radians = ((azimuthY != 0 || azimuthX != 0) ? (float) atan2(azimuthY, azimuthX) : 0);

                    //pitch angle calculation
                    m_pitch_radians = (float) acos(m_NormGravityVector[2]);

                    //pitch axis angle calculation
                    float pitchAxisY = -m_NormEastVector[1] - m_NormNorthVector[0],
                            pitchAxisX = m_NormEastVector[0] - m_NormNorthVector[1];
                    // The pitch-axis angle comes from a second combination of the same axes, is
                    // taken relative to the azimuth and halved; in the north-along-x case both
                    // terms are 0, so it becomes (0 - (-π/2)) / 2 = π/4.
                    m_pitch_axis_radians = ((pitchAxisY != 0 || pitchAxisX != 0) ? (float) atan2(pitchAxisY, pitchAxisX) : 0);
                    m_pitch_axis_radians -= m_azimuth_radians;
                    m_pitch_axis_radians /= 2;

                    // The screen offset is added after the halving, so it shifts both angles by
                    // the full amount.
                    m_azimuth_radians += screen_adjustment;
                    m_pitch_axis_radians += screen_adjustment;

                    // Wraps into [0, 360): -π/2 gives -90 + 360 = 270, and π plus the 3π/2 offset
                    // gives 450 + 360 = 810, which reduces to 90.
                    double azimuthDegrees = (toDegrees(m_azimuth_radians) + 360.0d) % 360.0d;
                    // Only the azimuth is reported here; the other three arguments are fixed
                    // constants, and the pitch values stay in fields.
                    fragment.updateSensorOrientationCoordinate((float) azimuthDegrees, 0.0f, 0.0f, 23.0f);

                    // After a report, later events of each type allocate new arrays in their own
                    // switch case.
                    m_NormGravityVector = null;
                    m_NormMagFieldValues = null;
                }

            }

            // Records accuracy changes for the two used sensors, replacing the values set at
            // registration.
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                switch (sensor.getType()) {
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        m_MagneticFieldAccuracy = accuracy;
                        break;
                    case Sensor.TYPE_GRAVITY:
                        m_GravityAccuracy = accuracy;
                        break;
                }
            }
        };

    }

    /**
     * Raw magnitudes kept by the listener for the degeneracy test, plus the last computed angles
     * in radians.
     */
    float m_Norm_Gravity, m_Norm_MagField, m_azimuth_radians, m_pitch_axis_radians, m_pitch_radians;
    int m_GravityAccuracy, m_MagneticFieldAccuracy;

    /**
     * Null until handleMessage or the first event of that type allocates them; the east and north
     * arrays are allocated once and reused.
     */
    float[] m_NormMagFieldValues = null,
            m_NormGravityVector = null,
            m_NormEastVector = new float[3],
            m_NormNorthVector = new float[3];

    /**
     * Runs on the thread of this Handler's Looper; each message passes the reference check and
     * then resets the reading arrays.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // UNREGISTER_LISTENER clears the reference, so every later message is ignored.
        if (mFragmentRef == null || mFragmentRef.get() == null) {
            return;
        }

        // Any accepted message replaces the stored vectors with zero-filled arrays, discarding a
        // half-finished pair; the UNREGISTER case then nulls them again.
        m_NormGravityVector = new float[3];
        m_NormMagFieldValues = new float[3];

        switch (msg.what) {
            case REGISTER_LISTENER:
                // Each sensor is registered only if the device has one, and the same listener
                // instance serves both.
                Sensor grav = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                if (grav != null) {
                    // last argument is the maximum report latency in microseconds
                    mSensorManager.registerListener(mSensorEventListener, grav, SensorManager.SENSOR_DELAY_NORMAL, 2);
                    // Accuracy is assumed high at registration until onAccuracyChanged reports
                    // otherwise.
                    m_GravityAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
                } else {
                    m_GravityAccuracy = SENSOR_UNAVAILABLE;
                }

                Sensor magfield = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                if (magfield != null) {
                    mSensorManager.registerListener(mSensorEventListener, magfield, SensorManager.SENSOR_DELAY_NORMAL, 2);
                    m_MagneticFieldAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
                } else {
                    m_MagneticFieldAccuracy = SENSOR_UNAVAILABLE;
                }


                break;
            case UNREGISTER_LISTENER:
                m_NormMagFieldValues = null;
                m_NormGravityVector = null;
                mFragmentRef = null;
                // Removes the listener from every sensor it was registered for.
                mSensorManager.unregisterListener(mSensorEventListener);
                break;
        }
    }

    /**
     * Keeps its state in the field output, the same array that filter uses and returns: from zero,
     * the first call gives 0.2 times the input, e.g. 9.8 gives 1.96.
     */
    public float[] lowPassFilter(SensorEvent event) {
        // Each call keeps 80 percent of the stored value: a steady input of 10 gives 2, then 3.6,
        // then 4.88, and approaches 10.
        final float ALPHA = 0.8f;

        // Isolate the force of gravity with the low-pass filter.
        output[0] = ALPHA * output[0] + (1 - ALPHA) * event.values[0];
        output[1] = ALPHA * output[1] + (1 - ALPHA) * event.values[1];
        output[2] = ALPHA * output[2] + (1 - ALPHA) * event.values[2];

        return output;
    }

    /**
     * Adaptive form of the same smoothing, where the weight on the old value depends on the mean
     * sample rate measured since the first call.
     */
    public float[] filter(float[] input) {
        if (startTime == 0) {
            startTime = System.nanoTime();
        }
        long endTime = System.nanoTime();

        // Rate is samples counted so far divided by seconds since the first call. The first call
        // has counted none and may see no time pass, so its rate is 0 and the input passes through.
        float hz = count == 0 ? 0 : (count / ((endTime - startTime) / 1000000000.0f));
        count++;
        // Mean seconds per sample; for example, count 2 with 0.1 s elapsed gives hz 20 and dt
        // 0.05.
        float dt = (1 / hz);

        // With dt 0.05 this is 0.18 / 0.23 ≈ 0.78, so a slower rate lowers alpha and lets more of
        // the input through.
        float alpha = timeConstant / (dt + timeConstant);

        output[0] = alpha * output[0] + (1 - alpha) * input[0];
        output[1] = alpha * output[1] + (1 - alpha) * input[1];
        output[2] = alpha * output[2] + (1 - alpha) * input[2];

        return output;
    }
}
