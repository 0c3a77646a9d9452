/*
 * Runs one of several contact queries in the background, chosen by queryType, and returns a flat
 * list of ContactNode entries that may be preceded by a SectionIndex. For queryType 7 it merges
 * two queries and records each one's contact ids in recentIds and sharedIds. MemberSortKeyProvider
 * reads those lists through its owner reference to give these contacts the 01 and 03 group
 * prefixes. The latest result is cached in result and redelivered on each start. A reload runs
 * when observers on three notification URIs fire, or when nothing is cached yet.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.Loader;

import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.android.framework.ui.section.SectionIndexBuilder;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.db.AnrUri;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.db.NotificationDetailUris;
import cn.rallatra.mforce.logic.db.NotificationReadUris;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads contact nodes for showing in a list, optionally preceded by a
 * section index.
 */
public final class AreaLoader extends BaseAsyncLoader {

    /**
     * optsFlag is the bit set read in loadInBackground; parent is the group id for queryType 2 and
     * the single contact id for queryType 5.
     */
    public AreaLoader(Context context, String userId, String keyword,
            int optsFlag, int queryType, String parent) {
        super(context);
        accountId = userId;
        ctx = context;
        this.keyword = keyword;

        flags = optsFlag;

        this.queryType = queryType;

        groupId = parent;
    }

    private String accountId;

    private final int flags;

    private final String groupId;

    private String keyword;

    private final int queryType;

    /**
     * Returns the first two characters of a section key, the group prefix made by
     * MemberSortKeyProvider, so 01ZHANG gives 01; the key must have at least two characters.
     */
    public static String prefixOf(final String sectionKey) {
        final int end = 2;
        return sectionKey.substring(0, end);
    }

    /**
     * Returns the third character as a one-character string, the first letter after the two-digit
     * prefix, so 60ZHANG gives Z; the key needs at least three characters.
     */
    public static String suffixOf(final String sectionKey) {
        final int i = 2;
        return String.valueOf(sectionKey.charAt(i));
    }

    /**
     * Stamps every node in the list with the given tag through setCompanyId; a null or empty list
     * is left alone.
     */
    private static void markSource(ArrayList<ContactNode> list, String id) {
        if (list != null && !list.isEmpty()) {
            for (ContactNode item : list) {
                item.setCompanyId(id);
            }
        }
    }

    // caches loaded result
    private List<ContactNode> result;

    private Context ctx;

