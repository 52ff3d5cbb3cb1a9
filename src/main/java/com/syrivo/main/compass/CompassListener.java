/*
 * Callback for compass orientation readings and sensor-accuracy changes.
 */
package com.syrivo.main.compass;

public interface CompassListener {

    public void onCompassChanged(float azimuth, float pitchAxis, float declination, float pitch);
    public void onCompassAccuracyChange(int accuracy);
}
