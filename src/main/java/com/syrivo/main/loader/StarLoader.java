package com.syrivo.main.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.syrivo.main.Calculator;
import com.syrivo.main.MainActivity;
import com.syrivo.main.Observation;
import com.syrivo.main.Observator;

/**
 * Delivers one cursor holding every star row plus five planet rows, sorted by star_name. The
 * planet values are fixed when the loader is constructed.
 */
public class StarLoader extends AsyncTaskLoader<Cursor>{

    // We hold a reference to the Loader's data here.
    private Cursor mCursor;
    private Observator observator;
    private final Loader<Cursor>.ForceLoadContentObserver mObserver;
    private static final String TAG = "StarLoader";
    private String[] effemeridiMercurius = new String[5];
    private String[] effemeridiVenus = new String[5];
    private String[] effemeridiMars = new String[5];
    private String[] effemeridiJupiter = new String[5];
    private String[] effemeridiSaturnus = new String[5];
    private Context context;

    /**
     * Instantiates a new star loader.
     *
     * @param context the context
     */
    public StarLoader(Context context) {
        super(context);
        mObserver = new ForceLoadContentObserver();
    }

    /**
     * Instantiates a new star loader.
     *
     * @param context the context
     * @param bundle bundle holding the "observator"
     *
     */

    public StarLoader(MainActivity context,Bundle bundle) {
        super(context);
        mObserver = new ForceLoadContentObserver();
        this.context =context;
        // At most one reload every 2000 ms, even when each inserted star posts its own change
        // notification.
        setUpdateThrottle(2000);
        // The bundle must hold a Serializable under the key "observator". A null bundle throws
        // NullPointerException.
        observator = (Observator) bundle.getSerializable("observator");
        // Planet positions are computed once here, so every later reload reuses the same instant.
        loadPlanets();
    }


    /**
     * This is where the bulk of our work is done. This function is called in a background thread
     * and should generate a new set of data to be published by the
     * loader.
     */
    @Override
    public Cursor loadInBackground() {
        // Get the source of the data
        Cursor cursor = null;

        SQLiteDatabase db = Database.DatabaseHelper.getInstance(context).getReadableDatabase();

        // Each planet SELECT reads FROM star, so it yields one identical row per star row, and
        // UNION collapses them to one. With 120 stars the result has 125 rows, and with an empty
        // star table it has none. Array slots used: 0 ascension, 1 declination, 3 magnitude, 4
        // constellation name.
        String rawquery = "SELECT * FROM star " +
                "UNION SELECT * FROM (SELECT 'Mercurius' AS star_name,'"+effemeridiMercurius[4]+"' AS star_constellation_name, 'Planet' AS star_type,"+effemeridiMercurius[3] +
                " AS star_magnitude,"+effemeridiMercurius[0]+
                " AS star_ascension," +effemeridiMercurius[1]+
                " AS star_declination,"+
                " 'white' AS star_idmap FROM star " +
                "UNION SELECT 'Venus' AS star_name,'"+effemeridiVenus[4]+"' AS star_constellation_name,'Planet' AS star_type," + effemeridiVenus[3] +
                " AS star_magnitude,"+effemeridiVenus[0]+
                " AS star_ascension," +effemeridiVenus[1]+
                " AS star_declination,"+
                " 'white' AS star_idmap FROM star " +
                "UNION SELECT 'Mars' AS star_name,'"+effemeridiMars[4]+"' AS star_constellation_name, 'Planet' AS star_type," + effemeridiMars[3] +
                " AS star_magnitude,"+effemeridiMars[0]+
                " AS star_ascension," +effemeridiMars[1]+
                " AS star_declination, 'red' AS star_idmap FROM star " +
                "UNION SELECT 'Jupiter' AS star_name,'"+effemeridiJupiter[4]+ "' AS star_constellation_name, 'Planet' AS star_type,"+effemeridiJupiter[3]+
                " AS star_magnitude,"+effemeridiJupiter[0]+
                " AS star_ascension,"+effemeridiJupiter[1]+
                " AS star_declination, 'white' AS star_idmap FROM star " +
                "UNION SELECT 'Saturnus' AS star_name,'"+effemeridiSaturnus[4]+"' AS star_constellation_name,\t'Planet' AS star_type,"+effemeridiSaturnus[3]+
                " AS star_magnitude,"+effemeridiSaturnus[0]+
                " AS star_ascension,"+effemeridiSaturnus[1]+
                " AS star_declination, 'white' AS star_idmap FROM star ) ORDER BY star_name";

        try{
            // A failing query is logged, and the loader then delivers a null cursor.
            cursor = db.rawQuery(rawquery, null);
        }
        catch (Exception e){
            Log.e(TAG, "Star query failed", e);
            if (cursor != null) {
                cursor.close();
            }
        }
        if(cursor!=null){
            // getCount forces the query to run here on the background thread
             cursor.getCount();

             // Registered only after a successful query, once: an earlier registration is dropped
             // first. A change under CONTENT_URI or any child URI triggers a new load through the
             // observer.
             context.getContentResolver().unregisterContentObserver(mObserver);
             context.getContentResolver().registerContentObserver(Provider.StarTable.CONTENT_URI,true,mObserver);
        }

        return cursor;
    }

