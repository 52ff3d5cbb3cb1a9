package com.syrivo.main.mixare;

public class MixUtils {

    /**
     * Angle in degrees of the point about the centre, counted from the x axis towards the y axis,
     * in (-180, 180]: positive above the centre, negative below it.
     */
    public static double getAngle(float centerX, float centerY, float pointX, float pointY) {
        return Math.toDegrees(Math.atan2(pointY - centerY, pointX - centerX));
    }
}
