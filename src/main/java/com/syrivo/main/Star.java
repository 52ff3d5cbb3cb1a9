/*
 * Holds one star's catalogue values together with values computed for the current observer:
 * precessed coordinates, altitude, azimuth and a plane position x, y. Objects are built only
 * through the static create factory, which hands every argument unchanged to the private
 * constructor. The precessed coordinates, latinName, x and y have getters but no setters, so they
 * keep their creation values, while the other fields can be changed afterwards.
 */
package com.syrivo.main;

public class Star {
    
    private String name;
    private String latinName;
    private String type;
    private float magnitude;
    private float coascension;
    private float declination;
    private float ascensioneRettaPrecessata;
    private float declinazionePrecessata;
    private String color;
    private float altezza;
    private float azimuth;
    /**
     * StarAdapter fills x and y from Calculator's polar-to-cartesian conversion of altitude and
     * azimuth, so a later setAltezza or setAzimuth call leaves x and y unchanged.
     */
    private float x;
    private float y;
    
    public float getX()
    {
        return this.x;
    }
    
    public float getY()
    {
        return this.y;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public void setName(String name)
    {
        this.name= name;
    }

    public String getLatinName()
    {
        return this.latinName;
    }
    
    public String getType()
    {
        return this.type;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }

    public float getMagnitude()
    {
        return this.magnitude;
    }
    
    public void setMagnitude(float magnitude)
    {
        this.magnitude = magnitude;
    }

    public float getCoascension()
    {
        return this.coascension;
    }
    
    public void setCoascension(float coascension)
    {
        this.coascension = coascension;
    }
    
    public float getDeclination()
    {
        return this.declination;
    }
    
    public void setDeclination(float declination)
    {
        this.declination = declination;
    }

    public String getColor()
    {
        return this.color;
    }
    
    public void setColor(String color)
    {
        this.color = color;
    }
    
    public float getAscensioneRettaPrecessata()
    {
        return this.ascensioneRettaPrecessata;
    }
    
    public float getDeclinazionePrecessata()
    {
        return this.declinazionePrecessata;
    }

    public float getAltezza()
    {
        return this.altezza;
    }
    
    public void setAltezza(float altezza)
    {
        this.altezza = altezza;
    }

    public float getAzimuth()
    {
        return this.azimuth;
    }
    
    public void setAzimuth(float azimuth)
    {
        this.azimuth = azimuth;
    }
    
    /**
     * Private, so outside code must go through create; the argument order here matches create
     * exactly.
     */
    private Star(String name, String latinName, String type, float magnitude, float coascension, float declination, float ascensioneRettaPrecessata, float declinazionePrecessata, String color, float altezza, float azimuth, float x, float y)
    {
        this.name = name;
        this.latinName = latinName;
        this.type = type;
        this.magnitude = magnitude;
        this.coascension = coascension;
        this.declination = declination;
        this.ascensioneRettaPrecessata = ascensioneRettaPrecessata;
        this.declinazionePrecessata = declinazionePrecessata;
        this.color = color;
        this.altezza = altezza;
        this.azimuth = azimuth;
        this.x = x;
        this.y = y;
    }
    
    /**
     * Treats coascension and declination as flat plane coordinates and returns the straight-line
     * distance between two stars; for (10, 20) and (13, 24) the differences 3 and 4 give 5. A null
     * star throws NullPointerException.
     */
    public float distance(Star star)
    {
        float dist1=this.coascension - star.coascension;
        float dist2=this.declination - star.declination;
        float distance=(float)Math.sqrt(dist1*dist1+dist2*dist2);
        return distance;
    }
    
    /**
     * Static factory and the only way to build a Star from outside; it checks nothing, so nulls
     * and any float values pass straight through.
     */
    public static Star create(String name, String latinName, String type, float magnitude, float coascension, float declination, float ascensioneRettaPrecessata, float declinazionePrecessata, String color, float altezza, float azimuth, float x, float y)
    {
        return new Star(name, latinName, type, magnitude, coascension, declination, ascensioneRettaPrecessata,declinazionePrecessata, color, altezza, azimuth, x, y);
    }
}
