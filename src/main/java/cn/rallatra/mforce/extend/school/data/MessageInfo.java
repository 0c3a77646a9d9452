/*
 * Message model parsed from JSON that also serves as a SchoolInfo by mapping that interface's
 * getters onto its own fields: group id to msgId, group name to showType, org id to title, type to
 * bage, person info to action, manager to publisher, owner to commentUser, code to content and
 * create time to showTime. getUpdateTime, getRemark and getTitle return null and getLevel returns
 * 0, so the title field is reached through getOrgId or its setter, not getTitle. Parsing and
 * serialization both go through the Gson instance from GsonHolder.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.message.SchoolInfo;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Message json model
 *
 */
public class MessageInfo implements SchoolInfo {
	private static final String TAG = "MsgInfo";
	
	/**
	 * messageId
	 */
	private String msgId;
	/**
	 * publisher
	 */
	private Publisher publisher;
	/**
	 * title
	 */
	private String title;
	/**
	 * parentId
	 */
	private String parentId;
	/**
	 * top
	 */
	private String top;
	/**
	 * bage
	 */
	private int bage;
	/**
	 * action
	 */
	private Action action;
	/**
	 * commentUser
	 */
	private Publisher commentUser;
	/**
	 * showType
	 */
	private String showType;
	/**
	 * showTime
	 */
	private String showTime;
	/**
	 * status
	 */
	private String status;
	/**
	 * sort
	 */
	private int sort;
	/**
	 * content, either a primitive or a json structure
	 */
	private JsonElement content;
	
	public MessageInfo() {
		
	}
	/**
	 * Create data object by json string, or null if it cannot be parsed
	 */
	public static MessageInfo parseMessage(String jsonString) {
		MessageInfo instance = null;
		try {
			Gson gson = GsonHolder.getGsonExcludeStatic();
			// Gson fills fields by key name; keys absent from the JSON leave the object fields
			// null and the int fields bage and sort at 0.
			instance = gson.fromJson(jsonString, MessageInfo.class);
		} catch (Exception e) {
			// Catches every Exception, not only malformed JSON, and logs it under the MsgInfo tag.
			AppLogger.logError(TAG, "fromJson error", e);
		}
		return instance;
	}
	
	public final void setSort(int sort) {
		this.sort = sort;
	}
	
	public final void setPublisher(Publisher publisher) {
		this.publisher = publisher;
	}
	
	public final void setContent(JsonElement content) {
		this.content = content;
	}
	
	public final String getMsgId() {
		return msgId;
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	/**
	 * The content kind, e.g. "IMAGE", "AUDIO" or "FILE" for the attachment messages.
	 */
	public final String getShowType() {
		return showType;
	}

	public final void setShowType(String showType) {
		this.showType = showType;
	}
	
	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	/**
	 * Get json string for the object
	 */
	public String toJson() {
		// Passes MessageInfo.class explicitly, so a subclass instance would be written with only
		// the fields declared here.
		Gson gson = GsonHolder.getGsonExcludeStatic();
		return gson.toJson(this, MessageInfo.class);
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final String getTop() {
		return top;
	}
	
	public final String getShowTime() {
		return showTime;
	}

	public final void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	/**
	 * The badge count; 0 when the JSON lacks it.
	 */
	public final int getBage() {
		return bage;
	}
	
	@Override
	public final String getGroupId() {
		return msgId;
	}

	@Override
	public final String getGroupName() {
		return showType;
	}
	
	public final String getParentId() {
		return parentId;
	}
	
	@Override
	public final String getOrgId() {
		return title;
	}
	
	public final JsonElement getContent() {
		return content;
	}
	
	public final Publisher getPublisher() {
		return publisher;
	}
	
	public final int getSort() {
		return sort;
	}
	
	@Override
	public final int getType() {
		return bage;
	}
	
	public final Publisher getCommentUser() {
		return commentUser;
	}
	
	public final Action getAction() {
		return action;
	}
	
	public final String getStatus() {
		return status;
	}
	
	@Override
	public final Action getPersonInfo() {
		return action;
	}

	@Override
	public final Publisher getManager() {
		return publisher;
	}

	@Override
	public final Publisher getOwner() {
		return commentUser;
	}

	@Override
	public final String getCode() {
		// A primitive content is unwrapped with getAsString, so the JSON string "abc" yields abc
		// without quotes and the number 5 yields "5"; an object or array is rendered back to JSON
		// text, e.g. {"a":1}; a missing content yields null.
		return content != null && content.isJsonPrimitive() ? content.getAsString()
				: content != null ? content.toString() : null;
	}

	@Override
	public final String getCreateTime() {
		return showTime;
	}

	@Override
	public final String getUpdateTime() {
		return null;
	}

	@Override
	public final String getRemark() {
		return null;
	}

	@Override
	public final int getLevel() {
		return 0;
	}

	/**
	 * Returns null whatever the title field holds; interface callers see the title only through
	 * getOrgId.
	 */
	@Override
	public final String getTitle() {
		return null;
	}
}
