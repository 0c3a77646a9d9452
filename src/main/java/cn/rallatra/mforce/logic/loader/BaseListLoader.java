/*
 * Loads a list of ProductInfo rows off the main thread and keeps the last finished list so a
 * restart can reuse it. On start it registers one observer on PictureUris.uri and forces a load
 * when nothing is cached or a change is pending. loadInBackground calls loadItems, which
 * subclasses may replace. deliverResult caches the list and passes it on only while started.
 * onReset removes the observer, and the forcedChange flag makes a rolled-back change count once
 * more on the next takeContentChanged.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;

import cn.rallatra.mforce.logic.db.PictureUris;
import cn.rallatra.mforce.logic.db.ProductInfo;

import java.util.ArrayList;

public class BaseListLoader
        extends BaseAsyncLoader
{
    private ArrayList<ProductInfo> items;
    private Context context;
    private String accountId;
    private String category;
    private String filter;
    private ForceLoadContentObserver observer;
    private boolean forcedChange;

    public BaseListLoader(final Context context,
            final String accountId,
            final String category, final String filter) {
        super(context);
        this.context = context;
        this.accountId = accountId;
        this.category = category;
        this.filter = filter;
        // Spaces background loads at least 500 ms apart, so a burst of change notices does not run
        // a query for each one.
        setUpdateThrottle(500L);
    }

    protected final String getCategory() {
        return this.category;
    }

    /**
     * Subclasses can replace this query; its result reaches deliverResult unchanged through
     * loadInBackground.
     */
    protected ArrayList<ProductInfo> loadItems() {
        return ProductInfo.queryByUserTypeApp(this.context, this.category,
                this.accountId, this.filter);
    }

    @Override
    public void deliverResult(Object data) {
        ArrayList<ProductInfo> list = (ArrayList<ProductInfo>) data;
        // A result arriving after reset is dropped and not cached.
        if (!isReset()) {
            this.items = list;
            if (isStarted())
                super.deliverResult(list);
        }
    }

    @Override
    public Object loadInBackground() {
        return this.loadItems();
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (this.observer != null) {
            ContentResolver resolver = getContext()
                    .getContentResolver();
            resolver.unregisterContentObserver(this.observer);
            this.observer = null;
        }
        stopLoading();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (this.observer == null) {
            this.observer = new ForceLoadContentObserver();
            ContentResolver resolver = getContext()
                    .getContentResolver();
            resolver.registerContentObserver(PictureUris.uri, true,
                    this.observer);
        }
        // A null cache means no load has finished yet, so the first start always loads.
        if ((takeContentChanged()) || (this.items == null))
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    public void rollbackContentChanged() {
        super.rollbackContentChanged();
        // Marks the change as still pending, so the next takeContentChanged reports it even if the
        // inherited flag was already taken.
        this.forcedChange = true;
    }

    @Override
    public boolean takeContentChanged() {
        boolean changed = (this.forcedChange) || (super.takeContentChanged());
        // Cleared here so one rollback is reported only once.
        this.forcedChange = false;
        return changed;
    }
}
