package cn.rallatra.mforce.logic.loader;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.HashMap;

/**
 * Loads a list widget's cursor off the main thread and reloads it when the data under the cursor
 * changes. With the cache on, it also keeps each row's sort rank by msgId (column 1) for the
 * widget's unread counting: 1 when the newest reply (column 12) is the user's own, 2 when the
 * newest reply is unread (column 11 is -10), 0 otherwise.
 */
public final class ContactLoaderCallbacks {

    private static final String TAG = "ContactLoaderCallbacks";

    private final WidgetEnvironment host;

    private final ContactLoaderListener listener;

    private final boolean grouped;

    private final boolean dismissProgress;

    private final boolean searchable;

    private final boolean cacheEnabled;

    /**
     * Bound to the main looper, so change notices and the reloads they start run on the main
     * thread, where task and cursor are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Refilled for each loaded cursor and read only through getSortRank.
     */
    private final HashMap<String, Integer> sortRanks = new HashMap<String, Integer>();

    private LoadTask task;

    private Cursor cursor;

    private ContentObserver observer;

    private boolean reset;

    /**
     * A reload was asked for while a load ran; it starts once that load is done.
     */
    private boolean reloadPending;

    public ContactLoaderCallbacks(WidgetEnvironment host, ContactLoaderListener listener,
            boolean grouped, boolean dismissProgress, boolean searchable, boolean cacheEnabled) {
        this.host = host;
        this.listener = listener;
        this.grouped = grouped;
        this.dismissProgress = dismissProgress;
        this.searchable = searchable;
        this.cacheEnabled = cacheEnabled;
    }

    public final WidgetEnvironment getHost() {
        return host;
    }

    public final boolean isGrouped() {
        return grouped;
    }

    public final boolean isSearchable() {
        return searchable;
    }

    /**
     * Starts a load; while one runs, another follows it.
     */
    public final void startLoading() {
        reset = false;
        // One task runs at a time. Any number of requests during a load fold into a single
        // follow-up load.
        if (task != null) {
            reloadPending = true;
            return;
        }
        task = new LoadTask(this);
        task.execute();
    }

    /**
     * Loads again, as after a change of the data.
     */
    public final void refresh() {
        startLoading();
    }

    /**
     * Stops loading and watching, drops the rank cache and tells the widget to drop its cursor.
     */
    public final void reset() {
        reset = true;
        reloadPending = false;
        if (task != null) {
            // cancel(false) lets a running query finish. Its cursor then goes to onCancelled,
            // which closes it.
            task.cancel(false);
            task = null;
        }
        unwatch();
        // The cursor is not closed here, because the widget owns it and drops it in clear().
        cursor = null;
        sortRanks.clear();
        listener.clear();
    }

    /**
     * The cached rank of the row with this msgId; 0 when it is unknown or the cache is off.
     */
    public final int getSortRank(String msgId) {
        if (!cacheEnabled || msgId == null) {
            return 0;
        }
        Integer rank = sortRanks.get(msgId);
        return rank != null ? rank.intValue() : 0;
    }

    final Cursor runQuery() {
        Cursor c = listener.loadCursor(this);
        if (c != null) {
            // Fills the cursor's window here, off the main thread.
            c.getCount();
        }
        return c;
    }

    final void onLoaded(LoadTask finished, Cursor c) {
        // A result from any task other than the current one is closed and never reaches the
        // widget.
        if (finished != task) {
            if (c != null) {
                c.close();
            }
            return;
        }
        task = null;
        if (reset) {
            if (c != null) {
                c.close();
            }
            return;
        }
        // Ranks are computed before the widget gets the cursor, so getSortRank already answers for
        // the new rows at the first bind.
        if (cacheEnabled) {
            computeRanks(c);
        }
        // Stops watching the previous cursor before the new one is watched. The old cursor itself
        // is left to the widget.
        unwatch();
        cursor = c;
        if (c != null) {
            observer = new ChangeObserver(this);
            c.registerContentObserver(observer);
        }
        listener.onCursorLoaded(this, c);
        if (dismissProgress) {
            host.setLoading(false);
        }
        // A reload asked for during this load starts now, against the current data.
        if (reloadPending) {
            reloadPending = false;
            startLoading();
        }
    }

    final void onChanged() {
        if (!reset) {
            startLoading();
        }
    }

    final Handler getHandler() {
        return handler;
    }

    private void computeRanks(Cursor c) {
        sortRanks.clear();
        // At least 13 columns are needed because columns 11 and 12 are read. A shorter or empty
        // cursor leaves the cache empty.
        if (c == null || c.getColumnCount() < 13 || !c.moveToFirst()) {
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        do {
            String msgId = c.getString(1);
            if (msgId == null) {
                // Inside do-while, continue jumps to moveToNext(), so a row without a msgId is
                // skipped rather than looped on.
                continue;
            }
            int rank = 0;
            String childFrom = c.getString(12);
            // The own-reply rule wins: a row whose newest reply is the user's gets 1 even when
            // column 11 is -10.
            if (!c.isNull(12) && StringUtil.equalsNonNull(childFrom, userId)) {
                rank = 1;
            } else if (!c.isNull(11) && c.getInt(11) == -10) {
                rank = 2;
            }
            // When msgIds repeat, the later row's rank replaces the earlier one.
            sortRanks.put(msgId, Integer.valueOf(rank));
        } while (c.moveToNext());
        // Rewinds to before the first row, so the widget reads from the start.
        c.moveToPosition(-1);
    }

    private void unwatch() {
        if (cursor != null && observer != null) {
            try {
                cursor.unregisterContentObserver(observer);
            } catch (IllegalStateException e) {
                // Already unregistered when the widget closed the cursor.
                AppLogger.logWarning(TAG, "unregisterContentObserver: " + e.getMessage());
            }
        }
        observer = null;
    }

    private static final class ChangeObserver extends ContentObserver {
        private final ContactLoaderCallbacks owner;

        ChangeObserver(ContactLoaderCallbacks owner) {
            super(owner.getHandler());
            this.owner = owner;
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Notices sent by this process itself also trigger a reload.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            owner.onChanged();
        }
    }

    private static final class LoadTask extends AsyncTask<Void, Void, Cursor> {
        private final ContactLoaderCallbacks owner;

        LoadTask(ContactLoaderCallbacks owner) {
            this.owner = owner;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            try {
                // A runtime error in the query is logged and becomes a null cursor, which onLoaded
                // passes on to the widget.
                return owner.runQuery();
            } catch (RuntimeException e) {
                AppLogger.logError(TAG, "loadCursor error.", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Cursor result) {
            owner.onLoaded(this, result);
        }

        @Override
        protected void onCancelled(Cursor result) {
            // A cancelled task's cursor is never shown, so it is closed here.
            if (result != null) {
                result.close();
            }
        }
    }
}
