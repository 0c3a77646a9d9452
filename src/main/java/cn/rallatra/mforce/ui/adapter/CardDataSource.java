/*
 * Loads feed items page by page through a support-library loader and, for each delivered batch,
 * fills per-group lookup tables for the related records switched on by the constructor flags.
 * reload, loadNextPage and loadAll set the paging fields and then start or poke the loader, which
 * onCreateLoader builds as a FootItemLoader holding this instance; those fields are
 * package-visible. onLoadFinished merges the batch into items, reports through CardListener, then
 * preloads attachments, member records, secondary records, child messages and location records
 * keyed by group key, and warms ContactCache.
 */
package cn.rallatra.mforce.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.MessageLocation;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import cn.rallatra.android.framework.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class CardDataSource implements LoaderManager.LoaderCallbacks {

    /**
     * Held weakly; startLoader, onCreateLoader and onLoadFinished call get() and use the result
     * directly, so the environment must still be reachable whenever they run.
     */
    WeakReference<WidgetEnvironment> activityRef;

    /**
     * Null until the first startLoader call; afterwards the same loader is reused and only told
     * its content changed.
     */
    private Loader loader;

    /**
     * Rows per page, combined with pageNumber in onLoadFinished to decide the onVisibilityChanged
     * flag.
     */
    int pageSize = 20;

    /**
     * One-based page index: reload sets it to 1, loadNextPage increments it, loadAll leaves it
     * unchanged.
     */
    int pageNumber = 1;

    /**
     * Set only by loadAll; while true each delivered batch replaces items instead of being
     * appended.
     */
    boolean unpaged = false;

    /**
     * True after reload, false after loadNextPage; when true the next delivered batch replaces
     * items.
     */
    private boolean refreshing;

    CardListener callbacks;

    /**
     * Items accumulated across pages; null until the first delivery.
     */
    private ArrayList<FootItem> items;

    /**
     * Group key to member records from getToCcMemberRecords; built only when loadMessages is set
     * and a batch carries group keys, so it stays null otherwise.
     */
    private HashMap<String, ArrayList<ContactUser>> messagesByKey;

    private HashMap<String, ArrayList<MsgFile>> attachmentsByKey;

    private HashMap<String, ArrayList<ContactUser>> secondaryMessagesByKey;

    /**
     * Group key to child messages; filled by AppMsg.loadChildrenByParent when loadBgItems is set.
     */
    private HashMap<String, ArrayList<AppMsg>> bgItemsByKey;

    /**
     * Group key to location records from MessageLocation.findPoints; used only when loadCcItems is
     * set.
     */
    private HashMap<String, ArrayList<MessageLocation>> ccItemsByKey;

    private boolean loadCcItems;

    private boolean loadSecondaryMessages;

    private boolean loadAttachments;

    private boolean loadMessages;

    private boolean loadBgItems;

    /**
     * Limit passed to AppMsg.loadChildrenByParent; unbounded by default and 8 after
     * setCompactMode.
     */
    private int maxCount = Integer.MAX_VALUE;

    public CardDataSource(WidgetEnvironment activity, CardListener callbacks,
            boolean loadMessages, boolean loadAttachments, boolean loadSecondaryMessages,
            boolean loadBgItems, boolean loadCcItems) {
        this.activityRef = new WeakReference<WidgetEnvironment>(activity);
        this.callbacks = callbacks;
        this.loadMessages = loadMessages;
        this.loadAttachments = loadAttachments;
        this.loadBgItems = loadBgItems;
        this.loadSecondaryMessages = loadSecondaryMessages;
        this.loadCcItems = loadCcItems;
    }

    /**
     * The first call registers the loader under id 20004 through WidgetHelper; later calls reuse
     * it, and onContentChanged makes a started loader load again with the current paging fields.
     */
    private void startLoader() {
        if (loader == null) {
            loader = WidgetHelper.initLoader(activityRef.get(), 20004,
                    this);
        } else {
            loader.onContentChanged();
        }
    }

    /**
     * Only loads that run after this call see the smaller limit; tables already filled keep their
     * contents.
     */
    public final void setCompactMode() {
        this.maxCount = 8;
    }

    /**
     * Restarts from page 1 and marks the next result as a replacement; always returns false.
     */
    public final boolean reload() {
        this.unpaged = false;
        this.pageNumber = 1;
        this.refreshing = true;
        startLoader();

        return false;
    }

    /**
     * refreshing is cleared so onLoadFinished appends the next page to items instead of clearing
     * them.
     */
    public final void loadNextPage() {
        this.unpaged = false;

        this.refreshing = false;
        pageNumber++;
        startLoader();
    }

    /**
     * Clears the tables but not pageNumber, so with pageNumber 3 and pageSize 20 onLoadFinished
     * compares the batch size against 60 rows.
     */
    public final void loadAll() {
        this.unpaged = true;
        clearCaches();
        startLoader();
    }

    /**
     * Returns the last item's date in milliseconds, or 0 when nothing is loaded.
     */
    public final long getLastItemId() {
        if (items != null && !items.isEmpty()) {
            return items.get(items.size() - 1).getDateMillis();
        }
        return 0;
    }

    /**
     * Empty string when nothing is loaded; an item's own group key may also be empty.
     */
    public final String getLastItemKey() {
        if (items != null && !items.isEmpty()) {
            return items.get(items.size() - 1).getGroupKey();
        }
        return "";
    }

    public final String getFirstItemKey() {
        if (items != null && !items.isEmpty()) {
            return items.get(0).getGroupKey();
        }
        return "";
    }

    /**
     * Returns the live map or null before it is first built, so callers see later merges and
     * clearCaches.
     */
    public final HashMap<String, ArrayList<ContactUser>> getMessagesByKey() {
        return messagesByKey;
    }

    public final HashMap<String, ArrayList<MsgFile>> getAttachmentsByKey() {
        return attachmentsByKey;
    }

    public final HashMap<String, ArrayList<ContactUser>> getSecondaryMessagesByKey() {
        return secondaryMessagesByKey;
    }

    public final HashMap<String, ArrayList<AppMsg>> getBgItemsByKey() {
        return bgItemsByKey;
    }

    public final HashMap<String, ArrayList<MessageLocation>> getCcItemsByKey() {
        return ccItemsByKey;
    }

    /**
     * Empties each map in place rather than dropping it, so maps already handed out by the getters
     * become empty too.
     */
    public final void clearCaches() {
        if (this.messagesByKey != null) {
            this.messagesByKey.clear();
        }
        if (this.attachmentsByKey != null) {
            this.attachmentsByKey.clear();
        }
        if (this.secondaryMessagesByKey != null) {
            this.secondaryMessagesByKey.clear();
        }
        if (this.bgItemsByKey != null) {
            this.bgItemsByKey.clear();
        }
        if (this.ccItemsByKey != null) {
            this.ccItemsByKey.clear();
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        WidgetEnvironment activity = activityRef.get();
        return new FootItemLoader(activity.getContext(), this);
    }

    @Override
    public final void onLoadFinished(Loader loader,
            Object o) {
        // The untyped callbacks give an Object that is cast to a list of FootItem; a null result
        // is treated below as an empty batch.
        ArrayList<FootItem> data = (ArrayList<FootItem>) o;
        switch (loader.getId()) {
            case 20004: {
                // Created on first delivery, which is why the getters above return defaults before
                // any load.
                if (items == null) {
                    items = new ArrayList<FootItem>();
                }
                if (refreshing || unpaged) {
                    items.clear();
                }
                if (data == null) {
                    data = new ArrayList<FootItem>();
                }
                callbacks.onItemsChanged(items, data);
                // Paged: true when the batch is shorter than a page, e.g. 12 rows against 20.
                // Unpaged: the batch holds every page so far, so 50 rows with pageNumber 3 gives
                // 50 < 60, true.
                if (!unpaged) {
                    callbacks.onVisibilityChanged(data.size() < pageSize);
                } else {
                    callbacks.onVisibilityChanged(data.size() < pageNumber * pageSize);
                }
                if (!data.isEmpty()) {
                    ArrayList<String> groupKeys = new ArrayList<String>();
                    ArrayList<String> thirdIds = new ArrayList<String>();
                    String category;
                    // One pass appends each item to items, collects non-empty group keys for the
                    // detail queries and collects distinct non-null categories for contact
                    // preloading.
                    for (FootItem item : data) {
                        if (!StringUtil.isEmpty(item.getGroupKey())) {
                            groupKeys.add(item.getGroupKey());
                        }
                        items.add(item);
                        category = item.getCategory();
                        if (category != null && !thirdIds.contains(category)) {
                            thirdIds.add(category);
                        }
                    }
                    final WidgetEnvironment activity = activityRef.get();
                    if (!groupKeys.isEmpty()) {
                        // pre-load detail
                        String[] keys = groupKeys.toArray(new String[groupKeys.size()]);
                        // Each table merges by message id: the first record for an id starts a new
                        // list, and later ones are added unless contains() already finds them, so
                        // reloading a page does not duplicate entries.
                        if (this.loadAttachments) {
                            // pre-load attachments
                            ArrayList<MsgFile> records = MsgFile.findByMsgIds(
                                    activity.getContext(), activity.getAppId(), keys, UserInfo
                                            .getInstance().getUserId());
                            // The map is created even when the query returns nothing, so after a
                            // batch with keys the getter returns an empty map rather than null.
                            if (attachmentsByKey == null) {
                                attachmentsByKey = new HashMap<String, ArrayList<MsgFile>>();
                            }
                            if (records != null && !records.isEmpty()) {
                                for (MsgFile record : records) {
                                    if (!attachmentsByKey.containsKey(record.getMsgId())) {
                                        ArrayList<MsgFile> fileRecords = new ArrayList<MsgFile>();
                                        fileRecords.add(record);
                                        attachmentsByKey.put(record.getMsgId(), fileRecords);
                                    } else {
                                        if (!attachmentsByKey.get(record.getMsgId())
                                                .contains(record)) {
                                            attachmentsByKey.get(record.getMsgId()).add(record);
                                        }
                                    }
                                }
                            }
                        }
                        // Same merge as for attachments, over the records returned by
                        // getToCcMemberRecords.
                        if (this.loadMessages) {
                            // pre-load member records
                            ArrayList<ContactUser> records = MessageQueries
                                    .getToCcMemberRecords(activity.getContext(), keys,
                                            activity.getAppId(), UserInfo
                                                    .getInstance().getUserId());
                            if (messagesByKey == null) {
                                messagesByKey = new HashMap<String, ArrayList<ContactUser>>();
                            }
                            if (records != null && !records.isEmpty()) {
                                for (ContactUser record : records) {
                                    if (!messagesByKey.containsKey(record.getMsgId())) {
                                        ArrayList<ContactUser> recordsByMsg = new ArrayList<ContactUser>();
                                        recordsByMsg.add(record);
                                        messagesByKey.put(record.getMsgId(), recordsByMsg);
                                    } else {
                                        if (!messagesByKey.get(record.getMsgId()).contains(record)) {
                                            messagesByKey.get(record.getMsgId()).add(record);
                                        }
                                    }
                                }
                            }
                        }
                        // Same merge again, into the separate secondary table, over the records
                        // from getPraiseMemberRecords.
                        if (this.loadSecondaryMessages) {
                            // pre-load secondary records
                            ArrayList<ContactUser> records = MessageQueries.getPraiseMemberRecords(
                                    activity.getContext(), keys,
                                    activity.getAppId(), UserInfo
                                            .getInstance().getUserId());
                            if (secondaryMessagesByKey == null) {
                                secondaryMessagesByKey = new HashMap<String, ArrayList<ContactUser>>();
                            }
                            if (records != null && !records.isEmpty()) {
                                for (ContactUser record : records) {
                                    if (!secondaryMessagesByKey.containsKey(record.getMsgId())) {
                                        ArrayList<ContactUser> recordsByMsg = new ArrayList<ContactUser>();
                                        recordsByMsg.add(record);
                                        secondaryMessagesByKey.put(record.getMsgId(), recordsByMsg);
                                    } else {
                                        if (!secondaryMessagesByKey.get(record.getMsgId())
                                                .contains(record)) {
                                            secondaryMessagesByKey.get(record.getMsgId()).add(
                                                    record);
                                        }
                                    }
                                }
                            }
                        }
                        if (this.loadBgItems) {
                            if (bgItemsByKey == null) {
                                bgItemsByKey = new HashMap<String, ArrayList<AppMsg>>();
                            }
                            ArrayList<String> contactIds = new ArrayList<String>();
                            // loadChildrenByParent is handed bgItemsByKey itself and the loop
                            // below reads results back out of it by this batch's keys.
                            AppMsg.loadChildrenByParent(activity.getContext(), activity.getAppId(),
                                    UserInfo.getInstance().getUserId(), keys, maxCount,
                                    bgItemsByKey);
                            if (bgItemsByKey != null && !bgItemsByKey.isEmpty()) {
                                ArrayList<AppMsg> records;
                                // Gathers the distinct sender ids of the child messages for this
                                // batch's keys, then preloads them into ContactCache in one call.
                                for (String key : groupKeys) {
                                    records = bgItemsByKey.get(key);
                                    if (records != null && !records.isEmpty()) {
                                        bgItemsByKey.put(key, records);
                                        for (AppMsg record : records) {
                                            key = record.getFromUserId();
                                            if (!contactIds.contains(key)) {
                                                contactIds.add(key);
                                            }
                                        }
                                    }
                                }
                                ContactCache.getInstance(activity.getContext(),
                                        UserInfo.getInstance().getUserId()).preload(
                                        contactIds.toArray(new String[contactIds.size()]));
                                contactIds.clear();
                            }
                        }
                        // Location records are merged by message id like the other tables.
                        if (this.loadCcItems) {
                            if (ccItemsByKey == null) {
                                ccItemsByKey = new HashMap<String, ArrayList<MessageLocation>>();
                            }
                            final ArrayList<MessageLocation> records = MessageLocation
                                    .findPoints(activity.getContext(), activity.getAppId(),
                                            keys, UserInfo
                                                    .getInstance().getUserId());
                            if (records != null && !records.isEmpty()) {
                                for (MessageLocation record : records) {
                                    if (!ccItemsByKey.containsKey(record.getMsgId())) {
                                        ArrayList<MessageLocation> recordsByMsg = new ArrayList<MessageLocation>();
                                        recordsByMsg.add(record);
                                        ccItemsByKey.put(record.getMsgId(), recordsByMsg);
                                    } else {
                                        if (!ccItemsByKey.get(record.getMsgId()).contains(record)) {
                                            ccItemsByKey.get(record.getMsgId()).add(record);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs for every non-empty batch, even one without group keys, preloading
                    // ContactCache with the category values collected above.
                    groupKeys.clear();
                    ContactCache
                            .getInstance(activity.getContext(), UserInfo.getInstance().getUserId())
                            .preload(thirdIds.toArray(new String[thirdIds.size()]));
                    thirdIds.clear();
                    // The batch list is emptied after its items were copied into items; the
                    // listener got this same list in onItemsChanged, so it must not keep that
                    // reference.
                    data.clear();
                }
                // Also called for an empty batch, so the listener hears about every finished load.
                callbacks.onItemsLoaded(items);
                break;
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
