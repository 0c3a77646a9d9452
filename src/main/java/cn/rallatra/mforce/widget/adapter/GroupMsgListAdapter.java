/*
 * Lists group messages from the AppMsg table for the current app, user and group. loadView
 * resolves the group org id once, on first inflation, and later calls reuse it in both the query
 * arguments and the paging requests. buildSelection and buildSelectionArgs must stay in step. The
 * selection has four fixed placeholders, plus two more for keyword search. The arguments array
 * grows from four to six entries under the same keyword test.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class GroupMsgListAdapter extends ItemListFragment {

	private String groupId;

	@Override
	protected final View loadView(View rootView, LayoutInflater inflater,
			ViewGroup container) {
		if (rootView == null) {
			groupId = Contact.getGroupOrgId(getHost().getContext(), UserInfo.getInstance().getUserId());
			rootView = super.loadView(rootView, inflater, container);
		}
		return rootView;
	}

	@Override
	protected final String buildSelection() {
		String selection = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND cgId=?";

		if (hasTimeRange()) {
			// The time range start is appended as a literal rather than a placeholder, so it adds
			// no selection argument.
			selection += " AND AppMsg." + "createTimestamp" + ">="
					+ getTimeRange().getStartTimestamp();

		}
		if (hasKeyword() && !StringUtil.isEmpty(getKeyword())) {
			selection += " AND ( AppMsg." + "summary" + " LIKE ? OR AppMsg."
					+ "preview" + " LIKE ?" + ")";
		}
		return selection;
	}

	@Override
	protected final String[] buildSelectionArgs() {
		WidgetEnvironment host = getHost();
		if (!hasKeyword() || StringUtil.isEmpty(getKeyword())) {
			return new String[] { host.getAppId(),
					UserInfo.getInstance()
					.getUserId(), dismissProgress(), groupId };
		}
		// The keyword is wrapped in % on both sides, so it matches anywhere in summary or preview,
		// once for each LIKE placeholder.
		return new String[] { host.getAppId(),
				UserInfo.getInstance()
				.getUserId(), dismissProgress(), groupId,
				"%" + getKeyword() + "%", "%" + getKeyword() + "%" };
	}
	
	@Override
	protected final void fillFirstPageTime(MqttMessage msg) {
		super.fillFirstPageTime(msg);
		msg.setCategoryId(groupId);
	}

	@Override
	protected final void fillNextPageTime(MqttMessage msg) {
		super.fillNextPageTime(msg);
		msg.setCategoryId(groupId);
	}
}
