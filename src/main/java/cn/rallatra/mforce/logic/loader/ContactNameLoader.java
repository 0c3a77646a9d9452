/*
 * Loads the members of one message for a user and sorts them by their read value, highest first.
 * Before returning the list, it warms the contact cache for targetId with the members' user ids.
 * Loads are throttled to one every half second, and the last list is cached for redelivery. An
 * observer on the message comment URI triggers reloads, and a local flag keeps a rolled-back
 * change pending for the next start.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.content.Loader;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MessageCommentUris;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.db.PmMessage;
import cn.rallatra.mforce.ui.ContactCache;

import java.util.ArrayList;
import java.util.Collections;

public final class ContactNameLoader extends BaseAsyncLoader {

    public ContactNameLoader(Context context, String userId,
            String sourceId, String targetId, String groupId) {
        super(context);
        ctx = context;
        accountId = userId;
        msgId = sourceId;

        this.targetId = targetId;
        msgGroupId = groupId;

        setUpdateThrottle(500); // 0.5s
    }

    private String accountId;

    private String msgId;

    private String msgGroupId;

    private String targetId;

    // caches loaded result
    private ArrayList<MsgMember2> result;

    private Context ctx;

    @Override
    public final void deliverResult(Object data) {
        // After a reset the list is dropped; otherwise it is cached and handed on only while the
        // loader is started.
        ArrayList<MsgMember2> result = (ArrayList<MsgMember2>)data;
        if (!isReset()) {
            this.result = result;
            if (isStarted()) {
                super.deliverResult(result);
            }
        }
    }

    @Override
    public final Object loadInBackground() {
        // The list may be null, in which case it is returned as is and the cache is not touched.
        ArrayList<MsgMember2> list = PmMessage.findMemberByUser(ctx,
                accountId, msgId, targetId, msgGroupId);
        if (list != null && !list.isEmpty()) {
            // Sorted in place by DescendingKeyComparator, so a member whose read value is 1 comes
            // before one whose value is empty or 0.
            Collections.sort(list, new DescendingKeyComparator());

            ArrayList<String> ids = new ArrayList<String>();

            // Members with an empty user id are skipped, so fewer ids than members may be
            // preloaded.
            for (MsgMember2 item : list) {
                String senderId = item.getMemberUserId();
                if (!StringUtil.isEmpty(senderId)) {
                    ids.add(senderId);
                }
            }

            if (!ids.isEmpty()) {
                String[] names = ids.toArray(new String[ids.size()]);
                // Preloading runs here on the background thread, before the list is delivered.
                ContactCache.getInstance(ctx, targetId).preload(names);
                ids.clear();
            }
        }

        return list;
    }

    /**
     * Unregisters the observer and stops loading; the cached list stays in result.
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
    }

    private Loader<ArrayList<MsgMember2>>.ForceLoadContentObserver observer;

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        if (observer == null) {
            observer =
                new ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();
            resolver.registerContentObserver(MessageCommentUris.uri, true, observer);
        }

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
     * Marks the rolled-back change locally so the following takeContentChanged returns true.
     */
    @Override
    public final void rollbackContentChanged() {
        super.rollbackContentChanged();
        contentChanged = true;
    }

    private boolean contentChanged;

    /**
     * Merges the local flag with the superclass's and clears the local one, so one rollback causes
     * at most one extra reload.
     */
    @Override
    public final boolean takeContentChanged() {
        boolean result = contentChanged || super.takeContentChanged();
        contentChanged = false;
        return result;
    }
}
