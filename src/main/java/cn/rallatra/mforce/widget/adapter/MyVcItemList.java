/*
 * Narrows the item list to top-level messages one contact sent in the current app. loadView reads
 * contact_id and contact_name from the host arguments, and buildSelection with buildSelectionArgs
 * turn them into a query with an optional time floor and keyword match. When the contact is not
 * the current user, the host gets a title through message 1005. Paging requests are tagged with
 * homepage content and the contact id, and syncRead updates local status for that contact only.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class MyVcItemList extends ItemListFragment {

	private String contactId;

	private String contactName;


	@Override
	public final String buildSelection() {
		// The placeholders are, in order, app id, user id, group rule and sender. The keyword
		// clause adds two more, so buildSelectionArgs must supply four or six values to match.
		String selection = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND fromUserId=?";
		if(hasTimeRange()) {
			// The start timestamp goes into the SQL text rather than an argument, so the
			// placeholder count does not change.
			selection = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND fromUserId=? AND AppMsg.createTimestamp>="
					+ getTimeRange().getStartTimestamp();
		}

		if(hasKeyword()) {
			if(!StringUtil.isEmpty(getKeyword())) {
				selection += " AND ( AppMsg.summary LIKE ? OR AppMsg.preview LIKE ?)";
			}
		}
		return selection;
	}

	@Override
	public final String[] buildSelectionArgs() {
		WidgetEnvironment env = getHost();
		String[] selectionArgs = null;
		// Keyword args are added under the same test as buildSelection, so the counts agree. For
		// example, the keyword math binds %math% for both summary and preview. The group-rule slot
		// takes dismissProgress()'s value.
		if(!hasKeyword() || StringUtil.isEmpty(getKeyword())) {
			selectionArgs = new String[] { env.getAppId(), UserInfo.getInstance().getUserId(), dismissProgress(), contactId };
		} else {
			selectionArgs = new String[] { env.getAppId(), UserInfo.getInstance().getUserId(), dismissProgress(), contactId, 
					"%" + getKeyword() + "%", "%" + getKeyword() + "%" };
		}
		return selectionArgs;
	}

	@Override
	protected final boolean isPullToRefreshEnabled() {
		return false;
	}

	@Override
	protected final View loadView(View child, LayoutInflater inflater, ViewGroup parent) {
		if(child == null) {
			WidgetEnvironment env = getHost();
			Bundle args = env.getArguments();
			// Each value is read only when its key is present. Otherwise the field keeps its
			// earlier value.
			if(args.containsKey("contact_id")) {
				contactId = args.getString("contact_id");
			}
			if(args.containsKey("contact_name")) {
				contactName = args.getString("contact_name");
			}
			
			// Viewing your own items sends no title. Otherwise the contact's name fills the format
			// string, or a fixed title is used when the name is empty.
			if(!StringUtil.equalsNonNull(contactId, UserInfo.getInstance().getUserId())) {
				String title = !StringUtil.isEmpty(contactName) ? env.getContext().getString(R.string.widget_vc_title_fmt, contactName) : env.getContext().getString(R.string.widget_v_title_title);
				env.sendMessage(this, 1005, title);
			}
			
			child = super.loadView(child, inflater, parent);
		}
		return child;
	}

	@Override
	protected final void syncRead() {
		WidgetEnvironment env = getHost();
		// Only this contact's messages are updated. The remote delete runs only when at least one
		// row changed, and its failures are logged, not thrown.
		if(AppMsg.updateLocalStatusByCg(env.getContext(), env.getAppId(), UserInfo.getInstance().getUserId(), contactId) > 0) {
			try {
				ServiceCalls.deleteDataList(new String[] { env.getAppId() });
			} catch (Exception e) {
				AppLogger.logError("VCMyItemList", "syncRead error", e);
			}
		}
	}

	@Override
	protected final void fillFirstPageTime(MqttMessage message) {
		// Keeps the parent's time fields, then sets the content to homepage and the category to
		// the contact id, the same as the next-page request.
		super.fillFirstPageTime(message);
		message.setContent("homepage");
		message.setCategoryId(contactId);
	}

	@Override
	protected final void fillNextPageTime(MqttMessage message) {
		super.fillNextPageTime(message);
		message.setContent("homepage");
		message.setCategoryId(contactId);
	}

}
