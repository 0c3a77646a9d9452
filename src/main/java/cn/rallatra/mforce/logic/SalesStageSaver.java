/*
 * Parses a stage list from an MQTT message's JSON content and writes it for one user in a single
 * content-provider batch. Each stage with an id and a non-empty company id becomes an update of
 * rows matched by stage id and user, or an insert when no row exists; other stages are skipped.
 * The result is true when the content or stage list is empty or the batch succeeds, and false
 * otherwise.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.ProductStage;
import cn.rallatra.mforce.logic.db.SessionUris;
import cn.rallatra.mforce.logic.transport.data.CompanyStage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.StageListData;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.soldalix.mforce.logic.content.MFProvider;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class SalesStageSaver extends ContextHolder {
	public SalesStageSaver(Context context){
		super(context);
	}
	
	public final boolean saveStageMessages(final MqttMessage mqttMsg, final String userId) {
		final String dataJson = mqttMsg.getContent();
		// Empty content, a null parse result and an empty stage list all return true without
		// writing.
		if(StringUtil.isEmpty(dataJson)) return true;
		
		final Gson gson = GsonHolder.getGsonExcludeStatic();
		StageListData d = gson.fromJson(dataJson, StageListData.class);
		if(d == null) return true;
		List<CompanyStage> list = d.getStageList();
		if(list == null || list.isEmpty()) return true;
		long start = SystemClock.uptimeMillis();
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// One ContentValues and one ProductStage are reused for every stage; values is cleared
		// before each fill so fields from the previous stage cannot carry over.
		ContentValues values = new ContentValues();
		ProductStage stage = new ProductStage();
		stage.setUserId(userId);
		
		for(CompanyStage s: list){
			if(s != null){
				Long id = s.getId();
				if(id != null){
					String stageId = String.valueOf(id);
					stage.setStageId(stageId);
					stage.setStageName(s.getStageName());
					stage.setStageDesc(s.getStageDesc());
					stage.setCompanyId(s.getCompanyId());
					stage.setStatus(s.getStatus());
					
					// The company id read back from the filled stage decides both the skip and the
					// existence lookup.
					String orgId = stage.getCompanyId();
					if(!(StringUtil.isEmpty(orgId))){
						values.clear();
						stage.fillValues(values);
						
						// 修改
						if(ProductStage.existsByStageId(getContext(), userId, orgId, stageId)){
							Uri uri = SessionUris.uri;
							ContentProviderOperation.Builder builder = ContentProviderOperation
									.newUpdate(uri)
									.withValues(values)
									.withSelection("stageId=? AND userId=?", 
											new String[]{stageId, userId});
							operations.add(builder.build());
							continue;
						}
						// 插入
						Uri uri = SessionUris.uri;
						ContentProviderOperation.Builder builder = ContentProviderOperation
								.newInsert(uri).withValues(values);
						operations.add(builder.build());
					}
				}
			}
		}
		
		// Any exception is logged and yields false, and the finally clears the operation list in
		// every case; e.g. 3 operations need exactly 3 successful results.
		try {
			ContentProviderResult[] results = getContext().getContentResolver().applyBatch("cn.soldalix.mforce", operations);
			if(results == null || results.length != operations.size() || (!MFProvider.isBatchSuccessful(results))){
				AppLogger.logWarning("SalesStageManager", "saveSalesStageMessage failed.");
				return false;
			}
			return true;
		} catch (Exception e) {
			AppLogger.logError("SalesStageManager", "saveSalesStageMessage error.", e);
		} finally{
			operations.clear();
		}
		return false;
	}
}
