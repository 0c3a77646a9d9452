/*
 * Sends contact-activity requests for a user and keeps each successful reply in a local key-value
 * table. The three public save methods build a ContactEntry, wrap the caller's callback, and pass
 * a Request to a ContactDispatcher that is created on first use. The reply comes back through
 * onResult. For success code 1, onResult derives a cache key from the entry, updates or inserts
 * the response JSON under that user and key, adds operations for any metadata the response
 * carries, and applies everything as one content-provider batch. Batch failures are logged or
 * printed, not thrown.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.data.ActiveInfo;
import cn.rallatra.mforce.extend.school.data.ContactActiveResp;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.db.HqcUris;
import cn.rallatra.mforce.logic.db.KeyValue;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ContactActiveManager extends ContextHolder implements ResultCallback {

    public ContactActiveManager(Context context) {
        super(context);
    }

    /**
     * Pairs this manager with the caller's callback in a ChainedResultCallback, so each request
     * sent here carries both. This manager's onResult is where successful replies are written to
     * the cache.
     */
    private ResultCallback wrapCallback(ResultCallback callback) {
        return new ChainedResultCallback(this, callback);
    }

    /**
     * Empty course, term or extra values are left unset (null) instead of being stored as empty
     * strings, which keeps them out of the cache key that onResult builds. The user id is stored
     * as given.
     */
    private ContactEntry createEntry(String userId, String courseId, String termId, String extra) {
        ContactEntry entry = new ContactEntry(this);
        entry.setUserId(userId);
        if (!StringUtil.isEmpty(courseId))
            entry.setCourseId(courseId);
        if (!StringUtil.isEmpty(termId))
            entry.setTermId(termId);
        if (!StringUtil.isEmpty(extra))
            entry.setExtra(extra);
        return entry;
    }

    /**
     * Created on the first send and reused for every later request from this manager.
     */
    private ContactDispatcher dispatcher;
    private boolean send(int id, Object data, ResultCallback callback) {
        if (dispatcher == null)
            dispatcher = new ContactDispatcher(ContactActiveManager.this);
        Request request = new Request();
        request.setId(id);
        request.setData(data);
        request.setCallback(callback);
        // Returns true when executeAsyncForId answers with a non-negative value, meaning the
        // request was accepted. The reply itself arrives later through the callback.
        return dispatcher.executeAsyncForId(request) >= 0;
    }

    /**
     * Sends request id 4097, which ContactDispatcher resolves to 2. Course id and extra stay null,
     * so the cache key in onResult is only the term id: termId "t" gives key "t".
     */
    public final boolean saveEntry(String userId, String termId, ResultCallback callback) {
        ContactEntry entry = createEntry(userId, null, termId, null);
        return send(4097, entry, wrapCallback(callback));
    }

    /**
     * Sends request id 4096, which ContactDispatcher resolves to 1, carrying all four fields.
     */
    public final boolean saveEntryWithTags(String courseId, String userId, String termId, String extra, ResultCallback callback) {
        ContactEntry entry = createEntry(userId, courseId, termId, extra);
        return send(4096, entry, wrapCallback(callback));
    }

    /**
     * Builds the same entry as saveEntryWithTags but sends request id 4098, which resolves to 3.
     * onResult caches both replies the same way.
     */
    public final boolean updateEntry(String courseId, String userId, String termId, String extra, ResultCallback callback) {
        ContactEntry entry = createEntry(userId, courseId, termId, extra);
        return send(4098, entry, wrapCallback(callback));
    }

    /**
     * Handles replies only for the three request ids sent above; a result with no request or
     * another id is ignored. Only a ContactActiveResp with code 1 is stored, and the original
     * ContactEntry is taken back from the request to rebuild the cache key.
     */
    @Override
    public final void onResult(Result result) {
        Request request = result.getRequest();
        if(request != null) {
            switch(request.getId()) {
                case 4096:
                case 4097:
                case 4098: {
                    ContactActiveResp resp = (ContactActiveResp)result.getData();
                    if (resp != null && resp.getCode() == 1) {
                        ContactEntry entry = (ContactEntry) request.getData();
                        if(entry != null) {
                            // ContactEntry getters return other fields than their names suggest.
                            // getRealUserId gives userId, getCompanyId gives termId and getUserId
                            // gives courseId.
                            String userId = entry.getRealUserId();
                            String companyId = entry.getCompanyId();
                            String courseId = entry.getUserId();
                            String extra = entry.getExtra();
                            // The response is cached under a "-"-joined key of the non-empty parts
                            StringBuilder key = new StringBuilder();
                            if (!StringUtil.isEmpty(companyId)) {
                                key.append(companyId);
                                key.append("-");
                            }
                            if (!StringUtil.isEmpty(extra)) {
                                key.append(extra);
                                key.append("-");
                            }
                            if (!StringUtil.isEmpty(courseId)) {
                                key.append(courseId);
                                key.append("-");
                            }
                            // Drops the trailing separator. For termId "t", extra "x" and courseId
                            // "c" the key is "t-x-c". With none of the three set, the key is
                            // empty.
                            if(key.length() > 0)
                                key.deleteCharAt(key.length() - 1);
                            String realKey = key.toString();
                            ArrayList<ContentProviderOperation> ops = new ArrayList();
                            // Looks up an existing row for this user and key, which decides
                            // between an update and an insert.
                            KeyValue keyValue = KeyValue.findByKey(getContext(), userId, realKey);
                            ContentValues values = new ContentValues();
                            getContext();
                            String createTime = TimeFormatUtil.formatFullTime(new Date());
                            String value = resp.toJson();
                            // An existing row matched by userId and key only has its value and
                            // createTime replaced. Otherwise a full row with key, userId, value
                            // and createTime is inserted. Both operations target HqcUris.hqcUri.
                            if (keyValue != null) {
                                values.put("value", value);
                                values.put("createTime", createTime);

                                String[] whereArgs = new String[2];
                                whereArgs[0] = userId;
                                whereArgs[1] = realKey;
                                ops.add(ContentProviderOperation.newUpdate(HqcUris.hqcUri).withValues(values).withSelection("userId=? AND key=?", whereArgs).build());
                            } else {
                                values.put("key", realKey);
                                values.put("userId", userId);
                                values.put("value", value);
                                values.put("createTime", createTime);
                                ops.add(ContentProviderOperation.newInsert(HqcUris.hqcUri).withValues(values).build());
                            }
                            // Gathers metadata from the single active item and from every entry of
                            // the actives list into one list. The list stays null when neither
                            // source has metas.
                            List metums = null;
                            ActiveInfo activeInfo = resp.getActive();
                            if (activeInfo != null) {
                                if (activeInfo.getMetas() != null) {
                                    metums = new ArrayList<>();
                                    metums.addAll(activeInfo.getMetas());
                                }
                            }
                            ArrayList<ActiveInfo> actives = resp.getActives();
                            if (actives != null && !actives.isEmpty()) {
                                for (ActiveInfo item : actives) {
                                    if (item.getMetas() != null) {
                                        if (metums == null) metums = new ArrayList<>();
                                        metums.addAll(item.getMetas());
                                    }
                                }
                            }
                            // The ops list and the shared ContentValues are passed to
                            // applyPropertyOperations before the batch runs, so whatever it queues
                            // is submitted together with the key-value write.
                            if (metums != null && !metums.isEmpty()) {
                                ContactManager.applyPropertyOperations(getContext(), ops, userId, metums, values, false, false, false);
                            }
                            try {
                                // Applies every queued operation as one batch against the provider
                                // authority. A result count that differs from the number of
                                // operations, or a batch that MFProvider does not report as
                                // successful, is only logged as a warning.
                                ContentProviderResult[] results = getContext().getContentResolver().applyBatch("cn.soldalix.mforce", ops);
                                if (results == null || results.length != ops.size() || !MFProvider.isBatchSuccessful(results))
                                    AppLogger.logWarning("ContactActiveManager", "save failed.");
                            } catch (RemoteException ex) {
                                // Remote and operation failures are printed and swallowed, so
                                // onResult does not throw for them.
                                ex.printStackTrace();
                            } catch (OperationApplicationException ex2) {
                                ex2.printStackTrace();
                            }
                        }
                    }
                } break;
            }
        }
    }
}
