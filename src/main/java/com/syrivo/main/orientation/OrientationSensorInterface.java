/*
 * Declares one callback that receives an orientation as three boxed Double values.
 */
package com.syrivo.main.orientation;

public interface OrientationSensorInterface {
    void orientation(Double ara, Double dec, Double alt);
}