    /**
     * Once the loader is reset, the incoming list is emptied and not kept. Otherwise it becomes
     * the cached result and is handed on only while the loader is started, so a stopped loader
     * keeps it for the next onStartLoading.
     */
    private void applyResult(List<ContactNode> result) {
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
    public final void deliverResult(Object data) {
        applyResult((List<ContactNode>)data);
    }

    /**
     * Contact ids collected by the queryType 7 branch; MemberSortKeyProvider checks membership
     * here to choose the 01, 02 and 03 prefixes.
     */
    ArrayList<String> recentIds;
    ArrayList<String> otherIds;
    ArrayList<String> sharedIds;

    @Override
    public final Object loadInBackground() {
        List<ContactNode> entries;

        SystemClock.uptimeMillis();
        ArrayList<Object> newList = new ArrayList<Object>();

        // Each queryType picks one ContactNode query, and all of them pass accountId and keyword;
        // any type not listed falls to queryVisible.
        switch (queryType) {
            case 2:
                entries = ContactNode.querySiblings(getContext(),
                                groupId, accountId, keyword);
                break;

            case 1:
                entries = ContactNode.queryRelatedByParent(getContext(),
                                accountId, keyword);
                break;

            case 3:
                entries = ContactNode.queryUnrelated(getContext(),
                                accountId, keyword);
                break;

            case 5:
                entries = ContactNode.queryContactsByIds(getContext(),
                                new String[] {groupId}, accountId,
                                keyword);
                break;

            // Type 7 combines visible contacts, tagged 2, with contacts found by relation, tagged
            // 1, and remembers the ids of each group for the sort key provider.
            case 7:
                entries = ContactNode.queryVisibleContacts(getContext(),
                        accountId, keyword, false);
                recentIds = null;
                if (entries != null && !entries.isEmpty()) {
                    ArrayList<String> list = NodeManager.extractIds((ArrayList)entries);
                    if (list != null && !list.isEmpty()) {
                        markSource((ArrayList<ContactNode>)entries, "2");
                    }
                    recentIds = list;
                    otherIds = null;
                }

                // Relation contacts are tagged 1 and their ids stored in sharedIds, which is set
                // to null first so a list from an earlier load never survives an empty query.
                List<ContactNode> temp2 = ContactNode.queryContactsByRelation(
                        getContext(), accountId, keyword, false);
                sharedIds = null;
                if (temp2 != null && !temp2.isEmpty()) {
                    ArrayList<String> list = NodeManager.extractIds((ArrayList)temp2);
                    if (list != null && !list.isEmpty()) {
                        markSource((ArrayList<ContactNode>)temp2, "1");
                    }
                    sharedIds = list;

                    // With no visible contacts, the relation contacts become the whole result in a
                    // new list.
                    if (entries == null) {
                        entries = new ArrayList<ContactNode>();
                        entries.addAll(temp2);
                    } else {
                        // add only the nodes not already in the list
                        for (ContactNode item : temp2) {
                            // Duplicates are matched on contact id with StringUtil.isEqual by a
                            // linear scan, so a relation contact already among the visible ones
                            // keeps its visible entry and tag 2; for n visible and m relation
                            // contacts this costs up to n times m comparisons.
                            String id = item.getContactId();
                            boolean exists = false;
                            Iterator<ContactNode> itor = entries.iterator();
                            while (itor.hasNext()) {
                                exists = StringUtil.isEqual(id, itor.next().getContactId());
                                if (exists) {
                                    break;
                                }
                            }

                            if (!exists) {
                                entries.add(item);
                            }
                        }
                    }
                }
                break;

            default:
                entries = ContactNode.queryVisible(getContext(),
                                accountId, keyword);

                break;
        }

        // bit 1: build a section index; bit 2: put the index first in the result
        boolean showSectionHeaders = (flags & 1)
                != 0;
        boolean addHeader = (flags & 2)
                != 0;

        // Null or empty entries yield an empty list rather than null. With flags 3 the result is
        // the SectionIndex followed by all entries, with flags 1 the index is built but only the
        // entries are returned, and with flags 0 the entries alone are returned.
        if (entries != null && !entries.isEmpty()) {
            if (!showSectionHeaders) {
                if (!entries.isEmpty()) {
                    newList.addAll(entries);
                }
            } else if (!entries.isEmpty()) {
                SectionIndex index = null;
                if (!entries.isEmpty()) {
                    SystemClock.uptimeMillis();

                    // Keys come from MemberSortKeyProvider, labels from GroupKeyProvider and
                    // headers from GroupTitleProvider2; passing this lets the key provider see the
                    // id lists filled above.
                    index = SectionIndexBuilder.createIndex(entries, new MemberSortKeyProvider(this),
                                    new GroupKeyProvider(), new GroupTitleProvider2(ctx));
                }

                if (addHeader) {
                    newList.add(index);
                }

                newList.addAll(entries);
            }
        }

        return newList;
    }

    /**
     * Stops loading, unregisters the observer added in onStartLoading, and empties and releases
     * the cached result so a later start loads again.
     */
    @Override
    protected final void onReset() {
        super.onReset();

        stopLoading();

        if (observer != null) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.unregisterContentObserver(observer);
            observer = null;
        }

        if (result != null) {
            result.clear();
            result = null;
        }
    }

    private Loader<List<ContactNode>>.ForceLoadContentObserver observer;

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        // A cached result is redelivered at once, so the consumer sees data before any reload
        // finishes.
        if (result != null) {
            applyResult(result);
        }

        // The observer is created once and stays registered until onReset, covering three URIs and
        // their descendants.
        if (observer == null) {
            Loader<List<ContactNode>>.ForceLoadContentObserver temp =
                    new ForceLoadContentObserver();
            observer = temp;

            ContentResolver resolver = getContext().getContentResolver();

            resolver.registerContentObserver(NotificationDetailUris.uri, true, observer);

            resolver.registerContentObserver(NotificationReadUris.uri, true, observer);
            Uri uri = AnrUri.uri;
            resolver.registerContentObserver(uri, true, observer);
        }

        // A reload runs when an observer reported a change while stopped, or when nothing is
        // cached yet.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    /**
     * Stopping cancels any load in flight; the cached result is kept for the next start.
     */
    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }
}
