/*
 * Reads the stars raw resource on a background thread, one pipe-separated record per line, and
 * inserts each record as a row under the star content URI through the content resolver. The
 * listener passed to the constructor is told once loading ends, from onPostExecute. A cancelled
 * run stops before the next line and never reaches that callback.
 */
package com.syrivo.main.loader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syrivo.main.MainActivity;
import com.syrivo.main.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
  Asynchronous task used to load data from the stars raw resource

 */
public class FileLoaderTask extends AsyncTask<Activity, Integer, Integer> {

    private FileLoaderTaskListener fileTaskListener;

    public FileLoaderTask(FileLoaderTaskListener fileTaskListener) {
        this.fileTaskListener = fileTaskListener;
    }

    @Override @SuppressWarnings("unchecked")
    protected Integer doInBackground(Activity... params) {

        // The first argument must be a MainActivity, or this cast throws ClassCastException.
        MainActivity context = (MainActivity) params[0];
        ContentResolver contentResolver = context.getContentResolver();
        InputStream rawDataStream = context.getResources().openRawResource(R.raw.stars);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(rawDataStream),(8*1024));
        String line;

        try {
            while ((line = bufferedReader.readLine()) != null) {
                if (isCancelled()) {
                    return null;
                }

                // Splits on a literal pipe, which is why the regex escape is needed. Records with
                // fewer than seven fields, such as blank lines, are skipped, and any fields after
                // the seventh are ignored.
                String[] fields = TextUtils.split(line, "\\|");
                if (fields.length < 7) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(Provider.StarTable.COLUMN_NAME_NAME, fields[0].trim());
                values.put(Provider.StarTable.COLUMN_NAME_CONSTELLATIONNAME, fields[1].trim());
                values.put(Provider.StarTable.COLUMN_NAME_TYPE, fields[2].trim());
                // The numbers are stored as trimmed text. SQLite's REAL column affinity converts
                // numeric text when the row is inserted.
                values.put(Provider.StarTable.COLUMN_NAME_MAGNITUDE, fields[3].trim());
                values.put(Provider.StarTable.COLUMN_NAME_ASCENSION, fields[4].trim());
                values.put(Provider.StarTable.COLUMN_NAME_DECLINATION, fields[5].trim());
                values.put(Provider.StarTable.COLUMN_NAME_IDMAP,fields[6].trim());

                contentResolver.insert(Provider.StarTable.CONTENT_URI, values);

            }
        } catch (IOException ioe) {
            // The exception is rethrown unchecked so the failure surfaces from the background
            // thread. The finally block still closes the reader.
            throw new RuntimeException(ioe.getMessage(), ioe);
        }finally {
            try{
                bufferedReader.close();
            }
            catch (IOException io){
                io.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        fileTaskListener.onPostExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
