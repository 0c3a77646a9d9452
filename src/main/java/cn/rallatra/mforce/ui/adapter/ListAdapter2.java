/*
 * Pages attachment items out of a content provider through a PagedCursorLoader and keeps them in
 * one growing list. reset, loadNextPage and loadAll set pageNumber, unpaged and refresh and then
 * start or poke the loader. PagedCursorLoader reads those package-visible fields, along with
 * activityRef and callback, in loadInBackground to build its query. onLoadFinished merges each
 * batch into items and reports through LoadMoreListener.
 */
package cn.rallatra.mforce.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.loader.AttachmentItem;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import cn.rallatra.android.framework.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ListAdapter2
        implements LoaderManager.LoaderCallbacks<ArrayList<AttachmentItem>> {
    /**
     * Held weakly; loadInBackground calls get() on it on the loader thread, so the environment
     * must stay reachable while loads run.
     */
    WeakReference<WidgetEnvironment> activityRef;

    private Loader loader;

    int pageSize = 20;

    /**
     * One-based; PagedCursorLoader turns it into the LIMIT offset (pageNumber - 1) * pageSize, so
     * page 3 of 20 starts at row 40.
     */
    int pageNumber = 1;

    /**
     * When true the query has no LIMIT and returns every matching row, and each batch replaces
     * items.
     */
    boolean unpaged = false;

    private boolean refresh;

    LoadMoreListener callback;

    private ArrayList<AttachmentItem> items;

    public ListAdapter2(WidgetEnvironment activity, LoadMoreListener callback) {
        this.activityRef = new WeakReference<WidgetEnvironment>(activity);
        this.callback = callback;
    }

    /**
     * Reuses the loader after the first call; onContentChanged makes a started loader query again
     * with the current paging fields.
     */
    private void startLoader() {
        if (loader == null) {
            this.loader = WidgetHelper.initLoader(activityRef.get(),
                    20004, this);
        } else {
            this.loader.onContentChanged();
        }
    }

    public final boolean reset() {
        this.unpaged = false;
        this.pageNumber = 1;
        this.refresh = true;
        startLoader();

        return false;
    }

    public final void loadNextPage() {
        this.unpaged = false;

        this.refresh = false;
        pageNumber++;
        startLoader();
    }

    /**
     * Leaves refresh and pageNumber untouched; unpaged alone makes the query drop its LIMIT and
     * onLoadFinished clear items.
     */
    public final void loadAll() {
        this.unpaged = true;
        startLoader();
    }

    public final long getLastItemId() {
        if (items != null && !items.isEmpty()) {
            return items.get(items.size() - 1).getTimestamp();
        }
        return 0;
    }

    /**
     * Returns the last item's praise count as text, such as "7", or an empty string when nothing
     * is loaded.
     */
    public final String getLastItemKey() {
        if (items != null && !items.isEmpty()) {
            return String.valueOf(items.get(items.size() - 1).getPraiseCount());
        }
        return "";
    }

    public final String getLastItemUri() {
        if (items != null && !items.isEmpty()) {
            return items.get(items.size() - 1).getUri();
        }
        return "";
    }

    @Override
    public final Loader<ArrayList<AttachmentItem>> onCreateLoader(int id, Bundle args) {
        WidgetEnvironment activity = activityRef.get();
        return new PagedCursorLoader(activity.getContext(), this);
    }

    @Override
    public final void onLoadFinished(Loader<ArrayList<AttachmentItem>> loader,
            ArrayList<AttachmentItem> data) {
        switch (loader.getId()) {
            case 20004: {
                if (items == null) {
                    items = new ArrayList<AttachmentItem>();
                }
                // Cleared before onItemsChanged, so for a reset or full load the listener sees the
                // old list already empty.
                if (refresh || unpaged) {
                    items.clear();
                }
                if (data == null) {
                    data = new ArrayList<AttachmentItem>();
                }
                callback.onItemsChanged(items, data);
                if (!unpaged) {
                    boolean isMore = data.size() >= pageSize;
                } else {
                    boolean isMore = data.size() >= pageNumber * pageSize;
                }
                if (!data.isEmpty()) {
                    ArrayList<String> uris = new ArrayList<String>();
                    for (AttachmentItem item : data) {
                        if (!StringUtil.isEmpty(item.getUri())) {
                            uris.add(item.getUri());
                        }
                        items.add(item);
                    }
                }
                // Called for empty batches too, once the new items are appended.
                callback.onItemsLoaded(items);
                break;
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader<ArrayList<AttachmentItem>> loader) {
    }
}
