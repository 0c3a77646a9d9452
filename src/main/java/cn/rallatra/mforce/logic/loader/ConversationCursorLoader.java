/*
 * Loads the current user's chat sessions as a cursor from ConversationUris.chatUri, newest first,
 * optionally narrowed by a name filter. setFilter stores a new filter and reports a content
 * change, which the inherited loader turns into a reload. On start it registers one observer on
 * the message, IM and contact URIs, descendants included, and removes it on reset. forcedChange
 * makes a rolled-back change show up once more in takeContentChanged.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.ConversationUris;
import cn.rallatra.mforce.logic.db.ImUris;

public final class ConversationCursorLoader
        extends SimpleCursorLoader
{
    protected String userId;
    protected String filter;
    private ForceLoadContentObserver observer;
    private boolean forcedChange;

    /**
     * Columns come from several joined tables, named by table prefix. The leading DISTINCT applies
     * to the whole row, so only rows identical in every listed column are merged.
     */
    public static final String[] PROJECTION = { "DISTINCT IMSession._id AS _id",
            "IMSession.contactId", "IMSession.timestamp",
            "IMSession.newMsgCount", "Contact.name",
            "Contact.type", "Contact.avatar", "IMMsg.type",
            "textContent", "remoteTimestamp", "IMMsg.mt",
            "Attachment.type", "IMMsg.status", "cc.name",
            "MsgMember.userName",
            "MsgMember.userAvatar", "MsgMember.userType",
            "OtherPerson.name", "cmm.userName",
            "Contact.position" };

    public ConversationCursorLoader(final Context context,
            final String filter,
            final String userId) {
        super(context);
        this.filter = filter;
        this.userId = userId;
        setUpdateThrottle(500L);
    }

    /**
     * The reload started by onContentChanged reads the new filter in loadInBackground.
     */
    public final void setFilter(final String filter) {
        this.filter = filter;
        onContentChanged();
    }

    @Override
    public final void deliverResult(final Cursor cursor) {
        super.deliverResult(cursor);
        return;
    }

    @Override
    public final Cursor loadInBackground() {
        SystemClock.uptimeMillis();
        ContentResolver resolver = getContext()
                .getContentResolver();
        Cursor cursor;
        // A null filter and an empty filter both take the unfiltered branch.
        if ((this.filter != null) && (!"".equals(this.filter))) {
            // Example: filter "li" becomes "%li%" and is matched against both the name and quanPin
            // columns; a % or _ typed in the filter also acts as a wildcard.
            String pattern = String.format("%%%s%%", this.filter);
            cursor = resolver.query(ConversationUris.chatUri,
                    PROJECTION,
                    "(Contact.name LIKE ? OR Contact.quanPin LIKE ?) AND IMSession.userId=?",
                    new String[] { pattern, pattern, this.userId },
                    "IMSession.timestamp DESC");
        } else {
            cursor = resolver.query(ConversationUris.chatUri,
                    PROJECTION,
                    "IMSession.userId=?",
                    new String[] { this.userId },
                    "IMSession.timestamp DESC");
        }

        // Touch the count so the query runs on the background thread
        if (cursor != null) {
            // Forces the query to run on the background thread rather than when the cursor is
            // first read.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    protected final void onReset() {
        super.onReset();

        // Only the observer is released here; handling of the cursor on reset is left to the
        // superclass call above.
        if (this.observer != null) {
            ContentResolver resolver = getContext()
                    .getContentResolver();
            resolver.unregisterContentObserver(this.observer);
            this.observer = null;
        }
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        // One observer is registered on three URIs, so the single unregister call in onReset
        // removes it from all of them.
        if (this.observer == null) {
            this.observer = new ForceLoadContentObserver();
            ContentResolver resolver = getContext()
                    .getContentResolver();
            resolver
                    .registerContentObserver(
                            ConversationUris.messagesUri,
                            true, this.observer);
            resolver.registerContentObserver(ImUris.imUri, true,
                    this.observer);
            resolver.registerContentObserver(
                    ContactUris.contactUri, true, this.observer);
        }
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
