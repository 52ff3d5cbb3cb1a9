package com.syrivo.main.fusion;

// tato trieda sluzi pre kompenzovanie sklonov z dosatcov od akcelerometra
public class TiltCompensationUtil {

    //funkcia spocita uhly v rotacnej matici od akcelerometra
    public static float[] getRotationFromAcceleration(float[] accel) {
        // Returns {rotation about x, rotation about y, 0} in radians, in the order compensateTilt
        // reads them.
        float[] ret = new float[3];
        float ax = accel[0];
        float ay = accel[1];
        float az = accel[2];
        // Atan2 keeps the quadrant and is still defined when az is 0. A device lying flat, reading
        // (0, 0, g), gives 0 for both angles.
        ret[0] = (float) Math.atan2(ay, az); // x calkulation
        ret[1] = (float) Math.atan2(-ax, az); // y calculation
        // Gravity alone cannot show rotation about the vertical axis, so this angle stays 0.
        ret[2] = 0.0F; // z calculation
        return ret;
    }

    // hlavnou metodou je tato metoda
    public static float[] compensateTilt(float[] v, float[] tiltRad) {
        //inicializacie
        float[] ret = new float[3];
        //inicializacie vstupnych premennych
        float vx = v[0];
        float vy = v[1];
        float vz = v[2];
        //inicializacie rotacie pre x z accelerometru
        float sinInclAcX = (float) Math.sin(tiltRad[0]);
        // Only tiltRad[0] (x) and tiltRad[1] (y) are read. tiltRad[2] is ignored.
        float cosInclAcX = (float) Math.cos(tiltRad[0]);
        //inicializacie rotacie pre y z accelerometru
        float sinInclAcY = (float) Math.sin(tiltRad[1]);
        float cosInclAcY = (float) Math.cos(tiltRad[1]);
        // x kalkulacia kompenzovania zo sklonu
        ret[0] = vx * cosInclAcY    // x rovnica
                + vy * sinInclAcX * sinInclAcY
                + vz * cosInclAcX * sinInclAcY;
        // y kalkulacia kompenzovania zo sklonu
        ret[1] = vy * cosInclAcX   // y rovnica
                - vz * sinInclAcX;
        // z kalkulacia kompenzovania zo sklonu
        ret[2] = (-vx * sinInclAcY  // z rovnica
                + vy * sinInclAcX * cosInclAcY)
                + vz * cosInclAcX * cosInclAcY;
        // navratova senzorna hodnota s kompenzovanym sklonom, aby bola korekcia aj v nestabilnej polohe
        return ret;
    }
}
