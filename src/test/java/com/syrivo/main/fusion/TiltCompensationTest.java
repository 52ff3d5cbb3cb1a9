package com.syrivo.main.fusion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TiltCompensationTest {

    /**
     * A device heading 60.5° east of magnetic north in a field of 20 µT to the north and 40 µT
     * down, first with its top raised by 30°, then rolled 30° about its y axis. In the device's
     * heading frame (x to its right, y ahead, z up) the field is (-20 sin 60.5°, 20 cos 60.5°, -40).
     */
    @Test
    public void compensatedFieldGivesTheHeadingOfTheYAxis() {
        double heading = Math.toRadians(60.5), tilt = Math.toRadians(30);
        float x = (float) (-20 * Math.sin(heading)), y = (float) (20 * Math.cos(heading)), z = -40;
        float c = (float) Math.cos(tilt), s = (float) Math.sin(tilt);

        // Pitched: the device's y axis is (0, c, s) and its z axis (0, -s, c); gravity reads up.
        float[] pitched = TiltCompensationUtil.compensateTilt(new float[]{x, y * c + z * s, -y * s + z * c},
                TiltCompensationUtil.getRotationFromAcceleration(new float[]{0, 9.81f * s, 9.81f * c}));
        // Rolled: the device's x axis is (c, 0, -s) and its z axis (s, 0, c).
        float[] rolled = TiltCompensationUtil.compensateTilt(new float[]{x * c - z * s, y, x * s + z * c},
                TiltCompensationUtil.getRotationFromAcceleration(new float[]{-9.81f * s, 0, 9.81f * c}));

        for (float[] field : new float[][]{pitched, rolled}) {
            assertEquals(x, field[0], 1e-4);
            assertEquals(y, field[1], 1e-4);
            assertEquals(z, field[2], 1e-4);
            // Whole degrees, truncated.
            assertEquals(60f, AzimuthUtil.getAzimuth(field), 0f);
        }
    }
}
