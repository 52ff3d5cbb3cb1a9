package com.syrivo.main;

import java.util.Calendar;

/**
 * One observation: the observer and the time of the observation. Calculator and StarLoader read
 * the time statically, so it is the time of the latest observation.
 */
public class Observation {

    private static Calendar observationTime;
    private Observator observator;

    public Observation(Observator observator, Calendar observationTime)
    {
        this.observator = observator;
        Observation.observationTime = observationTime;
    }

    public Observator getObservator()
    {
        return this.observator;
    }

    public static Calendar getObservationTime()
    {
        return observationTime;
    }

    /**
     * Julian day (UT) of the observation time.
     */
    private static double getJulianDay()
    {
        return observationTime.getTimeInMillis() / 86400000.0 + 2440587.5;
    }

    public static float getGiulianIstantDate()
    {
        return (float) getJulianDay();
    }

    /**
     * Greenwich mean sidereal time of the observation time in degrees, in [0, 360).
     */
    public static float getTS()
    {
        double d = getJulianDay() - 2451545.0;
        double t = d / 36525.0;
        double ts = (280.46061837 + 360.98564736629 * d + 0.000387933 * t * t - t * t * t / 38710000.0) % 360.0;
        return (float) (ts < 0 ? ts + 360.0 : ts);
    }
}
