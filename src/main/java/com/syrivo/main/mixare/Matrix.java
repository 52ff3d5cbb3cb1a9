package com.syrivo.main.mixare;

/**
 * A 3x3 matrix of floats, stored row by row: a1 a2 a3 / a4 a5 a6 / a7 a8 a9. A new matrix is all
 * zeros. Every operation changes this matrix in place.
 */
public class Matrix {

    float a1, a2, a3, a4, a5, a6, a7, a8, a9;

    public void set(float a1, float a2, float a3, float a4, float a5, float a6, float a7, float a8, float a9) {
        this.a1 = a1;
        this.a2 = a2;
        this.a3 = a3;
        this.a4 = a4;
        this.a5 = a5;
        this.a6 = a6;
        this.a7 = a7;
        this.a8 = a8;
        this.a9 = a9;
    }

    public void set(Matrix m) {
        set(m.a1, m.a2, m.a3, m.a4, m.a5, m.a6, m.a7, m.a8, m.a9);
    }

    public void toIdentity() {
        set(1, 0, 0, 0, 1, 0, 0, 0, 1);
    }

    /**
     * this = this × n.
     */
    public void prod(Matrix n) {
        set(a1 * n.a1 + a2 * n.a4 + a3 * n.a7, a1 * n.a2 + a2 * n.a5 + a3 * n.a8, a1 * n.a3 + a2 * n.a6 + a3 * n.a9,
                a4 * n.a1 + a5 * n.a4 + a6 * n.a7, a4 * n.a2 + a5 * n.a5 + a6 * n.a8, a4 * n.a3 + a5 * n.a6 + a6 * n.a9,
                a7 * n.a1 + a8 * n.a4 + a9 * n.a7, a7 * n.a2 + a8 * n.a5 + a9 * n.a8, a7 * n.a3 + a8 * n.a6 + a9 * n.a9);
    }

    /**
     * Replaces this matrix with its inverse, the adjugate divided by the determinant. A singular
     * matrix gives Infinity or NaN.
     */
    public void invert() {
        float det = a1 * (a5 * a9 - a6 * a8) - a2 * (a4 * a9 - a6 * a7) + a3 * (a4 * a8 - a5 * a7);
        set((a5 * a9 - a6 * a8) / det, (a3 * a8 - a2 * a9) / det, (a2 * a6 - a3 * a5) / det,
                (a6 * a7 - a4 * a9) / det, (a1 * a9 - a3 * a7) / det, (a3 * a4 - a1 * a6) / det,
                (a4 * a8 - a5 * a7) / det, (a2 * a7 - a1 * a8) / det, (a1 * a5 - a2 * a4) / det);
    }

    public void add(Matrix n) {
        set(a1 + n.a1, a2 + n.a2, a3 + n.a3, a4 + n.a4, a5 + n.a5, a6 + n.a6, a7 + n.a7, a8 + n.a8, a9 + n.a9);
    }

    public void mult(float c) {
        set(a1 * c, a2 * c, a3 * c, a4 * c, a5 * c, a6 * c, a7 * c, a8 * c, a9 * c);
    }

    public void transpose() {
        set(a1, a4, a7, a2, a5, a8, a3, a6, a9);
    }
}
