/*
 * Astronomical calculations for an observing application: turning a catalog object's right
 * ascension (in hours) and declination into altitude and azimuth for the current observer, and
 * computing a planet's apparent equatorial coordinates, ecliptic longitude and magnitude from a
 * day number, plus formatting and geometry helpers. The planet path runs pos_pianeti → t_luce for
 * the light-time delay → orb_plan for mean elements and pos_pianeticr for perturbation corrections
 * → eq_keplero for Kepler's equation → pos_sole for the Sun → trasf_ecli_equa and elong. Every
 * member is static. The only outside state read is the observation time and the value of
 * Observation.getTS() from Observation, and the location from Observator, so those must be set
 * before getAngoloOrario or getAltazimuthCoordinates runs. Most angles are degrees, right
 * ascension travels in hours (×15 or /15 at the boundaries), and eq_keplero and the polar helpers
 * work in radians.
 */
package com.syrivo.main;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Classe responsabile dei calcoli delle formule utilizzate nell'applicativo.
 */
public class Calculator {

     /**
      * Indica la dimensione del cerchio che rappresenta l'oculare.
      */
     protected static int VIEW_FINDER_SIZE = 20*3 + 3;
     /**
      * Static mutable field, starting at 0. getRealHorizontalOVF does not read it, because that
      * method's parameter of the same name shadows it; the same holds for verticalFOV below.
      */
     protected static float horizontalFOV = 0;
     protected static float verticalFOV = 0;

     /**
      * Permette di ottenere l'angolo orario di un determinato elemento.
      * @return l'angolo orario dell'elemento.
      */
     public static float getAngoloOrario(float ascensioneRetta, Position position) {
          // The right ascension is given in hours and multiplied by 15 to become degrees. The
          // value of Observation.getTS() and the observer's longitude are added as they are.
          // Example: RA 2 h, getTS() 100, longitude 10 gives 360 − 30 + 100 + 10 = 440, which the
          // next step folds to 80.
          float ao = (360 -(ascensioneRetta*15) + Observation.getTS() + ((float) position.getLocation().getLongitude()));

          // The sum lies between -180 and 900 degrees: the hour angle is brought into [0, 360).
          ao = (ao % 360 + 360) % 360;

          // The result is always in [0, 360), and getAltazimuthCoordinates depends on that when it
          // tests for p < 180.
          return ao;
     }

     /**
      * Permette di ottenere l'ascensione retta precessata degli anni trascorsi
      * dal 2000.
      * @return l'ascensione retta precessata.
      */
     private static float getAscensioneRettaPrecessata(float ar, double decl) {
          int anni = Observation.getObservationTime().get(Calendar.YEAR) -2000;

          // ar is float and goes through the float overload of degreesToRadians, while decl is
          // double and goes through the double one. Worked value: ar = 0 makes the sine 0, so i =
          // 3.08 whatever the declination is.
          float i = (float) (Math.sin(degreesToRadians(ar)) * 1.34f * Math.tan(degreesToRadians(decl)) + 3.08f);
          // The yearly rate i is multiplied by the number of years and divided by 3600 before
          // being subtracted. Example: 2010 and ar = 0 give 10 × 3.08 / 3600 ≈ 0.00856 subtracted
          // from ar.
          float ar_precessata = ar - (Math.abs(anni)*i)/3600f;

          return ar_precessata;
     }

     /**
      * Permette di ottenere la declinazione precessata degli anni trascorsi
      * dal 2000.
      * @return la declinazione precessata.
      */
     public static float getDeclinazionePrecessata(float ar, float decl) {
          // The same year count as the right-ascension correction, again taken as an absolute
          // value, so the shift grows with the distance from 2000 in either direction.
          int anni = Observation.getObservationTime().get(Calendar.YEAR) -2000;

          // The yearly rate depends only on ar through a cosine. Example: ar = 0 gives 20.05, and
          // in 2010 the declination drops by 10 × 20.05 / 3600 ≈ 0.0557. Precession is computed
          // from the unprecessed input ar, not from the value getAscensioneRettaPrecessata
          // returns.
          float i = (float) (Math.cos(degreesToRadians(ar))*20.05f);
          float decl_precessata = decl - (Math.abs(anni)*i)/3600f;

          return decl_precessata;
     }

     /**
      * Formula per la determinare le coordinate equatoriali del pianeta presso
      * l'osservatore, in riferimento ai giorni giuliani. Permette di ottenere
      * inoltre la magnitudine (luminosità apparente) del pianeta.
      * @param day rappresenta l'indice dei giorni giuliani.
      * @param numeric_planet rappresenta l'indice del pianeta.
      * @return un vettore contenente in posizione 0 l'ascensione retta, 1 la declinazione,
      * in posizione 2 la posizione in longitudine del pianeta rispetto al cielo, in posizione 3
      * la magnitudine del pianeta e in posizione 4 una stringa vuota.
      */
     public static String[] pos_pianeti(float day, int numeric_planet) {

          // Light time comes first: orbital elements and corrections are evaluated at day −
          // T_luce, so the planet is placed where it was when its light left it. numeric_planet
          // must be 0 to 7, because the tables in t_luce have eight entries and any other index
          // throws ArrayIndexOutOfBoundsException.
          float T_luce = t_luce(day, numeric_planet);

          float D_luce = day - T_luce;

          // orb_plan returns, in order: period, mean longitude, mean anomaly, longitude of
          // perihelion, eccentricity, semi-major axis, inclination, longitude of the node,
          // diameter, luminosity coefficient. The indices 1, 2, 4, 5, 6, 7 and 9 used below refer
          // to that order.
          float[] orbitale = orb_plan(D_luce, numeric_planet);

          // pos_pianeticr returns: [0] mean-longitude, [1] radius, [2] longitude, [3]
          // semi-major-axis, [4] eccentricity, [5] anomaly and [6] latitude corrections. Each
          // element in the next four lines is its orbit_plan value plus the matching correction.
          float[] corr_plan = pos_pianeticr(D_luce, numeric_planet);

          float L_ecli = orbitale[1] + corr_plan[0];

          float M = orbitale[2] + corr_plan[5];

          float A = orbitale[5] + corr_plan[3];

          float ecc = orbitale[4]+corr_plan[4];

          // The mean anomaly is folded into [0, 360] before Kepler's equation. orb_plan only
          // shifts it by a single ±360, so it can still lie far outside that range here.
          float M_360 = gradi_360(M);

          // eq_keplero takes the anomaly in degrees and returns radians. e_eq[0] (eccentric
          // anomaly) goes straight into Math.cos, while e_eq[1] (true anomaly) is converted back
          // with radiansToDegrees.
          float[] e_eq = eq_keplero(M_360, ecc);

          // Orbit radius r = a(1 − e·cos E) plus the radius correction. e_eq[0] is already in
          // radians, so it goes into Math.cos without conversion.
          float Raggio_p = A*(1 - ecc*(float) Math.cos(e_eq[0])) + corr_plan[1];

          // Mean longitude plus true anomaly minus mean anomaly gives the true longitude.
          // Subtracting the node longitude (orbitale[7]) leaves the angle measured from the node
          // along the orbit, folded into [0, 360].
          float L_p_orb = gradi_360(L_ecli + radiansToDegrees(e_eq[1]) - M_360 - orbitale[7]);

          // Projects that angle onto the ecliptic using the inclination orbitale[6]: quadrante(cos
          // i · sin u, cos u) gives a full-circle angle, and adding the node back gives the
          // heliocentric ecliptic longitude.
          float l_nodo = quadrante((float)(Math.cos(degreesToRadians(orbitale[6])) * Math.sin(degreesToRadians(L_p_orb))),(float) Math.cos(degreesToRadians(L_p_orb)))  + orbitale[7];

          // The longitude perturbation is added after folding, so the value can go slightly past
          // 360 or below 0. It is used only inside sines and cosines, where that does not matter.
          float L_ecli_corr = gradi_360(l_nodo ) + corr_plan[2];

          // Heliocentric ecliptic latitude β = asin(sin u · sin i), in degrees. For an inclination
          // of 0 (index 2 in orb_plan) β is always 0.
          float Beta = radiansToDegrees( (float) Math.asin((Math.sin(degreesToRadians(L_p_orb)) * Math.sin(degreesToRadians(orbitale[6])))));

          // Adds the light time back, recovering the original day apart from float rounding. The
          // Sun and the ecliptic-to-equatorial conversion are therefore evaluated at the
          // observation day, not at the delayed one.
          float giorno = D_luce + T_luce;

          float[] dati_sole = pos_sole(giorno);

          float L_sole = dati_sole[2];

          float R_sole = dati_sole[4];

          // x and y are the planet's projected position in a frame rotated so that the Sun's
          // longitude lies along y. Adding R_sole to y moves the origin from the Sun to the Earth.
          float x = (float) (Raggio_p*Math.cos(degreesToRadians(Beta))*Math.sin(degreesToRadians(L_ecli_corr - L_sole)));

          float y = (float) (Raggio_p*Math.cos(degreesToRadians(Beta))*Math.cos(degreesToRadians(L_ecli_corr - L_sole)) + R_sole);

          // quadrante(x, y) gives the angle from the Sun direction. Adding L_sole and folding
          // gives the geocentric ecliptic longitude, which pos_pianeti returns at index 2.
          float l_p_xy = gradi_360(quadrante(x, y) + L_sole);

          // Geocentric distance: the in-plane part x² + y² plus the squared height above the
          // ecliptic, (r·sin β)².
          float distanza_geocentrica = (float) Math.sqrt((float) (x*x + y*y + Math.sin(degreesToRadians(Beta))*Raggio_p*(Raggio_p*Math.sin(degreesToRadians(Beta)))));

          // Geocentric latitude: the heliocentric height r·sin β divided by the distance just
          // computed, then the latitude perturbation corrections[6] added in degrees.
          float b_p_xy = radiansToDegrees( (float) Math.asin((float) ((Raggio_p/distanza_geocentrica) * Math.sin(degreesToRadians(Beta))))) + corr_plan[6];

          // A phase factor in [0, 1]: 1 when the geocentric and heliocentric longitudes agree, 0
          // when they differ by 180.
          float i_bar = (float)((1 + Math.cos(degreesToRadians(l_p_xy - l_nodo)))/2);

          float[] cord_equi_plan = trasf_ecli_equa(giorno,l_p_xy,b_p_xy);

          // Dividing the natural log by 2.30258 turns it into log10, so the value is 5·log10(r·Δ /
          // (luminosity·√phase)) − 27.7. Larger distances or a smaller phase factor give a larger
          // (fainter) magnitude.
          float mag_ridotta = (float) (Math.log(Raggio_p*distanza_geocentrica/(orbitale[9]*Math.sqrt(i_bar))) * 5.0 / 2.30258 - 27.7);

          // Signed angular separation between the planet and the Sun, both given to elong as RA in
          // hours and declination in degrees.
          float elongazione_plan = elong(cord_equi_plan[0],cord_equi_plan[1],dati_sole[0],dati_sole[1]);

          // Angle at the planet between the Sun and the Earth, from the law of cosines on the
          // triangle with sides R_sole, Raggio_p and distanza_geocentrica.
          float parallasse_plan = radiansToDegrees((float) Math.acos((R_sole*R_sole + Raggio_p*Raggio_p - distanza_geocentrica*distanza_geocentrica)/(2*Raggio_p*R_sole)));

          float elongazione_assoluta = Math.abs(elongazione_plan);

          // Every value is returned as a decimal string from String.valueOf. Callers read index 0
          // as RA in hours, 1 as declination, 2 as ecliptic longitude in degrees and 3 as
          // magnitude.
          return new String[] {String.valueOf(cord_equi_plan[0]),String.valueOf(cord_equi_plan[1]),String.valueOf(l_p_xy),String.valueOf(mag_ridotta),""};
     }

