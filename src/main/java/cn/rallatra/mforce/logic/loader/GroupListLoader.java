/*
 * Loads Inventory rows for a group id, user and optional filter in the background and caches the
 * list between starts. Its lifecycle matches BaseListLoader. It registers one observer on
 * PictureUris.uri on start and removes it on reset. It forces a load when nothing is cached or a
 * change is pending, cancels on stop, and drops results that arrive after reset.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;

import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.logic.db.PictureUris;

import java.util.ArrayList;

public final class GroupListLoader
        extends BaseAsyncLoader
{
    private ArrayList<Inventory> groups;
    private String userId;
    private String groupId;
    private String filter;
    private ForceLoadContentObserver observer;
    private boolean forcedChange;
    private Context context;

    /**
     * Without an app filter.
     */
    public GroupListLoader(Context context, String userId, String groupId) {
        // Passes a null filter on to findByMsgId.
        this(context, userId, groupId, null);
    }

    public GroupListLoader(Context context,
            String userId, String groupId,
            String filter) {
        super(context);
        this.userId = userId;
        this.groupId = groupId;
        this.filter = filter;
        this.context = context;
        // Spaces background loads at least 500 ms apart, so a burst of change notices causes one
        // query.
        setUpdateThrottle(500L);
    }

    @Override
    public final void deliverResult(Object data) {
        ArrayList<Inventory> list = (ArrayList<Inventory>) data;
        // A result arriving after reset is dropped and not cached.
        if (!isReset()) {
            this.groups = list;
            if (isStarted())
                super.deliverResult(list);
        }
    }

    @Override
    public final Object loadInBackground() {
        // The argument order here is filter, groupId, userId, unlike the constructor's order.
        return Inventory.findByMsgId(this.context, this.filter, this.groupId,
                this.userId);
    }

    @Override
    protected final void onReset() {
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
    protected final void onStartLoading() {
        super.onStartLoading();
        if (this.observer == null) {
            this.observer = new ForceLoadContentObserver();
            ContentResolver resolver = getContext()
                    .getContentResolver();
            resolver.registerContentObserver(PictureUris.uri, true,
                    this.observer);
        }
        // A null cache means no load has finished yet, so the first start always loads.
        if ((takeContentChanged()) || (this.groups == null))
            forceLoad();
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    public final void rollbackContentChanged() {
        super.rollbackContentChanged();
        // Keeps the change pending so the next takeContentChanged still reports it.
        this.forcedChange = true;
    }

    @Override
    public final boolean takeContentChanged() {
        boolean changed = (this.forcedChange) || (super.takeContentChanged());
        // Cleared so a rollback is reported only once.
        this.forcedChange = false;
        return changed;
    }
}
