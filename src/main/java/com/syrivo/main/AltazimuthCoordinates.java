package com.syrivo.main;

/**
 * Horizontal coordinates of an object for the observer (altitude and azimuth in degrees), with the
 * precessed equatorial position they were computed from. It is built only through create.
 */
public class AltazimuthCoordinates {

    private float height;
    private float azimuth;
    private float ascensioneRettaPrecessata;
    private float declinazionePrecessata;

    public float getHeight()
    {
        return this.height;
    }

    public float getAzimuth()
    {
        return this.azimuth;
    }

    public float getAscensioneRettaPrecessata()
    {
        return this.ascensioneRettaPrecessata;
    }

    public float getDeclinazionePrecessata()
    {
        return this.declinazionePrecessata;
    }

    private AltazimuthCoordinates(float height, float azimuth, float ascensioneRettaPrecessata, float declinazionePrecessata)
    {
        this.height = height;
        this.azimuth = azimuth;
        this.ascensioneRettaPrecessata = ascensioneRettaPrecessata;
        this.declinazionePrecessata = declinazionePrecessata;
    }

    public static AltazimuthCoordinates create(float height, float azimuth, float ascensioneRettaPrecessata, float declinazionePrecessata)
    {
        return new AltazimuthCoordinates(height, azimuth, ascensioneRettaPrecessata, declinazionePrecessata);
    }
}
