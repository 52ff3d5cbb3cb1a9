package com.syrivo.main;

import java.io.Serializable;

/**
 * The observer. There is one observer at a time, so its position is static: Calculator reads it
 * through getPosition without an instance.
 */
public class Observator implements Serializable {

    private static Position position;

    public Observator(Position position)
    {
        Observator.position = position;
    }

    public static Position getPosition()
    {
        return position;
    }
}
