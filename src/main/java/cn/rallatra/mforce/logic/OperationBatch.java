/*
 * Carries the context for one round of message writes: an AppMsg source, an MqttMessage, user and
 * group ids, a boolean flag and a list of ContentProviderOperations. batchMode is fixed by the
 * constructor and has no setter. It is true after the byte or list constructor and false after the
 * no-argument one. All other fields start null or false and change only through their setters.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

final class OperationBatch {
	
	private boolean batchMode;
	
	private boolean flag;
	
	private AppMsg dataSource;
	
	private ArrayList<ContentProviderOperation> operations;
	
	private MqttMessage categoryInfo;
	
	private String userId;
	
	private String groupId;
	
	public OperationBatch() {
		
	}
	
	/**
	 * The byte value is not read; choosing this overload only switches batchMode on, and
	 * operations stays null until setOperations is called.
	 */
	public OperationBatch(byte batch) {
		batchMode = true;
	}
	
	/**
	 * Stores the given list itself, so operations added through getOperations land in the caller's
	 * list.
	 */
	public OperationBatch(ArrayList<ContentProviderOperation> operations) {
		this();
		batchMode = true;
		this.operations = operations;
	}
	
	public final void setDataSource(AppMsg dataSource) {
		this.dataSource = dataSource;
	}
	
	public final void setCategoryInfo(MqttMessage categoryInfo) {
		this.categoryInfo = categoryInfo;
	}
	
	public final void setUserId(String userId) {
		this.userId = userId;
	}
	
	public final void setOperations(ArrayList<ContentProviderOperation> operations) {
		this.operations = operations;
	}

	public final void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public final boolean isBatchMode() {
		return batchMode;
	}
	
	public final ArrayList<ContentProviderOperation> getOperations() {
		return operations;
	}
	
	public final void setGroupId(String value) {
		groupId = value;
	}
	
	public final MqttMessage getCategoryInfo() {
		return categoryInfo;
	}
	
	public final AppMsg getDataSource() {
		return dataSource;
	}
	
	public final String getUserId() {
		return userId;
	}
	
	public final String getGroupId() {
		return groupId;
	}
	
	public final boolean getFlag() {
		return flag;
	}
}
