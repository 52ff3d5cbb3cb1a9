package com.syrivo.main.fusion;

// tato trieda je urcena na vypocet smeru v smere osi y telefonu
public class AzimuthUtil {
    public static float getAzimuth(float[] v) {
        // The field points north, so north lies at atan2(x, y) clockwise from the y axis and the
        // y axis at atan2(-x, y) clockwise from north. Casts to int before adding 360, so only
        // whole degrees come out. Atan2 gives -180..180 and the shift moves it to 0..360. For
        // example, -135 becomes 225.
        return ((int) Math.toDegrees(Math.atan2(-v[0], v[1])) + 360.0F) % 360.0F;
    }
}
