package com.syrivo.main.compass;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.syrivo.main.Calculator;
import com.syrivo.main.CameraFragment;
import com.syrivo.main.Observator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fuses accelerometer and magnetometer readings into an orientation and keeps the last 20 results.
 * After a two second delay, once a second, a Timer thread reports their average to the fragment.
 * REGISTER_LISTENER and UNREGISTER_LISTENER messages drive listener registration.
 */
public class CompassCalibrate extends Handler {
    private final GeomagneticField mGeomagneticField;
    private WeakReference<CameraFragment> mFragmentRef;
    private int lastAccuracySensorStatus;
    private SensorManager mSensorManager;
    private Timer orientationTimer;
    private float[] m_NormMagFieldValues;
    private float[] m_NormEastVector = new float[3];
    private float[] m_NormNorthVector = new float[3];
    private float[] m_NormGravityVector;
    private float m_Norm_Gravity, m_Norm_MagField;
    private float m_azimuth_radians;
    private float m_pitch_axis_radians;
    private float m_pitch_radians;
    private float m_roll_radians;
    private boolean m_OrientationOK = false;
    private float[] m_orientation = new float[3];
    /**
     * Synchronized because setRotHist writes it on the sensor callback thread while
     * CalculateOrientationTask reads it on the Timer thread.
     */
    private List<float[]> mRotHist = Collections.synchronizedList(new ArrayList<float[]>());
    private int mRotHistIndex;
    private int mHistoryMaxLength = 20;

    public static final int REGISTER_LISTENER = 0;
    public static final int UNREGISTER_LISTENER = 1;
    
    private static final float compassDeviation = 19.797588f;
    
    private static final int TIME_CONSTANT = 1000;
    /**
     * A sampling period of 0 µs asks for the fastest rate the sensor supports.
     */
    private static final int SENSOR_DELAY_MICROS = SensorManager.SENSOR_DELAY_FASTEST;
    private static final float ONE_FIFTY_FIVE_DEGREE_IN_RADIAN = (float) (155 * (Math.PI / 180));
    private static final float TWENTY_FIVE_DEGREE_IN_RADIAN = (float) (25 * (Math.PI / 180));

    private SensorEventListener mSensorEventListener;

