/*
 * Sends social save requests through SocialOperationMapper. When a SOCIAL_SAVE result arrives with
 * code 1, it stores the response JSON in the key-value table behind HqcUris.hqcUri. Each public
 * save builds a SocialRequest, wraps the caller's callback in a ChainedResultCallback together
 * with this manager, and passes both to sendRequest. onResult then either updates the existing row
 * for the user and key or inserts a new one.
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
import cn.rallatra.mforce.extend.school.data.SocialResponse;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.db.HqcUris;
import cn.rallatra.mforce.logic.db.KeyValue;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.Date;

public final class SocialManager extends ContextHolder implements ResultCallback{
	
	/**
	 * 包装回调。
	 */
	private ResultCallback wrapCallback(ResultCallback callback) {
		return new ChainedResultCallback(this, callback);
	}
	
    public SocialManager(Context ct) {
        super(ct);
    }
    /**
     * Created lazily on the first sendRequest and reused after that.
     */
    private SocialOperationMapper operationHelper;
    /**
     * Returns true only when executeAsyncForId returns zero or more; the outcome itself arrives
     * later through the callback.
     */
    private boolean sendRequest(int opId, Object param,
            ResultCallback callback) {
        boolean success = false;
        if(operationHelper == null) {
            operationHelper = new SocialOperationMapper();
        }
        Request request = new Request();
        request.setId(opId);
        request.setData(param);
        request.setCallback(callback);
        if(operationHelper.executeAsyncForId(request) >= 0) {
            success = true;
        }
        return success;
    }
    /**
     * 保存朋友圈的值
     */
    public boolean saveValue(String userId,String socialId,ResultCallback callback) {
    	// Only the fallback key is set, so onResult stores the row under socialId whenever the key
    	// is reported empty.
    	SocialRequest sr = new SocialRequest();
    	sr.setUserId(userId);
    	sr.setFallbackKey(socialId);
    	return sendRequest(SocialOperationMapper.SOCIAL_SAVE, sr,
                wrapCallback(callback));
    }
    public boolean saveKeyedValue(String userId, String key,ResultCallback callback ) {
    	// Uses KEYED_SOCIAL_SAVE, which onResult's switch has no case for, so nothing is written
    	// to the key-value table for it here.
    	SocialRequest sr = new SocialRequest();
    	sr.setUserId(userId);
    	sr.setKey(key);
    	return sendRequest(SocialOperationMapper.KEYED_SOCIAL_SAVE, sr,
                wrapCallback(callback));
    }
	@Override
	public void onResult(Result ret) {
		Request request = ret.getRequest();
		if (request != null) {
			switch (request.getId()) {
				case SocialOperationMapper.SOCIAL_SAVE:{
					SocialResponse sr = (SocialResponse) ret.getData();
					if (sr != null) {
						// Only a response code of 1 leads to a write; a null response or any other
						// code is ignored.
						if (sr.getCode() == 1) {
							SocialRequest sq = (SocialRequest) request.getData();
							// getRealUserId() is the real user id, and getUserId() is the fallback
							// key.
							String userId = sq.getRealUserId();
							String key = sq.getUserId();
							// The row key is the social id when StringUtil.isEmpty reports it
							// non-empty; otherwise it is the fallback key read from getUserId.
							String tmp = sq.getSocialId();
							if(StringUtil.isEmpty(tmp)){
								tmp = key;
							}
							key = tmp;
							ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
							KeyValue project = KeyValue.findByKey(getContext(), userId,
									key);
							ContentValues values = new ContentValues();
							// createTime is refreshed on both the update and insert paths, so it
							// records the latest save.
							String nowtime = TimeFormatUtil.formatFullTime(new Date());
							String value = sr.toJson();
							if (project != null) {
								values.put("value", value);
								values.put("createTime", nowtime);
								String where = "userId=? AND key=?";
								String[] args = new String[] { userId, key };
								operations.add(ContentProviderOperation
										.newUpdate(HqcUris.hqcUri).withValues(values)
										.withSelection(where, args).build());
							} else {
								values.put("key", key);
								values.put("userId", userId);
								values.put("value", value);
								values.put("createTime", nowtime);
								operations.add(ContentProviderOperation
										.newInsert(HqcUris.hqcUri).withValues(values)
										.build());
							}
							// The batch goes to the cn.soldalix.mforce authority. A null result, a
							// count differing from the operation list, or a failed batch only logs
							// a warning, and exceptions are printed, so callers never learn of a
							// failed write.
							try {
								ContentProviderResult[] results = getContext()
										.getContentResolver().applyBatch(
												"cn.soldalix.mforce",
												operations);
								if (results == null || results.length != operations.size() || !MFProvider.isBatchSuccessful(results)) {
									AppLogger.logWarning("SocialManager", "save failed.");
								} 
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (OperationApplicationException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}
		}
	}

}
