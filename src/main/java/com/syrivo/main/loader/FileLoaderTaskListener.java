/*
 * Callback run on the UI thread when a FileLoaderTask finishes loading.
 */
package com.syrivo.main.loader;

public interface FileLoaderTaskListener {
    void onPostExecute();
}
