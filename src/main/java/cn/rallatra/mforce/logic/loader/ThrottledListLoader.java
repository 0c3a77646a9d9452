/*
 * Loads the cc members of one message for a user and target, throttled to at most one load every
 * half second. The last list is cached and redelivered on start. It reloads when the mass message
 * URI or any descendant changes. A local flag keeps a rolled-back change pending for the next
 * start.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MsgMember2;

import java.util.ArrayList;

public final class ThrottledListLoader extends BaseAsyncLoader {

    public ThrottledListLoader(Context context, String userId,
            String sourceId, String targetId) {
        super(context);
        ctx = context;
        accountId = userId;
        msgId = sourceId;
        this.targetId = targetId;

        setUpdateThrottle(500); // 0.5s
    }

    private String accountId;

    private String msgId;

    private String targetId;

    // caches loaded result
    private ArrayList<MsgMember2> result;

    private Context ctx;

    @Override
    public final void deliverResult(Object data) {
        // After a reset the incoming list is emptied rather than kept; otherwise it is cached and
        // delivered only while started.
        ArrayList<MsgMember2> result = (ArrayList<MsgMember2>)data;

        if (isReset()) {
            if (result != null) {
                result.clear();
            }
        } else {
            this.result = result;

            if (isStarted()) {
                super.deliverResult(result);
            }
        }
    }

    @Override
    public final Object loadInBackground() {
        // The result may be null; a null result leaves nothing cached, so the next start loads
        // again.
        ArrayList<MsgMember2> list = MsgMember2.listCcMembers(ctx,
                accountId, msgId, targetId);
        return list;
    }

    /**
     * Unregisters the observer, stops loading, then empties and drops the cached list.
     */
    @Override
    protected final void onReset() {
        super.onReset();

        if (observer != null) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.unregisterContentObserver(observer);
            observer = null;
        }

        stopLoading();

        if (result != null) {
            result.clear();
            result = null;
        }
    }

    private Loader<ArrayList<MsgMember2>>.ForceLoadContentObserver observer;

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        if (observer == null) {
            observer =
                new ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();
            resolver.registerContentObserver(MassMessageUris.uri, true, observer);
        }

        // Reloads on a pending change or when nothing is cached.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    /**
     * Keeps a local record of the rolled-back change so the next takeContentChanged reports it.
     */
    @Override
    public final void rollbackContentChanged() {
        super.rollbackContentChanged();
        contentChanged = true;
    }

    private boolean contentChanged;

    /**
     * Combines the local flag with the superclass result and clears the local flag, so one
     * rollback forces one reload.
     */
    @Override
    public final boolean takeContentChanged() {
        boolean result = contentChanged || super.takeContentChanged();
        contentChanged = false;
        return result;
    }
}
