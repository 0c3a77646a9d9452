/*
 * Sends contact save, update and remove requests through a lazily built ContactRequestTask and,
 * for save and update, writes the server's reply into the local content provider. Each request
 * carries a ChainedResultCallback built from this manager and the caller's callback, so onResult
 * receives every Result and sets error code 1 only after the whole batch applies. Two static
 * helpers look up the user's school contact and its unassigned-class contact from the account
 * UserManager reports.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.data.PimInfoBean;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录保存信息相关请求管理
 */
public final class SchoolContactManager extends ContextHolder implements ResultCallback {

    /**
     * Created on the first send and reused for later requests.
     */
    private ContactRequestTask mTask;

    public SchoolContactManager(Context context) {
        super(context);
    }

    private ResultCallback wrapCallback(ResultCallback callback) {
        return new ChainedResultCallback(this, callback);
    }
    
    /**
     * Finds the contact named 未分配班级 with type 11 under the user's account and the given school id;
     * returns null when no account is known, otherwise whatever Contact.findByOrgAndName returns.
     */
    public static Contact buildUnassignedClass(Context context, String schoolId){
        String account = UserManager.getUserAccount(context, schoolId);
        if(StringUtil.isEmpty(account)){
            return null;
        }
        
        String className = "未分配班级";
        int type = 11;
        Contact contact = Contact.findByOrgAndName(context, className, type, account, schoolId);
        
        return contact;
    }

    /**
     * The user's school: the contact whose id is the user's account (UserManager.getUserAccount),
     * the organization the unassigned class hangs under. Null without an account or without that
     * contact.
     */
    public static Contact getSchool(Context context, String userId) {
        String account = UserManager.getUserAccount(context, userId);
        if (StringUtil.isEmpty(account)) {
            return null;
        }
        return Contact.getContactById(context, account, userId);
    }

    /**
     * Returns true when executeAsyncForId gives a non-negative value; the outcome arrives later
     * through the request's callback.
     */
    private boolean sendRequest(int idx, Object data, ResultCallback callback) {
        if (mTask == null) {
            mTask = new ContactRequestTask();
        }

        final Request req = new Request();
        req.setId(idx);
        req.setData(data);
        req.setCallback(callback);

        return mTask.executeAsyncForId(req) >= 0;
    }

    @Override
    public void onResult(final Result result) {
        final Request req = result.getRequest();

        // Only save and update replies are stored; remove and other ids pass through with no
        // action here.
        switch (req.getId()) {
            case ContactRequestTask.REQUEST_SAVE_CONTACT:
            case ContactRequestTask.REQUEST_UPDATE_CONTACT:
                PimInfoResult data = (PimInfoResult) result.getData();
                // Code 1 is the success value checked here; any other code, or a null reply,
                // leaves the Result unmarked.
                if (data != null && data.getCode() == 1) {
                    UserSyncData syncData = data.getPimInfo();
                    if(syncData == null){
                        AppLogger.logWarning("SchoolContactManager", "SchoolContactData pimInfo is Null.");
                        return;
                    }
                    List<OrgUser> users = syncData.getUsers();
                    List<RelationData> relations = syncData.getRelations();
                    List<MetaData> metaDatas = syncData.getMetaDatas();
                    // A reply with no users, no relations and no metadata has nothing to write, so
                    // it stops with a warning.
                    if ((users == null || users.isEmpty()) && (relations==null || relations.isEmpty()) && (metaDatas==null || metaDatas.isEmpty()) ) {
                        AppLogger.logWarning("SchoolContactManager", "SchoolContactData users and relations and metaDatas is Null.");
                        return;
                    }
                    // The request data is the ContactRequest built by requestSaveContact or
                    // requestUpdateContact, whose school id scopes the write.
                    final ContactRequest request = (ContactRequest) req.getData();
                    final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    final ContentValues cvs = new ContentValues();
                    // Fills operations, with cvs as scratch, from the three lists; nothing reaches
                    // the provider until applyBatch.
                    ContactManager.applyContactLists(getContext(), operations, request.getSchoolId(), users, relations, metaDatas, cvs);
                    try {
                        final ContentResolver resolver = getContext().getContentResolver();
                        // Applies all operations in one batch against the cn.soldalix.mforce
                        // authority.
                        final ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce", operations);
                        // Success needs one result per operation and MFProvider.isBatchSuccessful
                        // to agree; 12 operations with 11 results counts as a failure.
                        if(results == null || results.length != operations.size() || !MFProvider.isBatchSuccessful(results)){
                            AppLogger.logWarning("SchoolContactManager", "SchoolContactData saveContact failed.");
                            return;
                        }
                        // Reached only after a full batch, so the chained caller can tell a stored
                        // reply from one that was merely received.
                        result.setErrorCode(1);
                    } catch (Exception e) {
                        // Batch exceptions are logged and not rethrown; the Result keeps the code
                        // it had.
                        AppLogger.logError("SchoolContactManager", "SchoolContactData saveContact error.", e);
                    } finally{
                        // Runs on every path, including the early return after a failed batch.
                        operations.clear();
                    }
                    
                }
                break;
        }
    }

    /**
     * 请求添加或修改联系人
     */
    public boolean requestSaveContact(String account, PimInfoBean pimInfo, ResultCallback callback) {
        // account becomes the school id the reply is stored under in onResult.
        ContactRequest data = new ContactRequest();
        data.setContact(pimInfo);
        data.setSchoolId(account);

        return sendRequest(ContactRequestTask.REQUEST_SAVE_CONTACT, data,
                wrapCallback(callback));
    }
    
    /**
     * 请求删除联系人
     */
    public boolean requestRemoveContact(String groupId, String userId, ResultCallback callback) {
        // Neither id is checked here; the user id becomes the request's student id as given.
        ContactRelationRequest data = new ContactRelationRequest();
        data.setUserId(userId);
        data.setGroupId(groupId);
        return sendRequest(ContactRequestTask.REQUEST_REMOVE_CONTACT, data,
                wrapCallback(callback));
    }
    
    /**
     * 请求更新
     */
    public boolean requestUpdateContact(String account, PimInfoBean data,
        ResultCallback callback) {
        // Builds the same data as a save; only the request id differs, and onResult stores both
        // replies the same way.
        ContactRequest request = new ContactRequest();
        request.setContact(data);
        request.setSchoolId(account);
        return sendRequest(ContactRequestTask.REQUEST_UPDATE_CONTACT, request,
                wrapCallback(callback));
    }

}
