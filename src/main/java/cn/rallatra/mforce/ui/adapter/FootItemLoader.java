package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Background loader of CardDataSource: queries one page of cards, or all rows, and maps them
 * through its CardListener. It keeps the last result so it can be delivered again on restart.
 * Works like FootItemLoader does for CardDataSource.
 */
public final class FootItemLoader extends BaseAsyncLoader {

    /**
     * Held weakly. Once the data source is gone, loadInBackground returns null.
     */
    private Reference<CardDataSource> sourceRef;

    /**
     * The last result, kept until reset so a restart can show it without a query.
     */
    private ArrayList<FootItem> data;

    public FootItemLoader(Context context, CardDataSource source) {
        super(context);
        this.sourceRef = new WeakReference<CardDataSource>(source);
        // Passes a 500 ms update throttle to the base loader.
        setUpdateThrottle(500);
    }

    private void deliverData(ArrayList<FootItem> data) {
        // After a reset, the result is cleared and thrown away instead of delivered.
        if (isReset()) {
            if (data != null) {
                // Clears the list in place, so anyone still holding this list sees it empty too.
                data.clear();
            }
            return;
        }

        // Cached so onStartLoading can deliver it again without querying.
        this.data = data;

        // Delivered only while started. Otherwise it is just held.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public final void deliverResult(Object data) {
        // loadInBackground only ever returns an ArrayList<FootItem> or null, so this cast holds
        // for the loader's own results.
        deliverData((ArrayList<FootItem>) data);
    }

    @Override
    public final Object loadInBackground() {
        ArrayList<FootItem> data = null;
        // Taken once into a local, so the source stays reachable for the whole load.
        CardDataSource source = sourceRef.get();
        if (source != null) {
            Context context = source.activityRef.get().getContext();
            String[] projection = source.callbacks.getProjection();
            String selection = source.callbacks.getSelection();
            String[] selectionArgs = source.callbacks.getSelectionArgs();
            String sort = source.callbacks.getSortOrder();
            // page through the results unless everything is requested
            if (!source.unpaged) {
                // The clause is appended to the sort order. For page 3 with size 20, this adds "
                // LIMIT 40,20", which is rows 41 to 60.
                sort += " LIMIT " + (source.pageNumber - 1) * source.pageSize + ","
                        + source.pageSize;
            }
            // pageNumber counts from 1. Page 1 gives offset 0, and page 0 would give a negative
            // offset.
            Cursor cursor = MessageQueries.queryByUri(context, projection, selection,
                    selectionArgs, sort, source.callbacks.getContentUri());
            // An empty or null cursor gives null data, not an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                data = new ArrayList<FootItem>();
                while (cursor.moveToNext()) {
                    final FootItem item = source.callbacks.parseCursor(cursor);
                    // Rows the mapper returns null for are skipped, so a page may hold fewer items
                    // than pageSize.
                    if (item != null) {
                        data.add(item);
                    }
                }
            }
            // The cursor is closed only after every row has been mapped.
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    @Override
    protected final void onReset() {
        super.onReset();

        // A reset stops loading and drops the cached result, so the next start queries again.
        stopLoading();

        if (data != null) {
            // Cleared before being dropped, so a list already delivered to the adapter is emptied
            // too.
            data.clear();
            data = null;
        }
    }

    @Override
    protected final void onStartLoading() {
        // A cached result is delivered at once. A new load is forced if content changed (through
        // startLoader) or if nothing is cached yet.
        if (data != null) {
            deliverData(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
        super.onStartLoading();
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        // Stopping cancels any load that is still running.
        cancelLoad();
    }
}
