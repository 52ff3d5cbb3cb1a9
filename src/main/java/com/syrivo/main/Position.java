package com.syrivo.main;

import android.location.Location;

/**
 * The observer's place on Earth, as the location fix gave it.
 */
public class Position {

    private Location location;

    public Position(Location location)
    {
        this.location = location;
    }

    public Location getLocation()
    {
        return this.location;
    }
}