    /**
     * Called when there is new data to deliver to the client.
     */
    @Override
    public void deliverResult(Cursor cursor) {
        // After a reset no client takes the result, so it is closed here to avoid leaking it.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            // Delivered only while started. Otherwise the cursor is kept in mCursor and handed
            // over by onStartLoading.
            super.deliverResult(cursor);
        }
        // At this point we can release the resources associated with 'oldCursor' if needed;
        // now that the new result is delivered we know that it is no longer in use.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            // Closed only after the new cursor has replaced it, and never when it is the same
            // cursor that was just delivered.
            oldCursor.close();
        }
    }
    /**
     * Called when a load is canceled asynchronously see {@link AsyncTaskLoader}
     *
     * @param cursor Cursor the cursor to close
     */
    @Override
    public void onCanceled(Cursor cursor) {
        // A cancelled load's cursor is never delivered, so this is its only chance to be closed.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Loading planets
     */

    private void loadPlanets(){
        this.effemeridiMercurius = Calculator.pos_pianeti(Observation.getGiulianIstantDate(),0);
        this.effemeridiVenus = Calculator.pos_pianeti(Observation.getGiulianIstantDate(),1);
        this.effemeridiMars  =  Calculator.pos_pianeti(Observation.getGiulianIstantDate(),3);
        this.effemeridiJupiter =Calculator.pos_pianeti(Observation.getGiulianIstantDate(),4);
        this.effemeridiSaturnus =Calculator.pos_pianeti(Observation.getGiulianIstantDate(),5);
        // Slot 2 must parse as a float, or Float.valueOf throws NumberFormatException. Its result
        // overwrites slot 4, which the query reads as the constellation name.
        effemeridiMercurius[4] = Calculator.wherePlanetIs(Float.valueOf(effemeridiMercurius[2]));
        effemeridiVenus[4] = Calculator.wherePlanetIs(Float.valueOf(effemeridiVenus[2]));
        effemeridiMars[4] = Calculator.wherePlanetIs(Float.valueOf(effemeridiMars[2]));
        effemeridiJupiter[4] = Calculator.wherePlanetIs(Float.valueOf(effemeridiJupiter[2]));
        effemeridiSaturnus[4] = Calculator.wherePlanetIs(Float.valueOf(effemeridiSaturnus[2]));
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // Reloads when a change arrived while the loader was stopped, or when nothing has been
        // cached yet.
        if (takeContentChanged() || mCursor == null ) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible. The closed cursor is dropped, so
        // the next start loads anew.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
        cancelLoad();
    }


    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        // Dropping the reference makes the next start run a fresh load.
        mCursor = null;
        context.getContentResolver().unregisterContentObserver(mObserver);
    }
}
