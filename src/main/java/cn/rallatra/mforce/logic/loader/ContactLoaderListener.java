package cn.rallatra.mforce.logic.loader;

import android.database.Cursor;

/**
 * The list widget a ContactLoaderCallbacks loads for: it runs the query and takes the result.
 */
public interface ContactLoaderListener {

    /**
     * Runs the widget's query. Called on a background thread.
     */
    Cursor loadCursor(ContactLoaderCallbacks callbacks);

    /**
     * Takes a new result on the main thread; the widget owns the cursor from then on.
     */
    void onCursorLoaded(ContactLoaderCallbacks callbacks, Cursor cursor);

    /**
     * The loader was reset: the widget drops the cursor it shows.
     */
    void clear();
}
