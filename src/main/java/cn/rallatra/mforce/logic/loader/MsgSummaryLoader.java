/*
 * Loads message summaries for a parent and account, filtered by nodeId, and reorders them so
 * pinned summaries come first. The loader caches the last list in items and applies results even
 * when a load is canceled. It reloads when either of two message URIs is notified. A nodeId set
 * through setNodeId takes effect at the next load.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.db.MessageAttachmentUris;
import cn.rallatra.mforce.logic.db.MessageListContract;
import cn.rallatra.mforce.logic.db.MsgSummary;

import java.util.ArrayList;
import java.util.List;

public final class MsgSummaryLoader extends BaseAsyncLoader {

    public MsgSummaryLoader(Context context, String userId,
            String parentId, String nodeId) {
        super(context);
        accountId = userId;
        ctx = context;
        groupId = parentId;
        this.nodeId = nodeId;
    }

    private String nodeId;

    private String accountId;

    private String groupId;

    private Context ctx;

    /**
     * Only stores the id; no reload is triggered here.
     */
    public final void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    private List items;

    private void applyResult(List result) {
        if (isReset()) {
            if (result != null) {
                result.clear();
            }
        } else {
            items = result;

            if (isStarted()) {
                super.deliverResult(result);
            }
        }
    }

    @Override
    public final void deliverResult(Object data) {
        applyResult((List)data);
    }

    @Override
    public final Object loadInBackground() {
        List<MsgSummary> list = MsgSummary.queryByParentAndKeyword(ctx, groupId,
                accountId, nodeId);
        if (list != null && !list.isEmpty()) {
            // items pinned to the top come first
            List<MsgSummary> temp1 = new ArrayList<MsgSummary>();
            List<MsgSummary> temp2 = new ArrayList<MsgSummary>();
            // A stable split in which each group keeps its query order, so A, B pinned, C becomes
            // B, A, C; the list returned by the query is refilled in place.
            for (MsgSummary item : list) {
                if (1 == item.getIsTop()) {
                    temp1.add(item);
                } else {
                    temp2.add(item);
                }
            }

            list.clear();
            list.addAll(temp1);
            list.addAll(temp2);
        }

        return list;
    }

    /**
     * A canceled load's list is still applied: it is cached and delivered if the loader is
     * started, or emptied if it has been reset.
     */
    @Override
    public final void onCanceled(Object data) {
        List result = (List)data;
        super.onCanceled(result);

        if (result != null) {
            applyResult(result);
        }
    }

    /**
     * Cancels any running load before stopping, then empties and releases the cached list so the
     * next start reloads.
     */
    @Override
    protected final void onReset() {
        super.onReset();

        if (observer != null) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.unregisterContentObserver(observer);
            observer = null;
        }

        cancelLoad();
        stopLoading();

        if (items != null) {
            items.clear();
            items = null;
        }
    }

    private Loader<List>.ForceLoadContentObserver observer;

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        // Both URIs are registered without descendants, so only notifications on those exact URIs
        // trigger a reload.
        if (observer == null) {
            Uri uri = MessageListContract.uri;

            observer =
                new ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();
            resolver.registerContentObserver(uri, false, observer);

            Uri uri2 = MessageAttachmentUris.uri;
            resolver.registerContentObserver(uri2, false, observer);
        }

        if (takeContentChanged() || items == null) {
            forceLoad();
        }
    }

    /**
     * Only the superclass is called, so a running load is not canceled on stop.
     */
    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
    }
}
