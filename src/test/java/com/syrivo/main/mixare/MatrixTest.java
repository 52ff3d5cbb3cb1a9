/*
 * Checks Matrix arithmetic and MixUtils.getAngle. Matrices are read back only through
 * MixVector.prod with unit vectors, which fixes both the row-major order that Matrix.set takes and
 * prod multiplying on the right.
 */
package com.syrivo.main.mixare;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixTest {

    private static void assertVector(float x, float y, float z, MixVector v) {
        assertEquals(x, v.x, 1e-5);
        assertEquals(y, v.y, 1e-5);
        assertEquals(z, v.z, 1e-5);
    }

    /** Reads a matrix column by column through products with the unit vectors. */
    private static void assertMatrix(Matrix m, float... rows) {
        MixVector v = new MixVector();
        for (int column = 0; column < 3; column++) {
            // The unit vector for this column times m gives that column, which is found at indices
            // column, 3 + column and 6 + column of the row-major list.
            v.set(column == 0 ? 1 : 0, column == 1 ? 1 : 0, column == 2 ? 1 : 0);
            v.prod(m);
            assertVector(rows[column], rows[3 + column], rows[6 + column], v);
        }
    }

    @Test
    public void productMultipliesOnTheRightAndInvertUndoesIt() {
        Matrix a = new Matrix();
        a.set(1, 2, 3, 0, 1, 4, 5, 6, 0);
        Matrix b = new Matrix();
        b.set(0, 1, 0, 0, 0, 1, 1, 0, 0);

        Matrix ab = new Matrix();
        ab.set(a);
        ab.prod(b);
        // a × b moves a's columns: the third comes first.
        assertMatrix(ab, 3, 1, 2, 4, 0, 1, 0, 5, 6);

        // Inverts in place; a has determinant 1, so every entry of the inverse is an integer.
        a.invert();
        assertMatrix(a, -24, 18, 5, 20, -15, -4, -5, 4, 1);

        // Worked example: ab × b has rows (2,3,1), (1,4,0), (6,0,5). Transposing, doubling and
        // adding the result to itself multiplies each entry by 4.
        ab.prod(b);
        ab.transpose();
        ab.mult(2);
        ab.add(ab);
        assertMatrix(ab, 8, 4, 24, 12, 16, 0, 4, 0, 20);
    }

    @Test
    public void angleIsTheScreenBearingOfAPointAboutTheCentre() {
        // y grows downwards: up is -y.
        assertEquals(0, MixUtils.getAngle(3, -2, 3, -5), 1e-9);
        // A point 4 to the right of the centre reads 90, so angles grow clockwise from up.
        assertEquals(90, MixUtils.getAngle(3, -2, 7, -2), 1e-9);
        assertEquals(180, MixUtils.getAngle(3, -2, 3, 1), 1e-9);
        assertEquals(270, MixUtils.getAngle(3, -2, 1, -2), 1e-9);
        assertEquals(315, MixUtils.getAngle(3, -2, 1, -4), 1e-9);
    }
}
