/*
 * Turns accelerometer and magnetometer readings into device orientation angles and reports a
 * smoothed result to a camera fragment once a second. Each sensor callback normalises its vector,
 * then derives east and north vectors from gravity and the magnetic field and computes azimuth,
 * pitch and a pitch-axis angle, which go into a bounded history list. A timer task averages that
 * history and passes it in degrees, with the declination of a geomagnetic field built from the
 * observer's position, to the fragment. Sensor listeners are added and removed only through
 * handler messages, and the history list is shared by the sensor and timer threads.
 */
package com.syrivo.main.compass;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;

import com.syrivo.main.Calculator;
import com.syrivo.main.CameraFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpCompass3D extends android.os.Handler {
	/**
	 * Message codes read by handleMessage; once UNREGISTER_LISTENER is handled the fragment
	 * reference is null, so every later message of either kind is ignored.
	 */
	public static final int UNREGISTER_LISTENER = 1;
	public static final int REGISTER_LISTENER = 0;
    /**
     * Both sensors report as fast as they can.
     */
    private static final int SENSOR_DELAY_MICROS = SensorManager.SENSOR_DELAY_FASTEST;
	/**
	 * Period in milliseconds between averaging runs; the first run waits 2000 ms.
	 */
	private static final int TIME_CONSTANT = 1000;
	/**
	 * Bounds for the angle between the device z axis and gravity; outside 25° to 155° the device
	 * lies nearly flat and the history is emptied instead of extended.
	 */
	private static final float ONE_FIFTY_FIVE_DEGREE_IN_RADIAN = (float)((155 * Math.PI) / 180);
	private static final float TWENTY_FIVE_DEGREE_IN_RADIAN = (float)((25 * Math.PI) / 180);
    /**
     * Subtracted, in degrees, from the averaged azimuth before it is wrapped into 0 to 360.
     */
    private static final float compassDeviation = 19.797588f;
	/**
	 * Insert position in mRotHist, wrapped modulo mHistoryMaxLength so the list works as a ring of
	 * at most 20 entries.
	 */
	private int mRotHistIndex;
	private float[] m_NormEastVector = new float[3];
	private float[] m_NormGravityVector;
	private float[] m_NormMagFieldValues;
	private float m_Norm_Gravity;
	private float m_Norm_MagField;
	private float[] m_NormNorthVector = new float[3];
	private boolean m_OrientationOK = false;
	private float[] m_orientation = new float[3];
	private float m_azimuth_radians;
	private float m_pitch_radians;
	private float m_pitch_axis_radians;
	private float m_roll_radians;
	/**
	 * Shared by both sensors; it starts at 0, the value of SENSOR_STATUS_UNRELIABLE, so events are
	 * dropped until an accuracy change reports another level.
	 */
	private int lastAccuracySensorStatus;
	private Timer orientationTimer;
	private WeakReference<CameraFragment> mFragmentRef;
	private SensorEventListener mSensorEventListener;
	private List<float[]> mRotHist = Collections.synchronizedList(new ArrayList<float[]>());
	private int mHistoryMaxLength = 20;
	private SensorManager mSensorManager;
	/**
	 * Built once in the constructor, so the declination stays fixed for this object's lifetime.
	 */
	private final GeomagneticField mGeomagneticField;

	/**
	 * Needs the fragment attached to an activity and an observer position in
	 * CameraFragment.mObservation; it starts the timer but registers no sensor.
	 */
	public UpCompass3D(final CameraFragment fragment) {
		mFragmentRef = new WeakReference<CameraFragment>(fragment);
		mSensorManager = (SensorManager) fragment.getActivity().getSystemService(Context.SENSOR_SERVICE);

		mSensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
                if (lastAccuracySensorStatus == SensorManager.SENSOR_STATUS_UNRELIABLE)
					return;
				int sensorType = event.sensor.getType();
				switch (sensorType) {
					case Sensor.TYPE_ACCELEROMETER:
						if (m_NormGravityVector == null) {
							m_NormGravityVector = new float[3];
						}
						// The array allocated above is what lowPassFilter writes into before this
						// field is replaced by the copy it returns.
						m_NormGravityVector = lowPassFilter(event);
						// The raw magnitude is kept for the degeneracy test in
						// calculateAccMagOrientation, since the vector itself becomes unit length.
						m_Norm_Gravity = (float) Math.sqrt(m_NormGravityVector[0] * m_NormGravityVector[0] + m_NormGravityVector[1] * m_NormGravityVector[1] + m_NormGravityVector[2] * m_NormGravityVector[2]);
						for (int i = 0; i < m_NormGravityVector.length; i++) {
							m_NormGravityVector[i] = (m_NormGravityVector[i] / m_Norm_Gravity);
						}
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						if (m_NormMagFieldValues == null) {
							m_NormMagFieldValues = new float[3];
						}
						// Only x, y and z are copied, as the target length is 3.
						m_NormMagFieldValues = Arrays.copyOf(event.values, m_NormMagFieldValues.length);
						m_Norm_MagField = (float) Math.sqrt(m_NormMagFieldValues[0] * m_NormMagFieldValues[0] + m_NormMagFieldValues[1] * m_NormMagFieldValues[1] +
							m_NormMagFieldValues[2] * m_NormMagFieldValues[2]);
						for (int i = 0; i < m_NormMagFieldValues.length; i++) {
							m_NormMagFieldValues[i] = (m_NormMagFieldValues[i] / m_Norm_MagField);
						}
						break;
				}
				calculateAccMagOrientation();
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				// Only changes are forwarded, so the fragment sees each new accuracy level once.
				if (lastAccuracySensorStatus != accuracy) {
                    fragment.updateStatusAccuracy(accuracy);
                    lastAccuracySensorStatus = accuracy;
				}
			}
		};
		mGeomagneticField = new GeomagneticField(
			(float) CameraFragment.mObservation.getObservator().getPosition().getLocation().getLatitude(),
			(float) CameraFragment.mObservation.getObservator().getPosition().getLocation().getLongitude(),
			(float) CameraFragment.mObservation.getObservator().getPosition().getLocation().getAltitude(),
			CameraFragment.mObservation.getObservator().getPosition().getLocation().getTime());
		orientationTimer = new Timer();
		orientationTimer.scheduleAtFixedRate(new CalculateOrientationTask(fragment), 2 * 1000, TIME_CONSTANT);
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so reporting cannot resume on this object.
	 */
	private void stopTimer() {
		orientationTimer.cancel();
		orientationTimer = null;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (mFragmentRef == null)
			return;

		switch (msg.what) {
			case UNREGISTER_LISTENER:
				stopTimer();
				mFragmentRef = null;
                mSensorManager.unregisterListener(mSensorEventListener);
                break;
			case REGISTER_LISTENER:
				// A missing sensor is skipped without error, and the listener then only gets
				// events from the other one.
				Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (sensor != null)
					mSensorManager.registerListener(mSensorEventListener, sensor, SENSOR_DELAY_MICROS);
				sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				if (sensor != null)
					mSensorManager.registerListener(mSensorEventListener, sensor, SENSOR_DELAY_MICROS);
				break;
		}
	}

	private void calculateAccMagOrientation() {
		CameraFragment fragment = mFragmentRef.get();
		if (fragment.getActivity() == null)
			return;
		if (!Calculator.hasNonZeroValue(m_NormGravityVector) || !Calculator.hasNonZeroValue(m_NormMagFieldValues))
			return;
		// Angle between the device z axis and gravity; for a unit gravity of (0, 0.866, 0.5) it is
		// acos 0.5 = 60°, inside the window.
		float pitch = (float) Math.acos(m_NormGravityVector[2]);

		if (pitch < TWENTY_FIVE_DEGREE_IN_RADIAN || pitch > ONE_FIFTY_FIVE_DEGREE_IN_RADIAN) {
			clearRotHist();
		} else {
			// East vector: magnetic field crossed with gravity
			float Hx = m_NormMagFieldValues[1] * m_NormGravityVector[2] - m_NormMagFieldValues[2] * m_NormGravityVector[1];
			float Hy = m_NormMagFieldValues[2] * m_NormGravityVector[0] - m_NormMagFieldValues[0] * m_NormGravityVector[2];
			float Hz = m_NormMagFieldValues[0] * m_NormGravityVector[1] - m_NormMagFieldValues[1] * m_NormGravityVector[0];
			float norm_H = (float) Math.sqrt(Hx * Hx + Hy * Hy + Hz * Hz);

			// The raw magnitudes enter here, so a tiny field or nearly parallel vectors fail the
			// test; the old east and north vectors are then left as they were and nothing joins
			// the history.
			if (m_Norm_Gravity * m_Norm_MagField * norm_H < 0.1f) {
				m_OrientationOK = false;
			} else {
				m_NormEastVector[0] = Hx / norm_H;
				m_NormEastVector[1] = Hy / norm_H;
				m_NormEastVector[2] = Hz / norm_H;

				// North vector: magnetic field projected onto the plane normal to gravity
				float k = m_NormGravityVector[0] * m_NormMagFieldValues[0] + m_NormGravityVector[1] * m_NormMagFieldValues[1]
					+ m_NormGravityVector[2] * m_NormMagFieldValues[2];

				float hProjX = m_NormMagFieldValues[0] - k * m_NormGravityVector[0];
				float hProjY = m_NormMagFieldValues[1] - k * m_NormGravityVector[1];
				float norm_hProj = (float)
                    Math.sqrt(hProjX * hProjX + hProjY * hProjY + (m_NormMagFieldValues[2] - k * m_NormGravityVector[2]) * (m_NormMagFieldValues[2] - k * m_NormGravityVector[2]));
				m_NormNorthVector[0] = hProjX / norm_hProj;
				m_NormNorthVector[1] = hProjY / norm_hProj;
				m_NormNorthVector[2] = (m_NormMagFieldValues[2] - k * m_NormGravityVector[2]) / norm_hProj;
				m_OrientationOK = true;
			}

			if (m_OrientationOK) {
				// If both atan2 arguments are exactly zero, the azimuth is 0.
				m_azimuth_radians = (float) (((m_NormEastVector[1] - m_NormNorthVector[0]) != 0.0f || (m_NormEastVector[0] + m_NormNorthVector[1]) != 0.0f)
					? Math.atan2(m_NormEastVector[1] - m_NormNorthVector[0], m_NormEastVector[0] + m_NormNorthVector[1])
					: 0.0);
				// The complement of the angle above: gravity z of 0.5 gives 30°, which run()
				// reports negated.
				m_pitch_radians = (float) Math.asin(m_NormGravityVector[2]);
				// Half the difference between a second atan2 and the azimuth; east (1,0,0) and
				// north (0,1,0) make both arguments zero, giving 0 - 0 = 0.
				m_pitch_axis_radians = (((float) (((-m_NormEastVector[1] - m_NormNorthVector[0]) != 0.0f || (m_NormEastVector[0] - m_NormNorthVector[1]) != 0.0f)
						? Math.atan2(-m_NormEastVector[1] - m_NormNorthVector[0], m_NormEastVector[0] - m_NormNorthVector[1])
						: 0.0)) - m_azimuth_radians) / 2.0f;
				// Computed but not stored in m_orientation, so it is never reported.
				m_roll_radians = (float) Math.atan2(-m_NormGravityVector[0], m_NormGravityVector[1]);
				m_orientation[0] = m_azimuth_radians;
				m_orientation[1] = m_pitch_radians;
				m_orientation[2] = m_pitch_axis_radians;
				setRotHist();
            }
		}
	}

	private double getBearing(final double mBearing) {
		if (mGeomagneticField == null)
			return mBearing;

		return mBearing + mGeomagneticField.getDeclination();
	}

	public int getLastAccuracySensorStatus() {
        return lastAccuracySensorStatus;
	}

	private void setRotHist() {
		// Cloned so that later writes to m_orientation do not change stored entries.
		float[] temp = m_orientation.clone();
		// A full list loses the entry at the index before the new one is inserted there: with size
		// 20 and index 5, entry 5 is replaced and the index becomes 6.
		if (mRotHist.size() == mHistoryMaxLength) {
			synchronized (mRotHist) {
				mRotHist.remove(mRotHistIndex);
			}
		}
		synchronized (mRotHist) {
			mRotHist.add(mRotHistIndex++, temp);
		}
		mRotHistIndex %= mHistoryMaxLength;
	}

	private float[] average(final List<float[]> angles) {
		float avgAngle[] = new float[3];
		double sin = 0, cos = 0;

        synchronized (angles) {
			// An empty history has no average; run() then reports nothing.
			if (angles.isEmpty())
				return null;
			for (float[] angle : angles) {
				for (int i = 0; i < 3; i++) {
					avgAngle[i] += angle[i];
				}
				sin += Math.sin(angle[0]);
				cos += Math.cos(angle[0]);
			}
			for (int i = 0; i < 3; i++) {
				avgAngle[i] = avgAngle[i] / angles.size();
			}
		}
		// The azimuth is the direction of the mean of its unit vectors, so readings either side
		// of ±180° average near 180°, not near 0.
		avgAngle[0] = (float) Math.atan2(sin, cos);
		return avgAngle;
	}

	private void clearRotHist() {
		// Resetting the index makes the next entry start the ring at 0.
		mRotHist.clear();
		mRotHistIndex = 0;
	}

	// Low-Pass Filter: iLow keeps its state between calls, and the caller gets a copy of it.
	private float[] iLow = new float[3];

	private float[] lowPassFilter(SensorEvent event) {
		// Each call keeps 80% of the old state and adds 20% of the new value: from zero, a steady
		// 9.81 gives 1.962, then 3.5316, approaching 9.81.
		float fAlpha = 0.8f;

		iLow[0] = iLow[0] * fAlpha + (1 - fAlpha) * event.values[0];
		iLow[1] = iLow[1] * fAlpha + (1 - fAlpha) * event.values[1];
		iLow[2] = iLow[2] * fAlpha + (1 - fAlpha) * event.values[2];

		// These differences are written into the caller's array, which the caller then replaces
		// with the returned copy of iLow.
		m_NormGravityVector[0] = event.values[0] - iLow[0];
		m_NormGravityVector[1] = event.values[1] - iLow[1];
		m_NormGravityVector[2] = event.values[2] - iLow[2];
		return iLow.clone();
	}

	private class CalculateOrientationTask extends TimerTask {

		float[] averageRotHist = null;
		private CameraFragment mFragment;

		private CalculateOrientationTask(final CameraFragment fragment) {
            this.mFragment = fragment;
		}

		@Override
		public void run() {
			// Runs on the timer thread; average holds the list's lock while reading it.
			averageRotHist = average(mRotHist);
			if (averageRotHist == null)
				return;

			// Adding 360 before the modulo keeps the azimuth in 0 to 360 for inputs above -360: an
			// average of -90° gives -90 - 19.797588 + 360 = 250.202412; the pitch goes last with
			// its sign flipped.
			mFragment.updateSensorOrientationCoordinate(
				(float) (Math.toDegrees(averageRotHist[0]) - compassDeviation + 360) % 360,
				(float) Math.toDegrees(averageRotHist[2]),
				mGeomagneticField.getDeclination(), (float) Math.toDegrees(averageRotHist[1]) * -1);
		}
	}
}
