/*
 * Background loader that runs one query for a ListAdapter2 and hands the rows back through the
 * Loader result path. loadInBackground reads the adapter's paging fields and listener to build the
 * query. deliverData keeps the last result so onStartLoading can redeliver it without querying
 * again, while onReset drops it and onStopLoading cancels a running load.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.loader.AttachmentItem;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class PagedCursorLoader extends BaseAsyncLoader {

    /**
     * Weak, so a collected adapter makes loadInBackground return null.
     */
    private Reference<ListAdapter2> callbacksRef;

    private ArrayList<AttachmentItem> data;

    public PagedCursorLoader(Context context, ListAdapter2 callbacks) {
        super(context);
        this.callbacksRef = new WeakReference<ListAdapter2>(callbacks);
        // Each new load waits until at least 500 ms after the previous one finished.
        setUpdateThrottle(500);
    }

    private void deliverData(ArrayList<AttachmentItem> data) {
        // A result arriving after reset is emptied and dropped; a stopped loader still keeps it in
        // data for the next start.
        if (isReset()) {
            if (data != null) {
                data.clear();
            }
            return;
        }

        this.data = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public final void deliverResult(Object data) {
        deliverData((ArrayList<AttachmentItem>) data);
    }

    @Override
    public final Object loadInBackground() {
        ArrayList<AttachmentItem> data = null;
        ListAdapter2 callbacks = callbacksRef.get();
        if (callbacks != null) {
            Context context = callbacks.activityRef.get().getContext();
            String[] projection = callbacks.callback.getProjection();
            String selection = callbacks.callback.getSelection();
            String[] selectionArgs = callbacks.callback.getSelectionArgs();
            String sort = callbacks.callback.getSortOrder();
            // page through the results unless everything is requested
            if (!callbacks.unpaged) {
                // SQLite LIMIT offset,count form: pageNumber 3 with pageSize 20 appends " LIMIT
                // 40,20".
                sort += " LIMIT " + (callbacks.pageNumber - 1) * callbacks.pageSize + ","
                        + callbacks.pageSize;
            }
            Cursor cursor = MessageQueries.queryByUri(context, projection, selection,
                    selectionArgs, sort, callbacks.callback.getContentUri());
            // A null or empty cursor leaves data null, which ListAdapter2 treats as an empty
            // batch; rows for which buildItem returns null are skipped.
            if (cursor != null && cursor.getCount() > 0) {
                data = new ArrayList<AttachmentItem>();
                while (cursor.moveToNext()) {
                    final AttachmentItem item = callbacks.callback.buildItem(cursor);
                    if (item != null) {
                        data.add(item);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    @Override
    protected final void onReset() {
        super.onReset();

        stopLoading();

        if (data != null) {
            data.clear();
            data = null;
        }
    }

    @Override
    protected final void onStartLoading() {
        if (data != null) {
            deliverData(data);
        }
        // A cached result is redelivered first, then a fresh load runs if content changed while
        // stopped or nothing was cached yet.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
        super.onStartLoading();
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }
}
