/*
 * Queries attachments joined with their messages for one node and account, newest first, and turns
 * each cursor row into an AttachmentItem. The protected hooks projection, sortOrder and
 * queryCursor feed loadAttachments, which reads columns by fixed index, so an override must keep
 * the ten columns in the same order. The loader caches the delivered list and reloads when the
 * attachment URI changes. A local change flag keeps a rolled-back change visible to the next
 * start.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class BaseAttachmentLoader extends BaseAsyncLoader {

    /**
     * mode starts at 1 and becomes the type of every item; extra starts null and is passed as the
     * extension filter of the query.
     */
    public BaseAttachmentLoader(Context context, String nodeId, String userId) {
        super(context);
        this.context = context;
        mode = 1;
        accountId = userId;

        this.nodeId = nodeId;

        extra = null;
    }

    protected Context context;

    protected int mode;

    protected String extra;

    protected String accountId;

    protected String nodeId;

    /**
     * Column order here fixes the indexes read in loadAttachments: index 8 is read as an int and
     * index 9 as a long timestamp.
     */
    protected String[] projection() {
        return new String[] {
                "Attachment._id",               // 0
                "Attachment.fileName",          // 1
                "Attachment.appId",             // 2
                "Attachment.msgId",             // 3
                "Attachment.localUri",          // 4
                "Attachment.remoteUri",         // 5
                "AppMsg.behaviorId",            // 6
                "AppMsg.preview",               // 7
                "AppMsg.praiseCount",           // 8
                "AppMsg.createTimestamp",       // 9
        };
    }

    protected String sortOrder() {
        String sort = "AppMsg.createTimestamp DESC ";
        return sort;
    }

    protected Cursor queryCursor() {
        String orders = sortOrder();
        String[] args = projection();
        return MessageQueries.queryAttachmentsByExtensionType(context,
                nodeId, accountId, extra, args, orders);
    }

    /**
     * Returns null when the query yields no cursor, and otherwise a list that is empty when no
     * rows match; in both cases the cursor is then passed to BaseDao.closeCursor.
     */
    public List<AttachmentItem> loadAttachments() {
        Cursor cursor = queryCursor();
        List<AttachmentItem> list = null;
        if (cursor != null) {
            list = new ArrayList<AttachmentItem>();
            AttachmentItem temp;
            while (cursor.moveToNext()) {
                temp = new AttachmentItem();
                temp.setId(cursor.getString(0));
                temp.setFileName(cursor.getString(1));
                temp.setAppId(cursor.getString(2));
                temp.setMsgId(cursor.getString(3));
                temp.setLocalUri(cursor.getString(4));
                temp.setRemoteUri(cursor.getString(5));
                temp.setBehaviorId(cursor.getString(6));
                temp.setPreview(cursor.getString(7));
                // Column 8 is the praise count.
                temp.setPraiseCount(cursor.getInt(8));
                // Every item gets the loader's mode rather than a value from the row.
                temp.setType(mode);
                temp.setTimestamp(cursor.getLong(9));
                list.add(temp);
            }
        }
        BaseDao.closeCursor(cursor);

        return list;
    }

    private List<AttachmentItem> result;

    /**
     * After a reset the data is dropped, neither cached nor cleared; otherwise it is cached and
     * passed on only while started.
     */
    @Override
    public void deliverResult(Object data) {
        List<AttachmentItem> result = (List<AttachmentItem>)data;

        if (!isReset()) {
            this.result = result;
            if (isStarted()) {
                super.deliverResult(result);
            }
        }
    }

    @Override
    public Object loadInBackground() {
        return loadAttachments();
    }

    /**
     * Unregisters the observer, then stops loading; the cached result is not released here.
     */
    @Override
    protected void onReset() {
        super.onReset();

        if (observer != null) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.unregisterContentObserver(observer);
            observer = null;
        }

        stopLoading();
    }

    private Loader<List<AttachmentItem>>.ForceLoadContentObserver observer;

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (observer == null) {
            observer =
                new ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();
            resolver.registerContentObserver(AmUris.uri, true, observer);
        }

        // Loads when a change is pending or no result has been cached.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    /**
     * Sets a local flag besides the superclass rollback, so the next takeContentChanged still
     * reports true even if the superclass no longer holds the change.
     */
    @Override
    public void rollbackContentChanged() {
        super.rollbackContentChanged();
        contentChanged = true;
    }

    private boolean contentChanged;

    /**
     * Reports a change if either the local flag or the superclass has one, and clears the local
     * flag so each rolled-back change triggers at most one reload.
     */
    @Override
    public boolean takeContentChanged() {
        boolean result = contentChanged || super.takeContentChanged();
        contentChanged = false;
        return result;
    }
}
