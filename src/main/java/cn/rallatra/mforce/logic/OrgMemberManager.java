/*
 * Requests organization member data for a message through an ErrorCodeMapperA dispatcher and
 * writes the replies into the provider. Each request carries a MemberRequestKey with appId, msgId,
 * userId and, for child lookups, pmId; onResult reads that key back to scope its writes. Reply
 * 3840 updates per-member read-count titles on mass message rows, 3841 replaces the stored comment
 * rows for one pmId, and 3842, which also chains a caller callback, has no write of its own here.
 * Each handled reply is written with one applyBatch, and failures are logged rather than thrown.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MessageCommentUris;
import cn.rallatra.mforce.logic.db.PmMessage;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.MsgOrgMemberResp;
import cn.rallatra.mforce.logic.transport.data.OrgMemberCount;
import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.R;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.List;

public final class OrgMemberManager extends ContextHolder implements ResultCallback {

    /**
     * Created on the first dispatchRequest and reused for every later request from this instance.
     */
    private ErrorCodeMapperA dispatcher;

    public OrgMemberManager(final Context context) {
        super(context);
    }

    /**
     * With no caller callback this manager is the only receiver; otherwise a ChainedResultCallback
     * pairs this manager with the caller's callback.
     */
    private ResultCallback wrapCallback(final ResultCallback callback) {
        return callback != null
                ? new ChainedResultCallback(this, callback) : this;
    }

    /**
     * Branches on the request id; the key set in dispatchRequest comes back from req.getData().
     * Only ids 3840 and 3841 write anything; any other id, 3842 included, falls to default.
     */
    @Override
    public final void onResult(final Result result) {
        Request req = result.getRequest();
        int id = req.getId();
        switch (id) {
            case 3840:
            {
                MsgOrgMemberResp resp = (MsgOrgMemberResp) result.getData();
                // Only a reply with code 1 and a non-empty rows list is stored; anything else is
                // dropped without a log entry.
                if (resp != null && resp.getCode() == 1) {
                    List<OrgMemberCount> list = resp.getRows();
                    if (list != null && !list.isEmpty()) {
                        MemberRequestKey key = (MemberRequestKey) req.getData();
                        String appId = key.getAppId();
                        String msgId = key.getMsgId();
                        String userId = key.getUserId();
                        ArrayList<ContentProviderOperation> operations =
                                new ArrayList<ContentProviderOperation>();
                        ContentValues values = new ContentValues();
                        Context context = getContext();
                        // One ContentValues is cleared and refilled per row. The title comes from
                        // a format resource given count and total, e.g. count 3 and total 10 fill
                        // its two arguments with 3 and 10. The updated row is the mass message
                        // whose memberId equals the org id.
                        for (OrgMemberCount count : list) {
                            String memberId = count.getOrgId();
                            // Rows without an org id are skipped, since it is a where argument.
                            if (memberId != null) {
                                String[] whereArgs = new String[]{msgId, memberId, appId, userId};
                                String title = context.getString(R.string.widget_org_msg_member_read_title_format,
                                        count.getCount(), count.getTotal());
                                values.clear();
                                values.put("title", title);
                                operations.add(ContentProviderOperation
                                        .newUpdate(MassMessageUris.uri)
                                        .withValues(values)
                                        .withSelection("msgId=? AND memberId=? AND appId=? AND userId=?",
                                                whereArgs).build());
                            }
                        }

                        if (!operations.isEmpty()) {
                            boolean result2 = false;
                            // The save counts as done only when each operation has a result and
                            // MFProvider.isBatchSuccessful agrees. A failed check logs a warning,
                            // an exception logs an error, and neither reaches the caller.
                            try {
                                ContentProviderResult[] results = getContext().getContentResolver()
                                        .applyBatch("cn.soldalix.mforce", operations);
                                if (results != null && results.length == operations.size()
                                        && MFProvider.isBatchSuccessful(results)) {
                                    result2 = true;
                                }
                                if (!result2) {
                                    AppLogger.logWarning("MsgOrgMemberManager",
                                            "saveOrgMemberList failed.");
                                }
                            } catch (Exception e) {
                                AppLogger.logError("MsgOrgMemberManager",
                                        "saveOrgMemberList error", e);
                            } finally {
                                operations.clear();
                            }
                        }
                    }
                }
            }

                break;
            case 3841:
            {
                MsgOrgMemberResp resp = (MsgOrgMemberResp) result.getData();
                // Same acceptance rule as 3840, but the reply's messages are read instead of its
                // rows.
                if (resp != null && resp.getCode() == 1) {
                    List<MqttMessage> list = resp.getMessages();
                    if (list != null && !list.isEmpty()) {
                        MemberRequestKey key = (MemberRequestKey) req.getData();
                        String appId = key.getAppId();
                        String msgId = key.getMsgId();
                        String userId = key.getUserId();
                        String pmId = key.getPmId();
                        // Supplement lists from every message are merged first, so the whole reply
                        // replaces the stored set in one batch.
                        List<ContactUser> recipients = new ArrayList<ContactUser>();
                        for (MqttMessage item : list) {
                            List<ContactUser> users = item.getSupplementList();
                            if (users != null) {
                                recipients.addAll(users);
                            }
                        }

                        ArrayList<ContentProviderOperation> operations =
                                new ArrayList<ContentProviderOperation>();
                        getContext();
                        addMemberOperations(operations, recipients, appId,
                                msgId, userId, pmId, new ContentValues());

                        if (!operations.isEmpty()) {
                            boolean result2 = false;
                            // Same success check as 3840, logged with the child-list wording;
                            // nothing is retried.
                            try {
                                ContentProviderResult[] results = getContext().getContentResolver()
                                        .applyBatch("cn.soldalix.mforce", operations);
                                if (results != null && results.length == operations.size()
                                        && MFProvider.isBatchSuccessful(results)) {
                                    result2 = true;
                                }
                                if (!result2) {
                                    AppLogger.logWarning("MsgOrgMemberManager",
                                            "saveOrgChildMemberList failed.");
                                }
                            } catch (Exception e) {
                                AppLogger.logError("MsgOrgMemberManager",
                                        "saveOrgChildMemberList error", e);
                            } finally {
                                operations.clear();
                            }
                        }
                    }
                }
            }

                break;
            default:
                break;
        }
    }

    /**
     * Returns true when executeAsyncForId gives a non-negative code; the reply is handled later in
     * onResult under id 3840.
     */
    public final boolean requestOrgMembers(final String appId, final String msgId, final String userId) {
        MemberRequestKey key = createRequestKey(appId, msgId, null, userId);
        return dispatchRequest(3840, key, wrapCallback(null));
    }

    /**
     * Uses id 3842, for which onResult here writes nothing; the caller's callback goes with the
     * request inside a ChainedResultCallback.
     */
    public final boolean requestOrgMembersWithCallback(final String appId,
            final String msgId, final String userId, ResultCallback callback) {
        MemberRequestKey key = createRequestKey(appId, msgId, null, userId);
        return dispatchRequest(3842, key, wrapCallback(callback));
    }

    /**
     * Id 3841 with pmId set; its reply replaces the comment rows stored for that msgId and pmId.
     */
    public final boolean requestOrgChildMembers(final String appId, final String msgId,
            final String pmId, final String userId) {
        MemberRequestKey key = createRequestKey(appId, msgId, pmId, userId);
        return dispatchRequest(3841, key, wrapCallback(null));
    }

    /**
     * Returns false when the dispatcher gives a negative code; otherwise the result arrives later
     * through the callback set on the request.
     */
    private boolean dispatchRequest(final int id, final Object data, final ResultCallback callback) {
        if (dispatcher == null) {
            dispatcher = new ErrorCodeMapperA();
        }

        Request req = new Request();
        req.setId(id);
        req.setData(data);
        req.setCallback(callback);
        int code = dispatcher.executeAsyncForId(req);
        return code >= 0;
    }

    /**
     * pmId is null for the two member-count requests and is set only for child lookups.
     */
    private static MemberRequestKey createRequestKey(final String appId,
            final String msgId, final String pmId, final String userId) {
        MemberRequestKey key = new MemberRequestKey();
        key.setAppId(appId);
        key.setMsgId(msgId);
        key.setPmId(pmId);
        key.setUserId(userId);
        return key;
    }

    /**
     * Builds a replacement batch: the first operation deletes every comment row for msgId, pmId,
     * appId and userId, so the inserts that follow rebuild the set. That delete is added even when
     * recipients is empty, which clears the stored rows. Null recipients and those with an empty
     * id are skipped; those whose status AppManager.isDeleteMarker accepts get a delete by
     * memberId instead of an insert.
     */
    private static void addMemberOperations(final ArrayList<ContentProviderOperation> operations,
            final List<ContactUser> recipients, final String appId, final String msgId,
            final String userId, final String pmId, ContentValues values) {
        SystemClock.uptimeMillis();
        operations.add(ContentProviderOperation
                .newDelete(MessageCommentUris.uri)
                .withSelection("msgId=? AND pmId=? AND appId=? AND userId=?",
                        new String[]{
                            msgId, pmId, appId, userId,
                        }).build());
        if (recipients != null && !recipients.isEmpty()) {
            // One PmMessage is reused for every recipient, with appId, userId and pmId fixed;
            // msgId and whatever fillRecord sets change per recipient.
            PmMessage pmMessage = new PmMessage();
            pmMessage.setAppId(appId);
            pmMessage.setUserId(userId);
            pmMessage.setPmId(pmId);
            for (ContactUser user : recipients) {
                if (user == null) {
                    continue;
                }

                String memberId = user.getId();
                if (StringUtil.isEmpty(memberId)) {
                    continue;
                }

                String status = user.getStatus();
                if (AppManager.isDeleteMarker(status)) {
                    operations.add(ContentProviderOperation
                            .newDelete(MessageCommentUris.uri)
                            .withSelection("msgId=? AND memberId=? AND appId=? AND userId=?",
                                    new String[]{
                                        msgId, memberId, appId, userId,
                                    }).build());
                    continue;
                }

                // A recipient's own msgId is used when present; otherwise the request's msgId is
                // used.
                String id = user.getMsgId();
                if (id != null) {
                    pmMessage.setMsgId(id);
                } else {
                    pmMessage.setMsgId(msgId);
                }
                AppMsgManager.fillRecord(user, pmMessage);
                // values may be null from the caller; it is created once and cleared before each
                // reuse.
                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }

                // A missing status defaults to "1" before the record is written into values.
                if (pmMessage.getStatus() == null) {
                    pmMessage.setStatus("1");
                }
                pmMessage.writeTo(values);
                operations.add(ContentProviderOperation
                        .newInsert(MessageCommentUris.uri).withValues(values).build());
            }
        }
    }
}