     /**
      * Light-time estimate that treats the planet's orbit and the Earth's orbit as circles of
      * radius a and 1. It uses only the eight-entry tables, so valid indices are 0 to 7.
      */
     private static float t_luce(float day, int numeric_planet) {

          float semiasseMaggiore[] = {0.3870986f , 0.7233316f , 1f,  1.5236883f , 5.202561f ,
                    9.554747f , 19.21814f , 30.10957f};
          
          float Periodo[] = {0.24085f , 0.61521f , 1.00004f , 1.88089f , 11.86224f , 29.45771f , 84.01247f, 164.79558f};
          
          float long_plan[] = {231.2973f , 355.73352f , 98.83354f , 126.30783f , 146.96637f , 165.32224f , 228.07086f , 260.3579f};

          /*differenza tra la longitudine media del pianeta e quella della Terra */
          float L_plan = (day - 2444238.5f)/Periodo[numeric_planet]*0.9856474f + long_plan[numeric_planet] - ((day - 2444238.5f)/1.0004f*0.9856474f + 98.83354f);

          float l_plan = Math.abs(L_plan);
          // Law of cosines: the distance is √(a² + 1 − 2a·cos L), and the constant scales it into
          // the same units as day, because the caller subtracts the result from day. Example: a =
          // 5.2 and L = 0 give √(27.04 + 1 − 10.4) = 4.2, so T_luce ≈ 0.0243. Math.abs on the
          // previous line does not change the result, since cosine is even.
          float T_luce = (float) Math.sqrt((float) (semiasseMaggiore[numeric_planet]*semiasseMaggiore[numeric_planet] + 1.0f - semiasseMaggiore[numeric_planet]*2f*Math.cos(l_plan/180f*Math.PI))) * 0.0057756f;

          return T_luce;
     }

     /**
      * Elementi orbitali del pianeta: periodo, longitudine media, anomalia media,
      * longitudine del perielio, eccentricità, semiasse maggiore, inclinazione,
      * longitudine del nodo, diametro e coefficiente di luminosità.
      */
     private static float[] orb_plan(float day, int numeric_planet) {

          // Time variable shared by every polynomial below: days counted from 2415020 and divided
          // by 36525. pos_pianeticr, pos_sole and obli_ecli use the same variable.
          float giorno = (day - 2415020f)/36525f;

          // Nine entries (indices 0 to 8), so orb_plan accepts one more index than t_luce does.
          // Index 8 has only a linear term.
          float[] l_media = new float[9];
          l_media[0] = 149474.08f*giorno + 178.17908f + 0.0003011f*giorno*giorno;
          l_media[1] = 58519.21f*giorno + 342.76706f + 0.0003097f*giorno*giorno;
          l_media[2] = 36000.77f*giorno + 99.69668f + 0.0003025f*giorno*giorno;
          l_media[3] = 19141.695f*giorno + 293.73734f + 0.0003107f*giorno*giorno;
          l_media[4] = 3036.302f*giorno + 238.04926f + 0.0003347f*giorno*giorno - 1.65e-06f*giorno*giorno*giorno;
          l_media[5] = 1223.5099f*giorno + 266.5644f + 0.0003245f*giorno*giorno - 5.8e-06f*giorno*giorno*giorno;
          l_media[6] = 429.86356f*giorno + 244.19746f + 0.000316f*giorno*giorno - 6e-07f*giorno*giorno*giorno;
          l_media[7] = 219.88591f*giorno + 84.45799f + 0.0003205f*giorno*giorno - 6e-07f*giorno*giorno*giorno;
          l_media[8] = 144.96f*giorno + 93.48f;

          // Index 8 has a placeholder mean anomaly of 0; its real value is derived in the return
          // array from mean longitude minus argument of perihelion minus node.
          float m_anomalia[] = {149472.52f*giorno + 102.27938f + 7e-06f*giorno*giorno,
                    58517.805f*giorno + 212.60323f + 0.001286f*giorno*giorno,
                    35999.05f*giorno + 178.47583f - 0.00015f*giorno*giorno - 3.3e-06f*giorno*giorno*giorno,
                    19139.855f*giorno + 319.51913f + 0.000181f*giorno*giorno,
                    3034.6921f*giorno + 225.3283f - 0.000722f*giorno*giorno,
                    1221.5515f*giorno + 175.46616f - 0.000502f*giorno*giorno,
                    428.37912f*giorno + 72.64878f + 7.9e-05f*giorno*giorno,
                    218.46133f*giorno + 37.73063f - 7e-05f*giorno*giorno,
                    0f};

          float semiasse_mag[] = {0.3870986f,0.7233316f,0.999996f,1.5236883f,5.202561f,9.554747f,19.21814f,30.10957f,39.481686f};

          float period_plan[] = {0.24085f,0.61521f,1.00004f,1.88089f,11.86224f,29.45771f,84.01247f,164.79558f,248.09f};

          // Index 2 has luminosity, diameter, inclination and node all equal to 0 in the tables
          // below. The magnitude formula in pos_pianeti divides by the luminosity.
          float luminosita[] = {1.918e-06f,1.721e-05f,0f,4.539e-06f,0.0001994f,0.000174f,7.768e-05f,7.597e-05f,4.073e-06f};

          float diam_plan_tp[] = {6.74f,16.92f,0f,9.36f,196.74f,165.6f,65.8f,62.2f,3.2f};

          float e_plan[] = new float[9];
          e_plan[0] = 2.046e-05f*giorno + 0.20561421f - 3e-08f*giorno*giorno;
          e_plan[1] = 0.00682069f - 4.774e-05f*giorno + 9.1e-08f*giorno*giorno;
          e_plan[2] = 0.01675104f - 4.18e-05f*giorno - 1.26e-07f*giorno*giorno;
          e_plan[3] = 9.2064e-05f*giorno + 0.0933129f - 7.7e-08f*giorno*giorno;
          e_plan[4] = 0.00016418f*giorno + 0.04833475f - 4.676e-07f*giorno*giorno - 1.7e-09f*giorno*giorno*giorno;
          e_plan[5] = 0.05589232f - 0.0003455f*giorno - 7.28e-07f*giorno*giorno + 7.4e-10f*giorno*giorno*giorno;
          e_plan[6] = 0.0463444f - 2.658e-05f*giorno + 7.7e-08f*giorno*giorno;
          e_plan[7] = 6.33e-06f*giorno + 0.00899704f - 2e-09f*giorno*giorno;
          e_plan[8] = 0.24880765f;

          float i_plan[] = {0.0018608f*giorno + 7.002881f - 1.83e-05f*giorno*giorno,
                    0.0010058f*giorno + 3.393631f - 1e-06f*giorno*giorno,
                    0f,
                    1.850333f - 0.000675f*giorno + 1.26e-05f*giorno*giorno,
                    1.308736f - 0.0056961f*giorno + 3.9e-06f*giorno*giorno,
                    2.492519f - 0.0039189f*giorno - 1.549e-05f*giorno*giorno + 4e-08f*giorno*giorno*giorno,
                    0.0006253f*giorno + 0.772464f + 3.95e-05f*giorno*giorno,
                    1.779242f - 0.0095436f*giorno - 9.1e-06f*giorno*giorno,
                    17.14175f};

          float arg_perielio[] = {0.3702806f*giorno + 28.753754f + 0.0001208f*giorno*giorno,
                    0.5081861f*giorno + 54.384186f - 0.0013864f*giorno*giorno,
                    l_media[2] - m_anomalia[2] + 180f > 360f ? l_media[2] - m_anomalia[2] + 180f - 360f : l_media[2] - m_anomalia[2] + 180f + 360f,
                    1.0697666f*giorno + 285.43176f + 0.0001313f*giorno*giorno + 4.14e-06f*giorno*giorno*giorno,
                    0.5994317f*giorno + 273.27756f + 0.00070405f*giorno*giorno + 5.08e-06f*giorno*giorno*giorno,
                    1.0852207f*giorno + 338.3078f + 0.00097854f*giorno*giorno + 9.92e-06f*giorno*giorno*giorno,
                    0.985765f*giorno + 98.07158f - 0.0010745f*giorno*giorno - 6.1e-07f*giorno*giorno*giorno,
                    0.3256394f*giorno + 276.046f + 0.00014095f*giorno*giorno + 4.113e-06f*giorno*giorno*giorno,
                    113.76329f};

          float long_nodo[] = {1.1852083f*giorno + 47.145943f + 0.0001739f*giorno*giorno,
                    0.89985f*giorno + 75.77965f + 0.00041f*giorno*giorno,
                    0f,
                    0.7709917f*giorno + 48.78644f - 1.4e-06f*giorno*giorno - 5.33e-06f*giorno*giorno*giorno,
                    1.01053f*giorno + 99.44341f + 0.00035222f*giorno*giorno - 8.51e-06f*giorno*giorno*giorno,
                    0.8731951f*giorno + 112.79041f - 0.00015218f*giorno*giorno - 5.31e-06f*giorno*giorno*giorno,
                    0.4986678f*giorno + 73.47711f + 0.0013117f*giorno*giorno,
                    1.098935f*giorno + 130.6814f + 0.00024987f*giorno*giorno - 4.718e-06f*giorno*giorno*giorno,
                    110.30347f};

          float l_plan;
          // The angle is shifted by exactly one 360: down if it is above 360, otherwise up. It is
          // not fully normalized, so later code such as gradi_360 in pos_pianeti has to fold it.
          if(l_media[numeric_planet] > 360) {
               l_plan = l_media[numeric_planet] - 360;} else {
               l_plan = l_media[numeric_planet] + 360;}

          // The same single ±360 shift, applied to the mean anomaly.
          float m_plan = m_anomalia[numeric_planet] > 360 ? m_anomalia[numeric_planet] - 360 : m_anomalia[numeric_planet] + 360;

          // Longitude of perihelion = argument of perihelion + node longitude, again shifted by
          // one 360 only.
          float long_perielio = arg_perielio[numeric_planet] + long_nodo[numeric_planet] > 360 ? arg_perielio[numeric_planet] + long_nodo[numeric_planet] - 360 : arg_perielio[numeric_planet] + long_nodo[numeric_planet] + 360;

          // Layout matches the javadoc: [0] period, [1] mean longitude, [2] mean anomaly, [3]
          // longitude of perihelion, [4] eccentricity, [5] semi-major axis, [6] inclination, [7]
          // node, [8] diameter, [9] luminosity. Only index 8 takes its mean anomaly from the
          // inline difference.
          float[] orbitale = new float[] {period_plan[numeric_planet], l_plan,
                    numeric_planet == 8 ? (l_plan - arg_perielio[8] - long_nodo[8] > 360 ? l_plan - arg_perielio[8] - long_nodo[8] - 360 : l_plan - arg_perielio[8] - long_nodo[8] + 360) : m_plan,
                    long_perielio, e_plan[numeric_planet], semiasse_mag[numeric_planet], i_plan[numeric_planet], long_nodo[numeric_planet], diam_plan_tp[numeric_planet], luminosita[numeric_planet]};
          return orbitale;
     }
     
