/*
 * Loads, in the background, a cursor of child messages for one owner, category and filter, sorted
 * newest first by creation timestamp. It reloads when content observers report a change to the
 * owner's list URI, and also to the attachment-status URI when watchGroup is set. The observer is
 * registered on the first start and dropped on reset. A content change that is rolled back is kept
 * so that the next take still reports it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.loader.SimpleCursorLoader;

public final class ContentCursorLoader extends SimpleCursorLoader {

    private Context context;
    private String ownerId;
    private String category;
    private String filter;
    private boolean watchGroup;

    public ContentCursorLoader(Context c, String ownerId, String category,
            String filter, boolean watchGroup) {
        super(c);
        this.context = c;
        this.ownerId = ownerId;
        this.category = category;
        this.filter = filter;
        this.watchGroup = watchGroup;
        // Sets a minimum gap of 500 ms between reloads, so a burst of change notifications does
        // not re-query for each one.
        setUpdateThrottle(500);
    }

    @Override
    public Cursor loadInBackground() {
        // Uses the projection shared with CheckBoxViewHolderBase, so rows carry the columns that
        // view holder reads.
        return MessageQueries.querySystemChildMsgs(context, CheckBoxViewHolderBase.projection, ownerId, category, filter, "AppMsg.createTimestamp DESC");
    }

    /**
     * Is null until the first start and again after each reset; one instance serves both watched
     * URIs.
     */
    private ForceLoadContentObserver observer;
    /**
     * Is set by a rollback and cleared by the next takeContentChanged, so a rolled-back change is
     * reported once more.
     */
    private boolean contentChangedPending;

    @Override
    protected void onReset() {
        // Unregisters and clears the observer, so the next start registers a fresh one.
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        super.onReset();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // The null check keeps repeated starts from registering the same observer twice.
        if (observer == null) {

            observer = new ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();


            resolver.registerContentObserver(AppMsgManager.getListUri(ownerId, category), false, observer);
            // Attachment status changes trigger a reload only when the loader was built with
            // watchGroup true.
            if (watchGroup) {
                resolver.registerContentObserver(AppMsgManager.attachmentStatusUri(ownerId), false, observer);
            }
        }
    }

    @Override
    public void rollbackContentChanged() {
        super.rollbackContentChanged();
        contentChangedPending = true;
    }

    @Override
    public boolean takeContentChanged() {
        final boolean given = contentChangedPending;
        contentChangedPending = false;
        // Reports a change when a rollback left one pending or the base class has one; the pending
        // flag is always cleared first.
        return given || super.takeContentChanged();
    }
}
