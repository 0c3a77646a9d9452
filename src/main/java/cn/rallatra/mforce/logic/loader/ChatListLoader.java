/*
 * Loads a grouped chat list in the background from a ChatDataSource and scores each message by its
 * contact. loadInBackground queries the source cursor and reads distinct column values to preload
 * the shared ContactCache and to fill nameMap and ccList. It then lets the source build ChatGroup
 * lists from the same cursor and scores every message that has a contact id. lookupName,
 * matchesName and containsId read nameMap and ccList from the last load that saw rows. Results are
 * cached, redelivered on restart, reloaded when the list URI changes, and cleared on reset or
 * cancel.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.CategorySelectionState;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class ChatListLoader
        extends BaseAsyncLoader
{
    private final WidgetEnvironment target;
    private final String accountId;
    private final String targetId;
    private final String scope;
    private final ChatDataSource source;
    /**
     * loadTo and groupEnabled are set to true in the constructor, so the branches they guard
     * always run; the other four flags come from the caller and choose which columns and member
     * lookups loadInBackground performs.
     */
    private final boolean loadTo, loadNames, loadCc, loadNameMap, loadSender, groupEnabled;
    private ArrayList<ChatGroup> results;
    private ForceLoadContentObserver observer;
    /**
     * Replaced wholesale by each load that sees rows and read by lookupName; its values are also
     * preloaded into the contact cache.
     */
    private HashMap<String, String> nameMap;
    /**
     * Member ids from the last load that saw rows; containsId checks membership here.
     */
    private ArrayList<String> ccList;
    /**
     * Cache bound at construction to the user id UserInfo holds at that moment; a later change of
     * user does not rebind it.
     */
    private ContactCache contactResolver;

    public ChatListLoader(Context context,
            WidgetEnvironment target,
            String accountId,
            String targetId,
            String scope,
            ChatDataSource source,
            boolean loadNames,
            boolean loadCc,
            boolean loadNameMap,
            boolean loadSender) {
        super(context);
        this.target = target;
        this.accountId = accountId;
        this.targetId = targetId;
        this.scope = scope;
        this.source = source;
        this.loadTo = true;
        this.loadNames = loadNames;
        this.loadCc = loadCc;
        this.loadNameMap = loadNameMap;
        this.loadSender = loadSender;
        this.groupEnabled = true;
        String userId = UserInfo.getInstance().getUserId();
        this.contactResolver = ContactCache.getInstance(context, userId);
    }

    /**
     * Sets a score on each message in place and returns the same list. Only messages with a
     * positive unread count or type -10 add their contact id, kept without duplicates. If any ids
     * were found, partitionMsgIds is called once for all of them. Every message with a contact id,
     * counted or not, then gets statusOf its id, or 1 when the query gave no state. Null or empty
     * input comes back unchanged. Example: A(unread 2), A(unread 0) and B(type -10) give ids [A,
     * B], and all three messages get a score.
     */
    public static ArrayList<ChatMessage> resolveNames(Context context,
            ArrayList<ChatMessage> messages, String accountId,
            String targetId) {
        if (messages != null && !messages.isEmpty()) {
            SystemClock.uptimeMillis();
            ArrayList<String> msgIds = null;
            ChatMessage message;
            int unread, type;
            String contactId;
            for (int i = 0, n = messages.size(); i < n; ++i) {
                message = messages.get(i);
                unread = message.getUnreadCount();
                type = message.getType();
                if (unread <= 0 && type != -10) {
                    continue;
                }
                contactId = message.getContactId();
                if (contactId != null) {
                    if (msgIds == null) {
                        msgIds = new ArrayList<String>();
                    }
                    // Keeps ids unique so each contact is sent only once to partitionMsgIds.
                    if (!msgIds.contains(contactId)) {
                        msgIds.add(contactId);
                    }
                }
            }

            if (msgIds != null && !msgIds.isEmpty()) {
                CategorySelectionState state = MessageQueries
                        .partitionMsgIds(context, msgIds,
                                accountId,
                                targetId);
                int score;
                for (int i = 0, n = messages.size(); i < n; ++i) {
                    message = messages.get(i);
                    contactId = message.getContactId();
                    if (contactId != null) {
                        // Scoring covers every message with a contact id, including those skipped
                        // while ids were collected.
                        score = state != null ? state
                                .statusOf(contactId)
                                : 1;
                        message.setScore(score);
                    }
                }

                msgIds.clear();
                if (state != null) {
                    state.clear();
                }
            }
        }
        return messages;
    }

    /**
     * Shared by deliverResult and by redelivery on restart. After reset the incoming list is
     * emptied and dropped, so it is never cached; otherwise it becomes the cache and reaches the
     * listener only while started.
     */
    private void setResults(ArrayList<ChatGroup> results) {
        if (isReset()) {
            // An async query came in while the loader is reset
            if (results != null) {
                results.clear();
            }
            return;
        }
        this.results = results;

        if (isStarted()) {
            super.deliverResult(results);
        }
    }

    /**
     * Returns null when no load has filled nameMap or the id is absent. The field is read once
     * into a local, so a replacement by loadInBackground cannot slip in between the null check and
     * the lookup.
     */
    public final String lookupName(String contactId) {
        String alias = null;
        HashMap<String, String> nameMap = this.nameMap;
        if (nameMap != null) {
            alias = nameMap.get(contactId);
        }
        return alias;
    }

    /**
     * Empties both collections in place; they stay non-null, so lookups return null or false until
     * the next load assigns new ones.
     */
    public final void clearCache() {
        if (ccList != null) {
            ccList.clear();
        }
        if (nameMap != null) {
            nameMap.clear();
        }
    }

    /**
     * Compares the given name with the name lookupName returns for the id, using
     * StringUtil.equalsNonNull.
     */
    public final boolean matchesName(String contactId, String name) {
        return StringUtil.equalsNonNull(name, lookupName(contactId));
    }

    /**
     * False when no load has set ccList.
     */
    public final boolean containsId(String contactId) {
        ArrayList<String> ccList = this.ccList;
        return ccList != null && ccList.contains(contactId);
    }

    @Override
    public final void deliverResult(Object data) {
        setResults((ArrayList<ChatGroup>) data);
    }

    /**
     * Steps run in order. It queries the source. On a non-empty cursor it reads column values,
     * preloads contacts and fills nameMap and ccList. It builds the groups from the same cursor
     * and closes it. Last, it scores messages as resolveNames does, but with scope in place of
     * targetId and the loader's own context.
     */
    @Override
    public final Object loadInBackground() {
        SystemClock.uptimeMillis();
        // This one cursor serves every column read below and buildGroups, and is closed in this
        // method after the build.
        Cursor cursor = source.queryCursor();
        if (cursor != null) {
            cursor.getCount();
        }
        SystemClock.uptimeMillis();
        SystemClock.uptimeMillis();

        // A null or empty cursor skips all name and member work, so nameMap and ccList keep the
        // values of an earlier load; buildGroups still gets the cursor, even if null.
        if (cursor != null && cursor.getCount() > 0) {
            WidgetEnvironment target = this.target;
            SystemClock.uptimeMillis();
            ArrayList<String> toList;
            if (this.loadTo) {
                // These values are used only to preload the contact cache.
                toList = CategoryResolver.readDistinctColumn(cursor, 6);
            } else {
                toList = null;
            }

            ArrayList<String> fromList;
            if (this.loadSender) {
                SystemClock.uptimeMillis();
                // fromList feeds the member and recipient queries below.
                fromList = CategoryResolver
                        .readDistinctColumnWithFallback(cursor, 0, 0);
            } else {
                fromList = null;
            }

            if (this.loadTo) {
                if (toList != null && !toList.isEmpty()) {
                    SystemClock.uptimeMillis();
                    String[] tmp = new String[toList.size()];
                    // Preloads these ids into the shared ContactCache.
                    contactResolver.preload(toList.toArray(tmp));
                }
            }

            ArrayList<String> ccColumnList;
            if (this.loadCc) {
                SystemClock.uptimeMillis();
                // These values, like toList, only preload the contact cache.
                ccColumnList = CategoryResolver.readDistinctColumn(cursor, 10);
            } else {
                ccColumnList = null;
            }

            if (this.loadCc) {
                if (ccColumnList != null && !ccColumnList.isEmpty()) {
                    SystemClock.uptimeMillis();
                    String[] tmp = new String[ccColumnList.size()];
                    contactResolver.preload(ccColumnList.toArray(tmp));
                }
            }

            HashMap<String, String> nameMap;
            ArrayList<String> memberList;
            // The first branch runs when neither name flag is set or when loadSender is off. It
            // builds nameMap directly: loadNames queries with false, loadNameMap alone with true.
            // memberList is filled there only when loadSender is on, which needs both name flags
            // off. Example: loadNames true and loadSender false give nameMap from the false query
            // and a null memberList. With loadSender and either name flag on, the second branch
            // gets both from one loadRecipients call.
            if ((!this.loadNames && !this.loadNameMap) || !this.loadSender) {
                SystemClock.uptimeMillis();
                if (!this.loadNames && !this.loadNameMap) {
                    nameMap = null;
                } else if (this.loadNames) {
                    String targetId = this.targetId;
                    nameMap = MsgMember2.mapMemberUsersByMsg(
                            target.getContext(),
                            targetId,
                            target.getAppId(), "to",
                            UserInfo
                            .getInstance()
                            .getUserId(),
                            false);
                } else {
                    String targetId = this.targetId;
                    nameMap = MsgMember2
                            .mapMemberUsersByMsg(
                                    target.getContext(),
                                    targetId,
                                    target.getAppId(),
                                    "to",
                                    UserInfo
                                    .getInstance()
                                    .getUserId(),
                                    true);
                }

                if (this.loadSender) {
                    Context context = target.getContext();
                    String appId = target.getAppId();
                    String userId = UserInfo
                            .getInstance().getUserId();
                    if (fromList != null && !fromList.isEmpty()) {
                        String[] tmp = new String[fromList
                                .size()];
                        memberList = MsgMember2
                                .listMsgIdsByMember(
                                        context,
                                        fromList
                                        .toArray(tmp),
                                        appId,
                                        "cc",
                                        userId,
                                        userId);
                    } else {
                        memberList = null;
                    }
                } else {
                    memberList = null;
                }
            } else {
                SystemClock.uptimeMillis();
                Object[] recipients;
                // Both arms make the same loadRecipients call, so loadNames does not change what
                // is fetched here.
                if (this.loadNames) {
                    Context context = target.getContext();
                    String appId = target.getAppId();
                    String userId = UserInfo.getInstance().getUserId();
                    if (fromList != null && !fromList.isEmpty()) {
                        String[] tmp = new String[fromList
                                .size()];
                        recipients = MsgMember2
                                .loadRecipients(
                                        context,
                                        fromList
                                        .toArray(tmp),
                                        appId,
                                        userId);
                    } else {
                        recipients = null;
                    }
                } else {
                    Context context = target.getContext();
                    String appId = target.getAppId();
                    String userId = UserInfo.getInstance().getUserId();
                    if (fromList != null && !fromList.isEmpty()) {
                        String[] tmp = new String[fromList
                                .size()];
                        recipients = MsgMember2
                                .loadRecipients(
                                        context,
                                        fromList
                                        .toArray(tmp),
                                        appId,
                                        userId);
                    } else {
                        recipients = null;
                    }
                }

                // First element holds the name map, second the member ids
                if (recipients != null && recipients.length > 0) {
                    // A non-empty array is read at both indexes, so loadRecipients must return at
                    // least two elements whenever it returns any.
                    nameMap = (HashMap<String, String>) recipients[0];
                    memberList = (ArrayList<String>) recipients[1];
                } else {
                    memberList = null;
                    nameMap = null;
                }
            }

            // Preloads the map's values, not its keys, into the contact cache.
            if (this.loadNames) {
                if (nameMap != null && !nameMap.isEmpty()) {
                    SystemClock.uptimeMillis();
                    Collection<String> opponentIds = nameMap
                            .values();
                    String[] tmp = new String[opponentIds.size()];
                    contactResolver.preload(opponentIds.toArray(tmp));
                }
            }

            // Assigned on the background thread; lookupName, matchesName and containsId read these
            // fields.
            this.nameMap = nameMap;
            this.ccList = memberList;
            // The temporary column lists are emptied once their values have been used.
            if (toList != null) {
                toList.clear();
            }
            if (fromList != null) {
                fromList.clear();
            }
            if (ccColumnList != null) {
                ccColumnList.clear();
            }
        }
        SystemClock.uptimeMillis();

        // buildGroups receives the cursor even when it is null or empty, and must not keep it,
        // since it is closed right after.
        ArrayList<ChatGroup> results = source.buildGroups(cursor);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (results != null && !results.isEmpty()) {
            // Same scoring as resolveNames, run across all groups, with this loader's accountId
            // and scope in the query.
            if (this.groupEnabled) {
                SystemClock.uptimeMillis();
                ArrayList<String> contactIds = null;
                ArrayList<ChatMessage> chatMessages = null;
                ChatGroup group;
                ChatMessage message;
                int unread, type;
                String contactId;
                for (int i = 0, n = results.size(); i < n; ++i) {
                    group = results.get(i);
                    chatMessages = group.getMessages();
                    if (chatMessages != null && !chatMessages.isEmpty()) {
                        for (int j = 0, m = chatMessages.size(); j < m; ++j) {
                            message = chatMessages.get(j);
                            unread = message.getUnreadCount();
                            type = message.getType();
                            if (unread <= 0 && type != -10) {
                                continue;
                            }
                            contactId = message.getContactId();
                            if (contactId != null) {
                                if (contactIds == null) {
                                    contactIds = new ArrayList<String>();
                                }
                                if (!contactIds
                                        .contains(contactId)) {
                                    contactIds.add(contactId);
                                }
                            }
                        }
                    }
                }

                // Example: groups [[A unread 1], [A unread 0, C unread 0]] give contactIds [A].
                // Both A messages get statusOf(A), and C also gets statusOf(C); each gets 1 when
                // state is null.
                if (contactIds != null && !contactIds.isEmpty()) {
                    CategorySelectionState state = MessageQueries
                            .partitionMsgIds(
                                    this.getContext(),
                                    contactIds,
                                    this.accountId,
                                    this.scope);
                    int score;
                    for (int i = 0, n = results.size(); i < n; ++i) {
                        group = results.get(i);
                        chatMessages = group.getMessages();
                        if (chatMessages != null
                                && !chatMessages.isEmpty()) {
                            for (int j = 0, m = chatMessages
                                    .size(); j < m; ++j) {
                                message = chatMessages.get(j);
                                contactId = message.getContactId();
                                if (contactId != null) {
                                    score = state != null ? state
                                            .statusOf(contactId)
                                            : 1;
                                    message.setScore(score);
                                }
                            }
                        }
                    }

                    contactIds.clear();
                    if (state != null) {
                        state.clear();
                    }
                }
            }
        }
        return results;
    }

    /**
     * A list that finished after its load was cancelled is emptied here, so the discarded result
     * is not retained.
     */
    @Override
    public final void onCanceled(Object data) {
        ArrayList<ChatGroup> cancelled = (ArrayList<ChatGroup>) data;
        super.onCanceled(cancelled);
        if (cancelled != null) {
            cancelled.clear();
        }
    }

    /**
     * The observer is removed first, so no change notice can force a new load. The load is then
     * cancelled and stopped, and the cache is cleared and set to null so the next start reloads.
     */
    @Override
    protected final void onReset() {
        super.onReset();
        if (observer != null) {
            ContentResolver resolver = getContext()
                    .getContentResolver();
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
        cancelLoad();
        stopLoading();
        if (results != null) {
            results.clear();
            results = null;
        }
    }

    @Override
    protected final void onStartLoading() {
        // Redelivers the cached list at once on restart, before checking for changes.
        if (results != null) {
            setResults(results);
        }

        if (observer == null) {
            observer = new ForceLoadContentObserver();
            Context context = getContext();
            // Watches only the exact list URI for this account and target (notifyForDescendants is
            // false), while the other loaders in this package also watch descendants.
            Uri listUri = AppMsgManager.getListUri(accountId,
                    targetId);
            ContentResolver resolver = context
                    .getContentResolver();
            resolver.registerContentObserver(listUri, false, observer);
        }

        // Reloads when a change is pending or when no load has finished yet.
        if (takeContentChanged() || results == null) {
            forceLoad();
        }
    }

    /**
     * Stopping does not cancel a running load; a result arriving while stopped is cached by
     * setResults but delivered only on the next start.
     */
    @Override
    protected final void onStopLoading() {
    }
}