     /*correzioni per le perturbazioni planetarie*/

     public static float[] pos_pianeticr(float day, int numeric_planet) {

          float corr_longitudine;
          float corr_anomalia;
          float corr_raggio;
          float corr_long_media;
          float corr_eccentricita;
          float corr_semiasse;
          float corr_latitudine;

          float[] correzioni;

          // Same time variable as in orb_plan. Every angle computed from it below is in degrees
          // and goes through degreesToRadians before each sine or cosine.
          float giorno = (day-2415020f)/36525f;

          // Mean anomalies of the inner planets and Jupiter; they are used as arguments of the
          // perturbation terms in the branches for indices 0, 1 and 3.
          float M_terra = 35999.05f*giorno + 358.47583f - 0.00015f*giorno*giorno - 3.3e-06f*giorno*giorno*giorno;
          float M_mercurio = 149472.52f*giorno + 102.27938f + 7e-06f*giorno*giorno;
          float M_venere = 58517.805f*giorno + 212.60323f + 0.001286f*giorno*giorno;
          float M_marte = 19139.855f*giorno + 319.51913f + 0.000181f*giorno*giorno;
          float M_giove = 3034.6921f*giorno + 225.32832f - 0.000722f*giorno*giorno;
         
          // Indices 0 and 2 correct only longitude and radius, and their anomaly and
          // mean-longitude corrections stay 0.
          if(numeric_planet == 0) { // mercurio
               corr_longitudine = (float) (Math.cos(degreesToRadians(5*M_venere - 2*M_mercurio + 12.22))*0.00204
                         + Math.cos(degreesToRadians(2*M_venere - M_mercurio - 160.692))*0.00103
                         + Math.cos(degreesToRadians(2*M_giove - M_mercurio - 37.003))*0.00091
                         + Math.cos(degreesToRadians(5*M_venere - 3*M_mercurio + 10.137))*0.00078);
               corr_raggio = (float) (Math.cos(degreesToRadians(2*M_giove - M_mercurio + 53.013))*7.525e-06
                         + Math.cos(degreesToRadians(5*M_venere - 3*M_mercurio - 259.918))*6.802e-06
                         + Math.cos(degreesToRadians(2*M_venere - 2*M_mercurio - 71.188))*5.457e-06
                         + Math.cos(degreesToRadians(5*M_venere - M_mercurio - 77.75))*3.569e-06);
               corr_anomalia = 0f;
               corr_long_media = 0f;
          }
          else if(numeric_planet == 1) { // venere
               corr_long_media = (float) Math.sin(degreesToRadians(giorno*150.27 + 237.24))*0.00077f;
               corr_longitudine = (float) (Math.cos(degreesToRadians(2*M_terra - 2*M_venere - 148.225))*0.00313
                         + Math.cos(degreesToRadians(3*M_terra - 3*M_venere + 2.565))*0.00198
                         + Math.cos(degreesToRadians(M_terra - M_venere - 119.107))*0.00136
                         + Math.cos(degreesToRadians(3*M_terra - 2*M_venere - 135.912))*0.00096
                         + Math.cos(degreesToRadians(M_giove - M_venere - 208.087))*0.00082);
               corr_raggio = (float) Math.cos(degreesToRadians(2*M_terra - 2*M_venere - 58.208))*2.2501e-05f
                         + (float) Math.cos(degreesToRadians(3*M_terra - 3*M_venere + 92.577))*1.9045e-05f
                         + (float) Math.cos(degreesToRadians(M_giove - M_venere - 118.09))*6.887e-06f
                         + (float) Math.cos(degreesToRadians(M_terra - M_venere - 29.11))*5.172e-06f
                         + (float) Math.cos(degreesToRadians(5*M_terra - 4*M_venere - 104.208))*3.62e-06f
                         + (float) Math.cos(degreesToRadians(4*M_terra - 4*M_venere + 63.513))*3.283e-06f
                         + (float) Math.cos(degreesToRadians(2*M_giove - 2*M_venere - 55.167))*3.074e-06f;
               // For index 1 the anomaly correction equals the mean-longitude correction, so
               // pos_pianeti adds the same amount to both L and M.
               corr_anomalia = corr_long_media;
          }
          else if(numeric_planet == 2) { // terra
               // These periodic terms and coefficients are the same as the ones in pos_sole, so
               // the Earth correction here and the Sun's position there move together; change both
               // together.
               float xx0 = degreesToRadians(22518.754f*giorno + 153.23f);
               float yy0 = degreesToRadians(45037.508f*giorno + 216.57f);
               float zz0 = degreesToRadians(32964.36f*giorno + 312.69f);
               float llss = degreesToRadians(445267.12f*giorno + 350.74f - 0.00144f*giorno*giorno);
               float ff = degreesToRadians(20.2f*giorno + 231.19f);
               float hh = degreesToRadians(65928.72f*giorno + 353.4f);
               corr_longitudine = (float) (Math.cos(xx0)*0.00134 + Math.cos(yy0)*0.00154 + Math.cos(zz0)*0.002
                         + Math.sin(llss)*0.00179 + Math.sin(ff)*0.00178);
               corr_raggio = (float) (Math.sin(xx0)*5.43e-06 + Math.sin(yy0)*1.575e-05 + Math.sin(zz0)*1.627e-05
                         + Math.cos(llss)*3.076e-05 + Math.sin(hh)*9.27e-06);
               corr_anomalia = 0f;
               corr_long_media = 0f;
          }
          else {
               corr_raggio = 0f;
               corr_anomalia = 0f;
               corr_long_media = 0f;
               corr_longitudine = 0f;
          }

          // This block comes after the first if/else chain, where index 3 fell into the else
          // branch. It overwrites the zeros that branch set for anomaly, longitude and radius.
          if(numeric_planet == 3) { // marte
               float P = 3*M_giove - 8*M_marte + 4*M_terra;
               corr_anomalia = (float) Math.sin(degreesToRadians(P))*-0.01133f - (float) Math.cos(degreesToRadians(P))*0.00933f;
               corr_longitudine = (float) (Math.cos(degreesToRadians(M_giove - M_marte - 48.958))*0.00705
                         + Math.cos(degreesToRadians(2*M_giove - M_marte - 118.35))*0.00607
                         + Math.cos(degreesToRadians(2*M_giove - 2*M_marte - 191.897))*0.00445
                         + Math.cos(degreesToRadians(M_terra - 2*M_marte + 20.495))*0.00388
                         + Math.cos(degreesToRadians(M_terra - M_marte + 35.097))*0.00238
                         + Math.cos(degreesToRadians(2*M_terra - 3*M_marte + 158.638))*0.00204
                         + Math.cos(degreesToRadians(3*M_marte - M_venere - 57.602))*0.00177
                         + Math.cos(degreesToRadians(2*M_terra - 4*M_marte + 154.093))*0.00136
                         + Math.cos(degreesToRadians(M_giove + 17.618))*0.00104);
               corr_raggio = (float) (Math.cos(degreesToRadians(M_giove - M_marte + 41.1306))*5.3227e-05
                         + Math.cos(degreesToRadians(2*M_giove - 2*M_marte - 101.9847))*5.0989e-05
                         + Math.cos(degreesToRadians(2*M_giove - M_marte - 98.3292))*3.8278e-05
                         + Math.cos(degreesToRadians(M_terra - M_marte - 55.555))*1.5996e-05
                         + Math.cos(degreesToRadians(2*M_terra - 3*M_marte + 68.622))*1.4764e-05
                         + Math.cos(degreesToRadians(M_giove - 2*M_marte + 43.615))*8.966e-06
                         + Math.cos(degreesToRadians(3*M_giove - 2*M_marte - 139.737))*7.914e-06
                         + Math.cos(degreesToRadians(2*M_giove - 3*M_marte - 102.888))*7.004e-06
                         + Math.cos(degreesToRadians(M_terra - 2*M_marte + 113.202))*6.62e-06
                         + Math.cos(degreesToRadians(3*M_giove - 3*M_marte - 76.243))*4.93e-06
                         + Math.cos(degreesToRadians(3*M_terra - 5*M_marte + 190.603))*4.693e-06
                         + Math.cos(degreesToRadians(2*M_terra - 4*M_marte + 244.702))*4.571e-06
                         + Math.cos(degreesToRadians(3*M_giove - M_marte - 115.828))*4.409e-06);
               // As for index 1, the mean-longitude correction is set equal to the anomaly
               // correction.
               corr_long_media = corr_anomalia;
          }

          // Indices 4 and 5 share the arguments P, Q, S, V = 5Q − 2P and zeta = Q − P, and nu =
          // giorno/5 + 0.1 scales the time-dependent coefficients. For index 4 corr_long_media
          // stays at the 0 set in the first chain.
          if(numeric_planet == 4) { // giove
               float nu = giorno/5f + 0.1f;
               float P = giorno*3034.906f + 237.47556f;
               float Q = giorno*1222.1139f + 265.9165f;
               float S = giorno*428.4677f + 243.51721f;
               float P2 = P*2f;
               float V = Q*5f - P2;
               float zeta = Q - P;
               float zeta2 = zeta*2f;
               float zeta3 = zeta*3f;
               float zeta4 = zeta*4f;
               float Q2 = Q*2f;

               corr_longitudine = (float) ((0.331364 - 0.010281*nu - 0.004692*nu*nu)*Math.sin(degreesToRadians(V))
                         + (0.003228 - 0.064436*nu + 0.002075*nu*nu)*Math.cos(degreesToRadians(V))
                         - (0.000275*nu + 0.003083 - 0.000489*nu*nu)*Math.sin(degreesToRadians(V*2f))
                         + Math.sin(degreesToRadians(P2 - Q*6f + S*3f))*0.002472
                         + Math.sin(degreesToRadians(zeta))*0.013619
                         + Math.sin(degreesToRadians(zeta2))*0.018472
                         + Math.sin(degreesToRadians(zeta3))*0.006717
                         + Math.sin(degreesToRadians(zeta4))*0.002775
                         + (0.007275 - 0.001253*nu)*Math.sin(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta2))*0.006417*Math.sin(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta3))*0.002439*Math.sin(degreesToRadians(Q))
                         - (0.001125*nu + 0.033839)*Math.cos(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta2))*0.003767*Math.sin(degreesToRadians(Q))
                         - (0.001208*nu + 0.035681)*Math.sin(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta2))*0.004261*Math.cos(degreesToRadians(Q)) + Math.cos(degreesToRadians(Q))*0.002178
                         + (0.001161*nu + -0.006333)*Math.cos(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta2))*0.006675*Math.cos(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta3))*0.002664*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta))*0.002572*Math.sin(degreesToRadians(Q2))
                         - Math.sin(degreesToRadians(zeta2))*0.003567*Math.sin(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta))*0.002094*Math.cos(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta2))*0.003342*Math.cos(degreesToRadians(Q2)));

               // The anomaly correction is the longitude correction minus a second series divided
               // by the eccentricity from orb_plan. That call recomputes the whole element table
               // for the same day just to read index 4.
               corr_anomalia = corr_longitudine - (float) ((0.007192 - 0.003147*nu)*Math.sin(degreesToRadians(V))
                         + (-0.020428 - 0.000675*nu + 0.000197*nu*nu)*Math.cos(degreesToRadians(V))
                         + (nu*0.000672 + 0.007269)*Math.sin(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(Q))*0.004344 + Math.cos(degreesToRadians(zeta))*0.034036*Math.sin(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta2))*0.005614*Math.sin(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta3))*0.002964*Math.sin(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta))*0.037761*Math.cos(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta2))*0.006158*Math.cos(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta))*0.006603*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta))*0.005356*Math.sin(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta2))*0.002722*Math.sin(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta))*0.004483*Math.sin(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(zeta2))*0.002642*Math.sin(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta))*0.004403*Math.cos(degreesToRadians(Q2))
                         - Math.sin(degreesToRadians(zeta2))*0.002536*Math.cos(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta))*0.005547*Math.cos(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(zeta2))*0.002689*Math.cos(degreesToRadians(Q2))) / orb_plan(day, 4)[4];

               // The series is summed in whole units and divided by 1e6; the eccentricity series
               // below is divided by 1e7.
               corr_semiasse = (float) (Math.cos(degreesToRadians(V))*-263.0 + Math.cos(degreesToRadians(zeta))*205.0
                         + Math.cos(degreesToRadians(zeta2))*693.0 + Math.cos(degreesToRadians(zeta3))*312.0
                         + Math.cos(degreesToRadians(zeta4))*147.0
                         + Math.sin(degreesToRadians(zeta))*299.0*Math.sin(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta2))*181.0*Math.sin(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta2))*204.0*Math.cos(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta3))*111.0*Math.cos(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta))*337.0*Math.cos(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta2))*111.0*Math.cos(degreesToRadians(Q))) / 1E06f;

               corr_eccentricita = (float) ((3606.0f + 130.0f*nu - 43.0f*nu*nu)*Math.sin(degreesToRadians(V))
                         + (1289.0f - 580.0f*nu)*Math.cos(degreesToRadians(V))
                         - Math.sin(degreesToRadians(zeta))*6764.0*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta2))*1110.0*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta3))*224.0*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(Q))*204.0
                         + (116.0f*nu + 1284.0f)*Math.cos(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta2))*188.0*Math.sin(degreesToRadians(Q))
                         + (130.0f*nu + 1460.0f)*Math.sin(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta2))*224.0*Math.cos(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(Q))*817.0
                         + Math.cos(degreesToRadians(zeta))*6074.0*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta2))*992.0*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta3))*508.0*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta4))*230.0*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta*5f))*108.0*Math.cos(degreesToRadians(Q))
                         - (73.0f*nu + 956.0f)*Math.sin(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta2))*448.0*Math.sin(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta3))*137.0*Math.sin(degreesToRadians(Q2))
                         + (108.0f*nu + -997.0f)*Math.cos(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta2))*480.0*Math.sin(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta3))*148.0*Math.sin(degreesToRadians(Q2))
                         + (99.0f*nu + -956.0f)*Math.sin(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta2))*490.0*Math.cos(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta3))*158.0*Math.cos(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(Q2))*179.0
                         + (75.0f*nu + 1024.0f)*Math.cos(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(zeta2))*437.0*Math.cos(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(zeta3))*132.0*Math.cos(degreesToRadians(Q2))) / 1E07f;
          } else {
               // Only indices 4 and 5 reach this pair of defaults with computed values; indices 6
               // and 7 overwrite these zeros in their own blocks.
               corr_semiasse = 0f;
               corr_eccentricita = 0f;
          }

          // Uses the same P, Q, S, V and zeta as index 4, plus psi = S − Q. This is the only block
          // before index 6 that sets a latitude correction.
          if(numeric_planet == 5) { // saturno
               float nu = giorno/5f + 0.1f;
               float P = giorno*3034.906f + 237.47556f;
               float Q = giorno*1222.1139f + 265.9165f;
               float S = giorno*428.4677f + 243.51721f;
               float P2 = P*2f;
               float V = Q*5f - P2;
               float zeta = Q - P;
               float psi = S - Q;
               float V2 = V*2f;
               float zeta2 = zeta*2f;
               float zeta3 = zeta*3f;
               float zeta4 = zeta*4f;
               float zeta5 = zeta*5f;
               float Q2 = Q*2f;
               float Q3 = Q*3f;
               float Q4 = Q*4f;
               float psi2 = psi*2f;
               float psi3 = psi*3f;

               corr_longitudine = (float) ((0.01815*nu + -0.814181 + 0.016714*nu*nu)*Math.sin(degreesToRadians(V))
                         + (0.160906*nu + -0.010497 - 0.0041*nu*nu)*Math.cos(degreesToRadians(V))
                         + Math.sin(degreesToRadians(V2))*0.007581 - Math.sin(degreesToRadians(P2 - Q*6f + S*3f))*0.007986
                         - Math.sin(degreesToRadians(zeta))*0.148811
                         - Math.sin(degreesToRadians(zeta2))*0.040786
                         - Math.sin(degreesToRadians(zeta3))*0.015208
                         - Math.sin(degreesToRadians(zeta4))*0.006339 - Math.sin(degreesToRadians(Q))*0.006244
                         + (0.002728*nu + 0.008931)*Math.sin(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta2))*0.0165*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta3))*0.005775*Math.sin(degreesToRadians(Q))
                         + (0.003206*nu + 0.081344)*Math.cos(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta2))*0.015019*Math.sin(degreesToRadians(Q))
                         + (0.002494*nu + 0.085581)*Math.sin(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q))
                         + (0.025328 - 0.003117*nu)*Math.cos(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta2))*0.014394*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta3))*0.006319*Math.cos(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta))*0.006369*Math.sin(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta2))*0.009156*Math.sin(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(psi3))*0.007525*Math.sin(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(zeta))*0.005236*Math.cos(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(zeta2))*0.007736*Math.cos(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(psi3))*0.007528*Math.cos(degreesToRadians(Q2)));

               corr_eccentricita = (float) ((2548.0f*nu + -7927.0f + 91.0f*nu*nu)*Math.sin(degreesToRadians(V))
                         + (1226.0f*nu + 13381.0f - 253.0f*nu*nu)*Math.cos(degreesToRadians(V))
                         + (248.0f - 121.0f*nu)*Math.sin(degreesToRadians(V2)) - (91.0f*nu + 305.0f)*Math.cos(degreesToRadians(V2))
                         + Math.sin(degreesToRadians(zeta))*412.0 + Math.sin(degreesToRadians(Q))*12415.0
                         + (390.0f - 617.0f*nu)*Math.sin(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q))
                         + (165.0f - 204.0f*nu)*Math.sin(degreesToRadians(zeta2))*Math.sin(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta))*26599.0*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta2))*4687.0*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta3))*1870.0*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta4))*821.0*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta5))*377.0*Math.sin(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(psi2))*497.0*Math.sin(degreesToRadians(Q))
                         + (163.0f - 611.0f*nu)*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta))*12696.0*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta2))*4200.0*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta3))*1503.0*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta4))*619.0*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta5))*268.0*Math.cos(degreesToRadians(Q))
                         - (1306.0f*nu + 282.0f)*Math.cos(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q))
                         + (230.0f*nu + -86.0f)*Math.cos(degreesToRadians(zeta2))*Math.cos(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(psi2))*461.0*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(Q2))*350.0
                         + (2211.0f - 286.0f*nu)*Math.sin(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q2))
                         - Math.sin(degreesToRadians(zeta2))*2208.0*Math.sin(degreesToRadians(Q2))
                         - Math.sin(degreesToRadians(zeta3))*568.0*Math.sin(degreesToRadians(Q2))
                         - Math.sin(degreesToRadians(zeta4))*346.0*Math.sin(degreesToRadians(Q2))
                         - (222.0f*nu + 2780.0f)*Math.cos(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q2))
                         + (263.0f*nu + 2022.0f)*Math.cos(degreesToRadians(zeta2))*Math.sin(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta3))*248.0*Math.sin(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(psi3))*242.0*Math.sin(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(psi3))*467.0*Math.sin(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(Q2))*490.0
                         - (279.0f*nu + 2842.0f)*Math.sin(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q2))
                         + (226.0f*nu + 128.0f)*Math.sin(degreesToRadians(zeta2))*Math.cos(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta3))*224.0*Math.cos(degreesToRadians(Q2))
                         + (282.0f*nu + -1594.0f)*Math.cos(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q2))
                         + (2162.0f - 207.0f*nu)*Math.cos(degreesToRadians(zeta2))*Math.cos(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta3))*561.0*Math.cos(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta4))*343.0*Math.cos(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(psi3))*469.0*Math.cos(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(psi3))*242.0*Math.cos(degreesToRadians(Q2))
                         - Math.sin(degreesToRadians(zeta))*205.0*Math.sin(degreesToRadians(Q3))
                         + Math.sin(degreesToRadians(zeta3))*262.0*Math.sin(degreesToRadians(Q3))
                         + Math.cos(degreesToRadians(zeta))*208.0*Math.cos(degreesToRadians(Q3))
                         - Math.cos(degreesToRadians(zeta3))*271.0*Math.cos(degreesToRadians(Q3))
                         - Math.cos(degreesToRadians(zeta3))*382.0*Math.sin(degreesToRadians(Q4))
                         - Math.sin(degreesToRadians(zeta3))*376.0*Math.cos(degreesToRadians(Q4))) / 1E07f;

               // Same form as for index 4: longitude correction minus a series divided by the
               // eccentricity from orb_plan(day, 5).
               corr_anomalia = corr_longitudine - (float) ((0.007186*nu + 0.077108 - 0.001533*nu*nu)*Math.sin(degreesToRadians(V))
                         + (0.045803 - 0.014766*nu - 0.000536*nu*nu)*Math.cos(degreesToRadians(V))
                         - Math.sin(degreesToRadians(zeta))*0.007075
                         - Math.sin(degreesToRadians(zeta))*0.075825*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta2))*0.024839*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta3))*0.008631*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(Q))*0.072586
                         - Math.cos(degreesToRadians(zeta))*0.150383*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta2))*0.026897*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta3))*0.010053*Math.cos(degreesToRadians(Q))
                         - (0.001719*nu + 0.013597)*Math.sin(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q2))
                         + (0.001517*nu + -0.007742)*Math.cos(degreesToRadians(zeta))*Math.sin(degreesToRadians(Q2))
                         + (0.013586 - 0.001375*nu)*Math.cos(degreesToRadians(zeta2))*Math.sin(degreesToRadians(Q2))
                         + (0.001239*nu + -0.013667)*Math.sin(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta2))*0.011981*Math.cos(degreesToRadians(Q2))
                         + (0.001136*nu + 0.014861)*Math.cos(degreesToRadians(zeta))*Math.cos(degreesToRadians(Q2))
                         - (0.001628*nu + 0.013064)*Math.cos(degreesToRadians(zeta2))*Math.cos(degreesToRadians(Q2))) / orb_plan(day, 5)[4];

               corr_semiasse = (float) (572.0f*nu*Math.sin(degreesToRadians(V)) + Math.cos(degreesToRadians(V))*2933.0
                         + Math.cos(degreesToRadians(zeta))*33629.0 - Math.cos(degreesToRadians(zeta2))*3081.0
                         - Math.cos(degreesToRadians(zeta3))*1423.0 - Math.cos(degreesToRadians(zeta4))*671.0
                         - Math.cos(degreesToRadians(zeta5))*320.0 + Math.sin(degreesToRadians(Q))*1098.0
                         - Math.sin(degreesToRadians(zeta))*2812.0*Math.sin(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta2))*688.0*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta3))*393.0*Math.sin(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta4))*228.0*Math.sin(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta))*2138.0*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta2))*999.0*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta3))*642.0*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(zeta4))*325.0*Math.sin(degreesToRadians(Q))
                         - Math.cos(degreesToRadians(Q))*890.0
                         + Math.sin(degreesToRadians(zeta))*2206.0*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta2))*1590.0*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta3))*647.0*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta4))*344.0*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta))*2885.0*Math.cos(degreesToRadians(Q))
                         + (nu*102.0f + 2172.0f)*Math.cos(degreesToRadians(zeta2))*Math.cos(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta3))*296.0*Math.cos(degreesToRadians(Q))
                         - Math.sin(degreesToRadians(zeta2))*267.0*Math.sin(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(zeta))*778.0*Math.sin(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta2))*495.0*Math.sin(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta3))*250.0*Math.sin(degreesToRadians(Q2))
                         - Math.sin(degreesToRadians(zeta))*856.0*Math.cos(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta2))*441.0*Math.cos(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta2))*296.0*Math.cos(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta3))*211.0*Math.cos(degreesToRadians(Q2))
                         - Math.sin(degreesToRadians(zeta))*427.0*Math.sin(degreesToRadians(Q3))
                         + Math.sin(degreesToRadians(zeta3))*398.0*Math.sin(degreesToRadians(Q3))
                         + Math.cos(degreesToRadians(zeta))*344.0*Math.cos(degreesToRadians(Q3))
                         - Math.cos(degreesToRadians(zeta3))*427.0*Math.cos(degreesToRadians(Q3))) / 1E06f;

               corr_latitudine = (float) (Math.cos(degreesToRadians(zeta))*0.000747*Math.sin(degreesToRadians(Q))
                         + Math.cos(degreesToRadians(zeta))*0.001069*Math.cos(degreesToRadians(Q))
                         + Math.sin(degreesToRadians(zeta2))*0.002108*Math.sin(degreesToRadians(Q2))
                         + Math.cos(degreesToRadians(zeta2))*0.001261*Math.sin(degreesToRadians(Q2))
                         + Math.sin(degreesToRadians(zeta2))*0.001236*Math.cos(degreesToRadians(Q2))
                         - Math.cos(degreesToRadians(zeta2))*0.002075*Math.cos(degreesToRadians(Q2)));
          } else {
               // Default latitude correction of 0 for every index except 5. Indices 6 and 7
               // replace it in their own blocks.
               corr_latitudine = 0f;
          }

          // Index 6 sets all seven corrections itself. It adds G and derives H = 2G − S, zeta = S
          // − P, eta = S − Q and theta = G − S from it.
          if(numeric_planet == 6) { // urano
               float nu = giorno/5f + 0.1f;
               float P = giorno*3034.906f + 237.47556f;
               float Q = giorno*1222.1139f + 265.9165f;
               float S = giorno*428.4677f + 243.51721f;
               float G = 218.4901f*giorno + 83.76922f;
               float H = G*2f - S;
               float zeta = S - P;
               float eta = S - Q;
               float theta = G - S;
               float H2 = H*2f;
               float S2 = S*2f;
               float theta2 = theta*2f;
               float theta3 = 3f*theta;

               corr_long_media = (float) ((0.864319 - 0.001583*nu)*Math.sin(degreesToRadians(H))
                         + (0.082222 - 0.006833*nu)*Math.cos(degreesToRadians(H))
                         + Math.sin(degreesToRadians(H2))*0.036017 - Math.cos(degreesToRadians(H2))*0.003019
                         + Math.sin(degreesToRadians(P*2f - 6f*Q + S*3f))*0.008122);
               // Anomaly correction = mean-longitude correction minus a short series divided by
               // the eccentricity from orb_plan(day, 6).
               corr_anomalia = corr_long_media - (float) (Math.sin(degreesToRadians(H))*0.120303
                         + (0.019472 - 0.000947*nu)*Math.cos(degreesToRadians(H))
                         + Math.sin(degreesToRadians(H2))*0.006197) / orb_plan(day, 6)[4];
               corr_eccentricita = (float) ((nu*163.0f + -3349.0f)*Math.sin(degreesToRadians(H))
                         + Math.cos(degreesToRadians(H))*20981.0 + Math.cos(degreesToRadians(H2))*1311.0) / 1E07f;
               corr_semiasse = -0.003825f * (float) Math.cos(degreesToRadians(H));
               corr_longitudine = (float) ((0.010122 - 0.000988*nu)*Math.sin(degreesToRadians(S + eta))
                         + (0.002031*nu + -0.038581 - 0.00191*nu*nu)*Math.cos(degreesToRadians(S + eta))
                         + (0.034964 - 0.001038*nu + 0.000868*nu*nu)*Math.cos(degreesToRadians(S2 + eta))
                         + Math.sin(degreesToRadians(S + theta3))*0.005594 - Math.sin(degreesToRadians(zeta))*0.014808
                         - Math.sin(degreesToRadians(eta))*0.005794 + Math.cos(degreesToRadians(eta))*0.002347
                         + Math.sin(degreesToRadians(theta))*0.009872
                         + Math.sin(degreesToRadians(theta2))*0.008803 - Math.sin(degreesToRadians(theta3))*0.004308);
               corr_latitudine = (float) ((Math.sin(degreesToRadians(eta))*0.000458 - Math.cos(degreesToRadians(eta))*0.000642
                         - Math.cos(degreesToRadians(theta*4f))*0.000517)*Math.sin(degreesToRadians(S))
                         - (Math.sin(degreesToRadians(eta))*0.000347 + Math.cos(degreesToRadians(eta))*0.000853
                         + Math.sin(degreesToRadians(4f*eta))*0.000517)*Math.cos(degreesToRadians(S))
                         + (Math.cos(degreesToRadians(theta2))*Math.sin(degreesToRadians(S2))
                         + Math.sin(degreesToRadians(theta2))*Math.cos(degreesToRadians(S2)))*0.000403);
               corr_raggio = (float) ((Math.cos(degreesToRadians(S))*5795.0 - Math.sin(degreesToRadians(S))*1165.0
                         + Math.cos(degreesToRadians(S2))*1388.0)*Math.sin(degreesToRadians(eta)) + -25948.0
                         + Math.cos(degreesToRadians(zeta))*4985.0
                         + (Math.cos(degreesToRadians(S))*1351.0 + Math.sin(degreesToRadians(S))*5702.0
                         + Math.sin(degreesToRadians(S2))*1388.0)*Math.cos(degreesToRadians(eta))
                         - Math.cos(degreesToRadians(S))*1230.0 + Math.cos(degreesToRadians(theta2))*904.0
                         + Math.cos(degreesToRadians(eta))*3354.0
                         + (Math.cos(degreesToRadians(theta)) - Math.cos(degreesToRadians(theta3)))*894.0) / 1E06f;
          }

          // Index 7 builds zeta and eta directly from G and the P and Q polynomials used by the
          // other outer-planet blocks, without naming P and Q.
          if(numeric_planet == 7) { // nettuno
               float S = 428.4677f*giorno + 243.51721f;
               float G = 218.4901f*giorno + 83.76922f;
               float H = G*2f - S;
               float zeta = G - (3034.906f*giorno + 237.47556f);
               float theta = G - S;
               float nu = giorno/5f + 0.1f;
               float H2 = H*2f;
               float eta = G - (1222.1139f*giorno + 265.9165f);
               float theta2 = theta*2f;

               corr_long_media = (float) ((0.001089*nu + -0.589833)*Math.sin(degreesToRadians(H))
                         + (nu*0.004658 + -0.056094)*Math.cos(degreesToRadians(H))
                         - Math.sin(degreesToRadians(H2))*0.024286);
               corr_anomalia = corr_long_media - (float) (Math.sin(degreesToRadians(H))*0.024039f
                         - Math.cos(degreesToRadians(H))*0.025303f + Math.sin(degreesToRadians(H2))*0.006206f
                         - Math.cos(degreesToRadians(H2))*0.005992f) / orb_plan(day, 7)[4];
               corr_eccentricita = (float) (Math.sin(degreesToRadians(H))*4389.0 + Math.cos(degreesToRadians(H))*4262.0
                         + Math.sin(degreesToRadians(H2))*1129.0 + Math.cos(degreesToRadians(H2))*1089.0) / 1E07f;
               corr_semiasse = (float) (Math.sin(degreesToRadians(H))*-817.0 + Math.cos(degreesToRadians(H))*8189.0
                         + Math.cos(degreesToRadians(H2))*781.0) / 1E06f;
               corr_longitudine = (float) (Math.sin(degreesToRadians(zeta))*-0.009556 - Math.sin(degreesToRadians(eta))*0.005178
                         + Math.sin(degreesToRadians(theta2))*0.002572
                         - Math.cos(degreesToRadians(theta2))*0.002972*Math.sin(degreesToRadians(G))
                         - Math.sin(degreesToRadians(theta2))*0.002833*Math.cos(degreesToRadians(G)));
               corr_latitudine = (float) (Math.cos(degreesToRadians(theta2))*0.000336*Math.sin(degreesToRadians(G))
                         + Math.sin(degreesToRadians(theta2))*0.000364*Math.cos(degreesToRadians(G)));
               corr_raggio = (float) (Math.cos(degreesToRadians(zeta))*4992.0 + -40596.0 + Math.cos(degreesToRadians(eta))*2744.0
                         + Math.cos(degreesToRadians(theta))*2044.0 + Math.cos(degreesToRadians(theta2))*1051.0) / 1E06f;
          }

          // The order here is the contract pos_pianeti reads by index: 0 mean longitude, 1 radius,
          // 2 longitude, 3 semi-major axis, 4 eccentricity, 5 anomaly, 6 latitude.
          correzioni =  new float[] {corr_long_media, corr_raggio, corr_longitudine, corr_semiasse, corr_eccentricita, corr_anomalia, corr_latitudine};

          return correzioni;
     }