    public CompassCalibrate(CameraFragment fragment) {
        this.mFragmentRef = new WeakReference<CameraFragment>(fragment);
        this.mSensorManager = (SensorManager) fragment.getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorEventListener = new SensorEventListener() {
            // lastAccuracySensorStatus starts at 0, the value of SENSOR_STATUS_UNRELIABLE. Events
            // are therefore dropped until onAccuracyChanged reports another accuracy.
            @Override
            public void onSensorChanged(SensorEvent event) {

                //Skip the calculation while the sensor accuracy is unreliable
                if (lastAccuracySensorStatus == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                    return;
                }
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        // Only its length is used; copyOf then replaces the array and keeps the
                        // first three values.
                        if (m_NormMagFieldValues == null) {
                            m_NormMagFieldValues = new float[3];
                        }

			            /*
			             * Les valeurs du champ magnétique terrestre sont copiées dans le tableau m_NormMagFieldValues.
			             */
                        m_NormMagFieldValues = Arrays.copyOf(event.values, m_NormMagFieldValues.length);

			            /*
			             * La norme de m_NormMagFieldValues est calculée. Elle nous sera utile pour renormaliser
			             * les valeurs m_NormMagFieldValues.
			             */
                        m_Norm_MagField = (float) Math.sqrt(m_NormMagFieldValues[0] * m_NormMagFieldValues[0] +
                                m_NormMagFieldValues[1] * m_NormMagFieldValues[1] +
                                m_NormMagFieldValues[2] * m_NormMagFieldValues[2]);


                        // Scales the field to unit length. An all-zero reading divides by zero and
                        // gives NaN.
                        for (int magIdx = 0; magIdx < m_NormMagFieldValues.length; magIdx++) {
                            m_NormMagFieldValues[magIdx] /= m_Norm_MagField;
                        }
                        break;


                    case Sensor.TYPE_ACCELEROMETER:
                        
			            /*
			             * The accelerometer values are passed through lowPassFilter before
			             * being normalised into m_NormGravityVector.
			             */

                        if (m_NormGravityVector == null) {
                            // The array must exist before lowPassFilter runs, because
                            // lowPassFilter writes into it before its returned array replaces it.
                            m_NormGravityVector = new float[3];
                        }
                        
                        
                        /*
			             * On conserve le vecteur accélération du champ de pesanteur terrestre dans le tableau m_NormGravityVector
			             */
                        m_NormGravityVector = lowPassFilter(event);

			            /*
			             * La norme de du vecteur d'accélération est calculée. Elle nous sera utile pour renormaliser
			             * m_NormGravityVector.
			             */
                        m_Norm_Gravity = (float) Math.sqrt(m_NormGravityVector[0] * m_NormGravityVector[0]
                                + m_NormGravityVector[1] * m_NormGravityVector[1]
                                + m_NormGravityVector[2] * m_NormGravityVector[2]);


                        // Unit length keeps the value later passed to Math.acos within [-1, 1].
                        for (int accIdx = 0; accIdx < m_NormGravityVector.length; accIdx++) {
                            m_NormGravityVector[accIdx] /= m_Norm_Gravity;
                        }
                }
                
                calculateAccMagOrientation();

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                if (lastAccuracySensorStatus != accuracy) {
                    // The constructor's fragment is used here, not the weak-reference field. The
                    // same holds for the timer task below.
                    fragment.updateStatusAccuracy(accuracy);
                    lastAccuracySensorStatus = accuracy;
                }
            }
        };
        // Requires CameraFragment.mObservation to have an observator with a location. The location
        // time is in milliseconds, as GeomagneticField expects.
        Observator observator = CameraFragment.mObservation.getObservator();
        final float  mGeomagneticFieldLatitude = (float) observator.getPosition().getLocation().getLatitude();
        final float mGeomagneticFieldLongitude = (float) observator.getPosition().getLocation().getLongitude();
        final float mGeomagneticAltitude = (float) observator.getPosition().getLocation().getAltitude();
        final long mGeomagneticFieldTime = observator.getPosition().getLocation().getTime();
        mGeomagneticField = new GeomagneticField(mGeomagneticFieldLatitude, mGeomagneticFieldLongitude, mGeomagneticAltitude, mGeomagneticFieldTime);
        orientationTimer = new Timer();
        // The timer starts here, before any listener is registered, so early runs find an empty
        // history and report nothing.
        orientationTimer.scheduleAtFixedRate(new CalculateOrientationTask(fragment), 2000, TIME_CONSTANT);
    }
    
    private void stopTimer() {
        orientationTimer.cancel();
        orientationTimer = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // UNREGISTER_LISTENER sets mFragmentRef to null, so later messages are ignored and
        // stopTimer never runs twice. The object cannot be registered again.
        if (mFragmentRef == null) {
            return;
        }

        switch (msg.what) {
            case REGISTER_LISTENER:
                Sensor sensor = mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor != null) {
                    mSensorManager.registerListener(mSensorEventListener,
                            sensor, SENSOR_DELAY_MICROS);
                }

                sensor = mSensorManager
                        .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                if (sensor != null) {
                    mSensorManager.registerListener(mSensorEventListener,
                            sensor, SENSOR_DELAY_MICROS);
                }
                break;

            case UNREGISTER_LISTENER:
                stopTimer();
                mFragmentRef = null;
                mSensorManager.unregisterListener(mSensorEventListener);
                break;

            default:
                break;
        }
    }
    
    
    private void calculateAccMagOrientation() {
        if (mFragmentRef.get().getActivity() == null) {
            return;
        }
        
        if (Calculator.hasNonZeroValue(m_NormGravityVector) && Calculator.hasNonZeroValue(m_NormMagFieldValues)) {
		    /*
		     * Ici si l'inclinaison du terminal est supérieure à 155 ou inférieure à 25 degré alors on réinitialise l'historique
		     */
            final float inclineGravity = (float) Math.acos(m_NormGravityVector[2]);
            // Angle between the device z axis and gravity. For example, z = 0.95 gives about 0.318
            // rad (18°), below 25°, so the history is cleared and nothing is added.
            if (inclineGravity < TWENTY_FIVE_DEGREE_IN_RADIAN || inclineGravity > ONE_FIFTY_FIVE_DEGREE_IN_RADIAN) {
                clearRotHist();
                return;
            }

		    /*
		     * Ici est calculé le vecteur est du plan horizontal. Si le telephone n'est pas en chute libre ou droit,
		     * le produit vectoriel entre le vecteur normé de l'accéléromètre et le vecteur normé du champ magnétique terrestre. Le calcul normalisation
		     * consiste a diviser les coordonnées du vecteur m_NormEastVector par sa norme : (E[0], E[1],E[2])/ sqrt(E[0]E[0] + E[1]E[1] + E[2]E[2]) afin de s'assurer que m_NormEastVector
		     * est bien un vecteur normé.
		     * Pour information: Produit vectoriel entre vecteur a(a1,a2,a3) × vecteur b(b1,b2,b3) = (a2b3 - a3b2, a3b1 - a1b3, a1b2 - a2b1)
		     */


            float east_x = m_NormMagFieldValues[1] * m_NormGravityVector[2] - m_NormMagFieldValues[2] * m_NormGravityVector[1];
            float east_y = m_NormMagFieldValues[2] * m_NormGravityVector[0] - m_NormMagFieldValues[0] * m_NormGravityVector[2];
            float east_z = m_NormMagFieldValues[0] * m_NormGravityVector[1] - m_NormMagFieldValues[1] * m_NormGravityVector[0];

            float norm_East = (float) Math.sqrt(east_x * east_x + east_y * east_y + east_z * east_z);
            // m_Norm_Gravity and m_Norm_MagField are magnitudes before normalisation. A 9.81
            // reading filtered to 1.962 with a 50 µT field rejects east below about 0.00102.
            // Rejected samples add nothing to the history.
            if (m_Norm_Gravity * m_Norm_MagField * norm_East < 0.1f) {
                m_OrientationOK = false;
            } else {
                m_NormEastVector[0] = east_x / norm_East; //x
                m_NormEastVector[1] = east_y / norm_East; //y
                m_NormEastVector[2] = east_z / norm_East; //z
                float dotprod = (m_NormGravityVector[0] * m_NormMagFieldValues[0]
                        + m_NormGravityVector[1] * m_NormMagFieldValues[1]
                        + m_NormGravityVector[2] * m_NormMagFieldValues[2]);
                // North is the field minus its component along gravity, i.e. its horizontal part,
                // then scaled to unit length.
                float north_x = m_NormMagFieldValues[0] - m_NormGravityVector[0] * dotprod;
                float north_y = m_NormMagFieldValues[1] - m_NormGravityVector[1] * dotprod;
                float north_z = m_NormMagFieldValues[2] - m_NormGravityVector[2] * dotprod;
                float norm_North = (float) Math.sqrt(north_x * north_x + north_y * north_y + north_z * north_z);
                m_NormNorthVector[0] = north_x / norm_North;
                m_NormNorthVector[1] = north_y / norm_North;
                m_NormNorthVector[2] = north_z / norm_North;

                m_OrientationOK = true;
            }

            if (m_OrientationOK) {
                /*
                 * Ici les différents angles sont calculés par les formules suivantes; un arc tangente dont les deux arguments sont nuls donne 0 :
                 * l'azimut (en Rad) = atan2( E[1] - N[0], E[0] + N[1])
                 * l'angle de tangage (en Rad) = asin(m_NormGravityVector[2])
                 * l'axe de tangage (en Rad) = (atan2( -E[1] - N[0], E[0] - N[1]) - azimut) / 2
                 * l'angle de roulage (en Rad) = atan2( -A[0], A[1])
                 */
                if ((m_NormEastVector[1] - m_NormNorthVector[0]) != 0 || (m_NormEastVector[0] + m_NormNorthVector[1]) != 0) {
                    m_azimuth_radians = (float) Math.atan2(m_NormEastVector[1] - m_NormNorthVector[0], m_NormEastVector[0] + m_NormNorthVector[1]);
                } else {
                    m_azimuth_radians = 0;
                }
                m_pitch_radians = (float) Math.asin(m_NormGravityVector[2]);
                if ((-m_NormEastVector[1] - m_NormNorthVector[0]) != 0 || (m_NormEastVector[0] - m_NormNorthVector[1]) != 0) {
                    m_pitch_axis_radians = ((float) Math.atan2(-m_NormEastVector[1] - m_NormNorthVector[0], m_NormEastVector[0] - m_NormNorthVector[1]) - m_azimuth_radians) / 2;
                } else {
                    m_pitch_axis_radians = (0 - m_azimuth_radians) / 2;
                }
                m_roll_radians = (float) Math.atan2(-m_NormGravityVector[0], m_NormGravityVector[1]);
                // CalculateOrientationTask reads the slots in this order: azimuth, pitch, pitch
                // axis. Roll is not stored.
                m_orientation[0] = m_azimuth_radians;
                m_orientation[1] = m_pitch_radians;
                m_orientation[2] = m_pitch_axis_radians;
                setRotHist();
            }
        }
    }

    private double getBearing(double mAzimuth) {
        if (mGeomagneticField == null) {
            return mAzimuth;
        } else {
            return mAzimuth + mGeomagneticField.getDeclination();
        }
    }


    public int getLastAccuracySensorStatus() {
        return lastAccuracySensorStatus;
    }

    /**
     * Ring buffer of at most mHistoryMaxLength entries. Once it is full, the entry at
     * mRotHistIndex is replaced; for example, index 5 removes slot 5 and inserts there. The clone
     * is needed because m_orientation is reused for every sample.
     */
    private void setRotHist() {
        float[] newVal = m_orientation.clone();
        if (mRotHist.size() == mHistoryMaxLength) {
            synchronized (mRotHist) {
                mRotHist.remove(mRotHistIndex);
            }
        }
        synchronized (mRotHist) {
            mRotHist.add(mRotHistIndex++, newVal);
        }
        mRotHistIndex = mRotHistIndex % mHistoryMaxLength;
    }

    /**
     * Component-wise mean of the first three values of each entry, the azimuth in slot 0 taken as
     * the direction of the mean of its unit vectors so that it does not wrap. The list is held
     * locked throughout; an empty list gives null.
     */
    private float[] average(List<float[]> values) {
        float[] reVal = new float[3];
        double sin = 0, cos = 0;
        
        synchronized (values) {
            if (values.isEmpty()) return null;
            for (float[] fa : values) {
                for (int a = 0; a < 3; a++) reVal[a] += fa[a];
                sin += Math.sin(fa[0]);
                cos += Math.cos(fa[0]);
            }
            for (int a = 0; a < 3; a++) {
                reVal[a] = reVal[a] / values.size();
            }
        }
        reVal[0] = (float) Math.atan2(sin, cos);
        return reVal;
    }

    private void clearRotHist() {
        mRotHist.clear();
        mRotHistIndex = 0;
    }
    
    private class CalculateOrientationTask extends TimerTask {
        
        private CameraFragment mFragment;
        float[] averageRotHist;
        
        /**
        * Construct object.
        *
        * @param cameraFragment fragment receiving the orientation updates
        */
        private CalculateOrientationTask(CameraFragment cameraFragment) {
            mFragment = cameraFragment;
        }

        /**
        * Run task.
        *
        * Averages the orientation history and reports it to the fragment.
        */
        @Override
        public void run() {
            averageRotHist = average(mRotHist);
            // Nothing is reported while the history is empty.
            if (averageRotHist == null) return;
            // Adding 360 before % keeps the result in [0, 360) over atan2's range. For example,
            // -90° gives (-90 - 19.797588 + 360) % 360 = 250.202412.
            float showAzimuth = (float) (Math.toDegrees(averageRotHist[0]) - compassDeviation + 360) % 360;
            float showPitchAxis = (float) Math.toDegrees(averageRotHist[2]);
            // Declination is reported separately and is not added to showAzimuth.
            float showDeclination = (float) mGeomagneticField.getDeclination(); 
            float showPitch = -1 * (float) Math.toDegrees(averageRotHist[1]);
            mFragment.updateSensorOrientationCoordinate(showAzimuth, showPitchAxis, showDeclination, showPitch);
        }
    }
    
    /**
     * m_LowPassGravityVector keeps the filter's state between calls and starts as zeros, so the
     * first result is 0.2 × the reading; (0, 0, 9.81) returns (0, 0, 1.962). The high-pass rest
     * goes into m_NormGravityVector, which the caller then replaces with a copy of the state.
     */
    private float[] m_LowPassGravityVector= {0.0f,0.0f ,0.0f};

    private float[] lowPassFilter(final SensorEvent event) {
        final float alpha = 0.80f;

        m_LowPassGravityVector[0] = alpha * m_LowPassGravityVector[0] + (1 - alpha) * event.values[0];
        m_LowPassGravityVector[1] = alpha * m_LowPassGravityVector[1] + (1 - alpha) * event.values[1];
        m_LowPassGravityVector[2] = alpha * m_LowPassGravityVector[2] + (1 - alpha) * event.values[2];

        m_NormGravityVector[0] = event.values[0] - m_LowPassGravityVector[0];
        m_NormGravityVector[1] = event.values[1] - m_LowPassGravityVector[1];
        m_NormGravityVector[2] = event.values[2] - m_LowPassGravityVector[2];
        return m_LowPassGravityVector.clone();
    }


}
