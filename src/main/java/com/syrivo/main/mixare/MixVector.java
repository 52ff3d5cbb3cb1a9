package com.syrivo.main.mixare;

/**
 * A 3-vector of floats.
 */
public class MixVector {

    public float x, y, z;

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * this = m × this, with this as a column vector.
     */
    public void prod(Matrix m) {
        set(m.a1 * x + m.a2 * y + m.a3 * z, m.a4 * x + m.a5 * y + m.a6 * z, m.a7 * x + m.a8 * y + m.a9 * z);
    }
}