// funzione che mi permette di trovare il quadrante di un numero calcolato in arco tangente
     private static float quadrante(float P, float L) {

          // atan of |P/L| gives an angle in [0, 90] degrees, and the branches below move it into
          // the quadrant given by the signs, like a two-argument arctangent on 0..360. Example: P
          // = −1, L = −1 gives 45, then the third-quadrant branch returns 225.
          float angolo = (float) (Math.abs(Math.atan(P/L)))*180f/ (float) Math.PI;

          // When P or L is exactly 0, no branch matches and the raw angle is returned: P = 0, L =
          // −1 gives 0, and L = 0 gives 90 whatever the sign of P. When both are 0, 0/0 is NaN.
          if((L > 0) && (P > 0)) {}
          else if((L < 0) && (P > 0)) {angolo = 180f-angolo;} // 2° quadrante
          else if((L < 0) && (P < 0)) {angolo = angolo+180f;} // 3° quadrante
          else if((L > 0) && (P < 0)) {angolo = 360 - angolo;} //4°quadrante
          return angolo;
     }
    
     //emmt-->anomalia media
     private static float[] eq_keplero(float emmt, float ecc) {

          // Solves Kepler's equation E = M + e·sin E. The mean anomaly comes in degrees, and both
          // returned values, eccentric and true anomaly, are in radians.
          float v;

          float E;

          // Ma keeps the mean anomaly in radians for every iteration; E is set to the same value
          // so that it is initialized even if the loop body were skipped.
          float Ma = E = emmt/180f*(float) Math.PI;

          float E0 = E;

          float nuovoE=0f;

          float errore = 1f;

          // Fixed-point iteration that stops once two successive values differ by at most 1e-6.
          // With ecc = 0 the first step returns Ma and the error is 0. Example: M = 90° (1.5708
          // rad) and e = 0.1 give 1.6708 after one step, and the following steps change it by less
          // each time.
          while(errore > 0.000001) {

               nuovoE = (float) Math.sin(E0)*ecc + Ma;

               errore = Math.abs(E0 - nuovoE);

               // E receives the value from before the update, so when the loop ends E is the
               // next-to-last iterate, which differs from the last one by at most 1e-6.
               E = E0;

               E0 = nuovoE;
          }

          // True anomaly v = 2·atan(√((1+e)/(1−e))·tan(E/2)). Because atan returns values in
          // (−π/2, π/2), v lies in (−π, π), and callers fold it after converting to degrees.
          v = (float)Math.atan(     (float) Math.sqrt((1+ecc)/(1-ecc))* (float) Math.tan(E/2f)  ) * 2;

          return new float[] {E, v};
     }

     /**
      * Sun position for a day number. It returns [0] RA in hours, [1] declination, [2] ecliptic
      * longitude, [3] folded mean anomaly, [4] radius vector, then two constants divided by that
      * radius. pos_pianeti reads indices 0, 1, 2 and 4.
      */
     private static float[] pos_sole(float day) {

          float dt = (day - 2415020f)/36525f;

          float ecc = 0.01675104f - 0.0000418f*dt - 0.000000126f*dt*dt;

          float m_365_d = 35999.05f*dt + 358.47583f - 0.00015f*dt*dt - 0.0000033f*dt*dt*dt;

          float perielio = gradi_360(36000.77f*dt + 279.6967f + 0.0003025f*dt*dt - m_365_d);

          float xx0 = degreesToRadians( 22518.754f*dt + 153.23f );
          float yy0 = degreesToRadians( 45037.508f*dt + 216.57f );
          float zz0 = degreesToRadians( 32964.36f*dt + 312.69f );
          float llss = degreesToRadians( 445267.12f*dt + 350.74f - 0.00144f*dt*dt );
          float ff = degreesToRadians( 20.2f*dt + 231.19f );
          float hh = degreesToRadians( dt*65928.72f + 353.4f );

          // Longitude and radius perturbations with the same arguments and coefficients as the
          // Earth branch of pos_pianeticr.
          float pivalori =  (float)(0.00134 * Math.cos(xx0) + 0.00154 * Math.cos(yy0) + 0.00200* Math.cos(zz0) +0.00179 * Math.sin(llss) + 0.00178 * Math.sin(ff));

          float pivalori_m = (float)(Math.sin(xx0) * 5.43e-6f + Math.sin(yy0) * 1.575e-5f + Math.sin(zz0) * 1.627e-5f + Math.cos(llss) * 3.076e-5f + Math.sin(hh) * 9.27e-6f);

          float M_360 = gradi_360(m_365_d);

          float[] e_eq = eq_keplero(M_360, ecc);

          float e=e_eq[0];

          float v =e_eq[1];

          // Radius vector (1 − e·cos E) scaled by 0.999996, the semi-major axis stored at index 2
          // of orb_plan, plus the radius perturbation.
          float r = (1f-ecc*(float)Math.cos(e))*0.999996f+pivalori_m;

          float longitudine_vera = radiansToDegrees(v) + perielio;

          float longi_sole = gradi_360(longitudine_vera+pivalori);         

          // Latitude is passed as 0, so the declination depends only on the longitude and the
          // obliquity.
          float[] cord_equi_t2 = trasf_ecli_equa(day, longi_sole,0f);
          
          float ascensione_rette = cord_equi_t2[0];

          float declina = cord_equi_t2[1];

          return new float[] {ascensione_rette,declina,longi_sole,M_360,r,1919.22f/r,0.0024427776f/r};
     }


     /**
      * Converts ecliptic longitude l and latitude b (degrees) to right ascension in hours in [0,
      * 24] and declination in degrees, using the obliquity for the same day. Example: l = 0, b = 0
      * gives quadrante(0, 1), which returns 0, so RA 0 h and declination 0.
      */
     private static float[] trasf_ecli_equa(float day, float l, float b) {

          float e = obli_ecli(day)/180f* (float) Math.PI;
          
          l = l / 180f* (float) Math.PI;

          b = b / 180f* (float) Math.PI;

          // RA = quadrante(sin l·cos ε − tan b·sin ε, cos l), a 0–360 degree angle, divided by 15
          // to give hours.
          float ra = quadrante( (float) (Math.sin(l)*Math.cos(e) - Math.tan(b)*Math.sin(e)), (float) Math.cos(l))/15f;

          // Declination = asin(sin b·cos ε + cos b·sin ε·sin l); it is still in radians until the
          // next line.
          float det = (float) Math.asin( (float)(Math.sin(b)*Math.cos(e) + Math.cos(b)*Math.sin(e)*Math.sin(l)));

          det = (det*180f)/ (float) Math.PI;

          return new float[] {ra, det};
     }

     /**
      * Angular separation between two points given as RA in hours (a, c) and declination in
      * degrees (b, d), signed by the RA difference. Example: a = 2, c = 1, b = d = 0 gives 15;
      * swapping a and c gives −15.
      */
     private static float elong(float a, float b, float c, float d) {

          float eel,eel2;

          double e = Math.sin(degreesToRadians(b))*Math.sin(degreesToRadians(d));

          // The RA difference is converted from hours to degrees here and used unfolded inside the
          // cosine.
          eel = a*15f - c*15f;

          // Spherical law of cosines, so the separation is in [0, 180].
          eel2 = radiansToDegrees((float)Math.acos((float)(e + Math.cos(degreesToRadians(eel))*Math.cos(degreesToRadians(b))*Math.cos(degreesToRadians(d)))));

          eel = gradi_360(eel);

          // After folding, an RA difference above 180 (for example −15, which becomes 345) makes
          // the separation negative.
          if(eel>180) {
               return -eel2;}
          else {
               return eel2;
          }
     }

     /**
      * Maps an ecliptic longitude in degrees to a constellation name using fourteen uneven ranges,
      * with the first and last both named Pisces. Ranges are checked in order and include both
      * ends, so a boundary such as exactly 28 returns the earlier name, Pisces. Example: 100 lies
      * between 89 and 117 and gives Gemini. Values below 0, above 360, or NaN match nothing and
      * return an empty string.
      */
     public static String wherePlanetIs(float longitudine) {
          String segni[] = {"Pisces","Aries","Taurus","Gemini","Cancer","Leo","Virgo",
          "Libra","Scorpius","Ophiuchus","Sagittarius","Capricornus","Aquarius","Pisces"};

          final int[] gradi = {0,28,52,89,117,137,173,217,240,248,266,299,328,350,360};

          for(int indice = 0; indice < gradi.length-1; indice++) {
               if(gradi[indice + 1] >= longitudine && gradi[indice] <= longitudine) {
               return segni[indice];
         }
       }
       return "";
     }

     /**
      * Precesses both coordinates from the unprecessed input, computes the hour angle for the
      * observer's position, then finds the altitude from sin h = sin φ·sin δ + cos φ·cos δ·cos H.
      * The location is read again from Observator for every latitude term.
      */
     public static AltazimuthCoordinates getAltazimuthCoordinates(float ascensioneRetta, float declinazione) {
          float a = getAscensioneRettaPrecessata(ascensioneRetta,declinazione);
          float d = getDeclinazionePrecessata(ascensioneRetta,declinazione);
          float p = getAngoloOrario(a,Observator.getPosition());

          float sen_h = (float) (Math.sin(degreesToRadians(Observator.getPosition().getLocation().getLatitude()))*Math.sin(degreesToRadians(d))) + (float) (Math.cos(degreesToRadians(Observator.getPosition().getLocation().getLatitude()))*Math.cos(degreesToRadians(d))*Math.cos(degreesToRadians(p)));

          float azimuth;
          float realheight;

          // Only objects above the horizon (sin h > 0) produce a result; for anything on or below
          // it the method returns null, and callers must handle that.
          if(sen_h > 0f) {
               realheight = (float) Math.toDegrees(Math.asin(sen_h));

               // acos returns an azimuth in [0, 180] that cannot tell east from west; the
               // hour-angle test below picks the side.
               azimuth = (float) Math.toDegrees((Math.acos((Math.sin(degreesToRadians(d)) - Math.sin(degreesToRadians(Observator.getPosition().getLocation().getLatitude()))*Math.sin(degreesToRadians(realheight)))/((Math.cos(degreesToRadians(Observator.getPosition().getLocation().getLatitude()))*Math.cos(degreesToRadians(realheight)))))));

               // p comes from getAngoloOrario and is already in [0, 360), so this test means p <
               // 180. In that case the azimuth is mirrored: an acos result of 100 becomes 260.
               if(Math.abs(p) < 180) {azimuth = 360 - azimuth ;
               }

               return AltazimuthCoordinates.create(realheight, azimuth, a, d);
          }
          return null;
     }

     /**
      * angle is in radians, because it goes straight into Math.cos. Example: length 10 and angle 0
      * give 10.
      */
     public static float getXPolarToCartesianCoordinate(float length, float angle) {
          return (float) (length*Math.cos(angle));
     }

     /**
      * Same radians convention: length 10 and angle π/2 give 10.
      */
     public static float getYPolarToCartesianCoordinate(float length, float angle) {
          return (float) (length*Math.sin(angle));
     }

     /**
      * Mixes float point coordinates with double center coordinates; the result is computed in
      * double and then narrowed to float.
      */
     protected static float distanzaEuclidea(float x_p, float y_p, double x_c, double y_c) {
          return (float) Math.sqrt(Math.pow(x_c-x_p, 2) + Math.pow(y_c-y_p,2));
     }

     protected static String getCoordinataSessagesimale(double coordinata) {     
          
          // Rounded to whole seconds first, so the minutes are whole and never reach 60. Division
          // and % truncate toward zero, so for a negative value the minus sign also shows on the
          // minutes and seconds. Example: 12.5 gives "12° 30' 0''".
          long secondi = Math.round(coordinata * 3600);
          // Whole degrees come from integer division of the rounded seconds, so they truncate
          // toward zero. For −0.5 the degrees are 0 and the sign shows only on the minutes, giving
          // "0° -30' 0''"; −12.5 gives "-12° -30' 0''".
          int i = (int) (secondi / 3600);

          return String.format("%d° %d' %d''",i,secondi % 3600 / 60,secondi % 60);
     }

          /**
           * Maps a bearing in degrees to one of sixteen compass points. Values between −180 and 0
           * (both excluded) are shifted up by 360, and values above 360 or below −180 return
           * "Unknown".
           */
          protected static String formatBearing( double degrees ) {
        String bearing = "Unknown";
        // Normalize
        if( degrees < 0 && degrees > -180 ) degrees += 360;
        if( degrees > 360 || degrees < -180 ) return bearing;
        String[] brg = new String[] { "N", "NNE", "NE", "ENE", "E", "ESE",
                        "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW",
                        "NNW", "N" };
        // The +11.25 offset centers each 22.5-degree sector on its direction. Examples: 350 →
        // 361.25 % 360 = 1.25 → index 0, N; 100 → 111.25/22.5 = 4.94 → index 4, E; 360 → index 0,
        // N.
        double num = ( degrees + 11.25 ) % 360;
        int index = (int)Math.floor( num / 22.5 );
        // −180 itself passes both checks above without being shifted, so num is −168.75 and the
        // index is −8. This test then rejects it and the result stays "Unknown".
        if( index >= 0 && index < brg.length )
                bearing = brg[index];
        return bearing;
}

     /**
      * Null or empty arrays count as all zero. Because NaN != 0 is true, an array holding NaN
      * returns true, while −0.0 equals 0 and does not.
      */
     public static boolean hasNonZeroValue(float[] array) {
          if(array == null || array.length == 0) return false;

          for(float value : array) {
               if(value != 0) return true;
          }

          return false;
     }

     /**
      * Sets every element to 0 in place; a null array makes Arrays.fill throw
      * NullPointerException.
      */
     public static void emptyArray(float[] array) {
          Arrays.fill(array,0);
     }

     /**
      * Converts the observer's longitude from degrees to hours at 4 time minutes per degree. It
      * splits the longitude into whole degrees, whole arcminutes and arcseconds, and the arcsecond
      * part loses its fraction through the int cast. Truncation toward zero keeps all three parts
      * the same sign for negative longitudes.
      */
     protected static float getLongDegreesToHours() {
          float degrees = (float) Observator.getPosition().getLocation().getLongitude();
          int offset = (int) degrees;
          degrees = degrees - offset;
          degrees = degrees * 60;

          int diffMin = (int) degrees;

          degrees = degrees - diffMin;
          degrees = degrees * 60;

          float ore = (offset*4)/60f;
          float minuti = diffMin*4/60f;

          // Example: 12.5 gives offset 12 and diffMin 30; the whole-hour term 48/60 is 0 in
          // integer division, the minutes term is (48 + 2)/60 ≈ 0.8333, and the seconds term is 0,
          // so the result is 0.8333 = 12.5/15.
          return ((offset*4)/60) + ((int) ((ore - (int) ore)*60) + (int) minuti)/60f + ((minuti - (int) minuti)*60 + (int) degrees*0.06666667f)/3600f;
     }

     private static double degreesToRadians(double degrees) {
          return degrees/180.0*Math.PI;
     }

     /**
      * The division runs in double, because Math.PI is double, and the result is narrowed to
      * float. Callers passing a double argument get the double overload above instead.
      */
     private static float degreesToRadians(float degrees) {
          return (float) (degrees/180.0f*Math.PI);
     }

     /**
      * 57.29578 is 180/π rounded to float precision.
      */
     public static float radiansToDegrees(float radians) {
          return radians * 57.29578f;
     }

     /**
      * Scales an arc-minute separation by actualFOV/horizontalFOV. Example: separation 30, actual
      * 1, horizontal 60 gives 0.5. A horizontalFOV of 0 gives Infinity or NaN rather than an
      * exception, because this is float division.
      */
     protected static float getRealHorizontalOVF(float horizontalFOV,float actualFOV, float separationArcMinutes) {
          return (separationArcMinutes*actualFOV)/horizontalFOV;
     }

     protected static float getRealVerticalOVF(float verticalFOV,float actualFOV, float separationArcMinutes) {
          return (separationArcMinutes*actualFOV)/verticalFOV;
     }

     /**
      * Folds an angle into [0, 360]. 360 itself is left as 360, 720 becomes 0, and −30 becomes
      * 330. Negative input is raised by repeated additions, so the number of loop passes grows
      * with its size. NaN fails both tests and is returned unchanged.
      */
     private static float gradi_360(float ascensione_retta_complesso) {

          if (ascensione_retta_complesso > 360) {
               ascensione_retta_complesso %= 360;
          } else if (ascensione_retta_complesso < 0) {
               while(ascensione_retta_complesso < 0) {
                    ascensione_retta_complesso+=360;
               }
          }

          return ascensione_retta_complesso;
     }

     private static float obli_ecli(float day) {

          // Same time variable as in orb_plan. The integer literals are promoted to float because
          // day is float, so no integer division happens.
          float tempo = (day - 2415020)/36525;

          // Obliquity in degrees as a cubic in that time variable. trasf_ecli_equa converts it to
          // radians before use.
          return 23.452293f - 0.0130125f*tempo - 0.00000164f*tempo*tempo + 0.000000503f* tempo * tempo * tempo;
     }

}
