package com.syrivo.main;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivo.main.compass.CompassCalibrate;
import com.syrivo.main.compass.UpCompass3D;
import com.syrivo.main.mixare.MixareSensorManager;
import com.syrivo.main.orientation.OrientationSensor;
import com.syrivo.main.vector.FlatOrientationSensorManager;
import com.syrivo.main.vector.OrientationSensorManager;

/**
 * Pointing screen: runs the sensor handler that the launch Intent's "sensor" extra names (by its
 * class's simple name, OrientationSensorManager when there is none) and shows what it reports.
 */
public class CameraFragment extends Fragment {

    /**
     * Set by MainActivity before the fragment is added; the sensor handlers read the observer's
     * place from it when they are made.
     */
    public static Observation mObservation;

    private Handler mSensorHandler;
    private TextView mAzimuth, mPitch, mPitchAxis, mDeclination, mAccuracy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        mAzimuth = view.findViewById(R.id.azimuth);
        mPitch = view.findViewById(R.id.pitch);
        mPitchAxis = view.findViewById(R.id.pitch_axis);
        mDeclination = view.findViewById(R.id.declination);
        mAccuracy = view.findViewById(R.id.accuracy);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A handler ignores every message once it has been unregistered, so each resume makes a
        // new one. All six handlers use 0 for REGISTER_LISTENER and 1 for UNREGISTER_LISTENER.
        mSensorHandler = createSensorHandler(getActivity().getIntent().getStringExtra("sensor"));
        mSensorHandler.sendEmptyMessage(OrientationSensorManager.REGISTER_LISTENER);
    }

    @Override
    public void onPause() {
        mSensorHandler.sendEmptyMessage(OrientationSensorManager.UNREGISTER_LISTENER);
        super.onPause();
    }

    private Handler createSensorHandler(String sensor) {
        switch (sensor == null ? "" : sensor) {
            case "CompassCalibrate":
                return new CompassCalibrate(this);
            case "UpCompass3D":
                return new UpCompass3D(this);
            case "MixareSensorManager":
                return new MixareSensorManager(this);
            case "OrientationSensor":
                return new OrientationSensor(this);
            case "FlatOrientationSensorManager":
                return new FlatOrientationSensorManager(this);
            default:
                return new OrientationSensorManager(this);
        }
    }

    /**
     * Called from the sensor thread or from a Timer thread, so the views are set on the UI thread;
     * nothing is shown once the fragment is detached.
     */
    public void updateSensorOrientationCoordinate(final float azimuth, final float pitchAxis, final float declination, final float pitch) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                mAzimuth.setText(getString(R.string.azimuth, azimuth, Calculator.formatBearing(azimuth)));
                mPitch.setText(getString(R.string.pitch, pitch));
                mPitchAxis.setText(getString(R.string.pitch_axis, pitchAxis));
                mDeclination.setText(getString(R.string.declination, declination));
            }
        });
    }

    public void updateStatusAccuracy(int accuracy) {
        if (isAdded()) {
            mAccuracy.setText(getString(R.string.accuracy, accuracy));
        }
    }
}
