package com.syrivo.main.mixare;

public class MixUtils {

    /**
     * Bearing in degrees of the point from the centre, as on a screen whose y grows downwards:
     * 0 straight up (-y), 90 to the right (+x), clockwise, in [0, 360).
     */
    public static double getAngle(float centerX, float centerY, float pointX, float pointY) {
        double angle = Math.toDegrees(Math.atan2(pointX - centerX, centerY - pointY));
        return angle < 0 ? angle + 360 : angle;
    }
}
