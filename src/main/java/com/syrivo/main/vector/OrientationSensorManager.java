/*
 * Turns geomagnetic rotation-vector readings into a compass azimuth and pitch in degrees and
 * pushes them to the camera fragment at most once every 500 ms. The class is a Handler, so
 * registering and unregistering the sensor listener are driven by posting REGISTER_LISTENER or
 * UNREGISTER_LISTENER messages. The listener shares the throttle timestamp, the accuracy status
 * and reusable matrix buffers with the class.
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
import android.view.Surface;

import com.syrivo.main.CameraFragment;

import java.lang.ref.WeakReference;

public class OrientationSensorManager  extends Handler {
    /**
     * Starts at zero, which equals SENSOR_STATUS_UNRELIABLE, so no update is delivered until
     * onAccuracyChanged reports a better status.
     */
    private int lastAccuracySensorStatus;
    private WeakReference<CameraFragment> mFragmentRef;
    private SensorEventListener mSensorEventListener;
    /**
     * Moved forward only after a successful update. For example, an update at 10000 ms blocks
     * events until 10500 ms.
     */
    private long compassUpdateNextTimestamp;
    private static final int COMPASS_UPDATE_RATE_MS = 500;
    public static final int REGISTER_LISTENER = 0;
    public static final int UNREGISTER_LISTENER = 1;
    private SensorManager mSensorManager;
    /**
     * Reused for every event, so the returned array is overwritten by the next reading.
     */
    private float[] truncatedRotationVectorValue = new float[4];
    private float[] rotationMatrix = new float[16];
    private float[] rotationVectorValue;

    public OrientationSensorManager(final CameraFragment fragment) {
        mFragmentRef = new WeakReference<>(fragment);

        float mLatitude = (float) CameraFragment.mObservation.getObservator().getPosition().getLocation().getLatitude();
        float mLongitude = (float) CameraFragment.mObservation.getObservator().getPosition().getLocation().getLongitude();
        float mAltitude = (float) CameraFragment.mObservation.getObservator().getPosition().getLocation().getAltitude();
        long mTimeStamp = CameraFragment.mObservation.getObservator().getPosition().getLocation().getTime();
        GeomagneticField mGeomagneticField = new GeomagneticField(
                mLatitude, mLongitude, mAltitude, mTimeStamp);
        // Sensor manager
        mSensorManager = (SensorManager) fragment.getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                long time = SystemClock.elapsedRealtime();

                // Cheap checks come first, so throttled or unreliable events skip all matrix work.
                if (time < compassUpdateNextTimestamp) {
                    return;
                }

                if (lastAccuracySensorStatus == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                    return;
                }
                rotationVectorValue = getRotationVectorFromSensorEvent(sensorEvent);

                if (sensorEvent.sensor.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR && sensorEvent.values != null) {
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVectorValue);

                    if (fragment.getActivity() != null) {
                        // Every display rotation except ROTATION_90 shares the X/Z mapping.
                        int worldAxisForDeviceAxisX;
                        int worldAxisForDeviceAxisY;

                        // Remap the matrix based on current device/activity rotation.
                        if (fragment.getActivity().getWindowManager().getDefaultDisplay()
                                .getRotation() != Surface.ROTATION_90) {
                            worldAxisForDeviceAxisX = SensorManager.AXIS_X;
                            worldAxisForDeviceAxisY = SensorManager.AXIS_Z;
                        } else {
                            worldAxisForDeviceAxisX = SensorManager.AXIS_MINUS_Z;
                            worldAxisForDeviceAxisY = SensorManager.AXIS_X;
                        }

                    float[] adjustedRotationMatrix = new float[16];

                    // Results are dropped when the remap fails, and the throttle timestamp is not
                    // advanced, so the next event is tried at once.
                    if (SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisForDeviceAxisX,
                            worldAxisForDeviceAxisY, adjustedRotationMatrix)){
                        // Transform rotation matrix into azimuth/pitch/roll
                        float[] orientation = new float[3];
                        SensorManager.getOrientation(adjustedRotationMatrix, orientation);

                        float pitch = (float) Math.toDegrees(orientation[1]);

                        double angle = Math.toDegrees(orientation[0]);

                        // Make sure value is between 0-360.
                        //Here store the value of Azimuth
                        float mAzimuth = (float) (angle + 360) % 360;

                        fragment.updateSensorOrientationCoordinate(mAzimuth, 0f, 0f, pitch);
                        compassUpdateNextTimestamp = time + COMPASS_UPDATE_RATE_MS;
                        }
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // Only accuracy changes for the geomagnetic rotation vector affect the gate in
                // onSensorChanged.
                if (sensor.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) {
                    lastAccuracySensorStatus = accuracy;
                }
            }
        };
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Messages are ignored once the fragment has been collected or the listener has been
        // unregistered.
        if (mFragmentRef == null || mFragmentRef.get() == null) {
            return;
        }
        switch (msg.what) {
            case REGISTER_LISTENER:
                Sensor rotationVectorSensor = mSensorManager.getDefaultSensor(
                        Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
                // Devices without this sensor never receive updates, and no error is raised.
                if (rotationVectorSensor != null) {
                    mSensorManager.registerListener(
                            mSensorEventListener, rotationVectorSensor,
                            SensorManager.SENSOR_DELAY_NORMAL,
                            SensorManager.SENSOR_DELAY_UI);
                }
                break;

            case UNREGISTER_LISTENER:
                // Clearing the reference makes every later message a no-op, so this instance
                // cannot be registered again.
                mFragmentRef = null;
                mSensorManager.unregisterListener(mSensorEventListener);
                break;
        }
    }
    
    private float[] getRotationVectorFromSensorEvent(SensorEvent event) {
        // getRotationMatrixFromVector is given only the first four components. An event with five
        // values is copied into the shared buffer, while shorter arrays are passed through
        // unchanged.
        if (event.values.length > 4) {
            // Only the first 4 values of the rotation vector are used.
            System.arraycopy(event.values, 0, truncatedRotationVectorValue, 0, 4);
            return truncatedRotationVectorValue;
        } else {
            return event.values;
        }
    }
}
