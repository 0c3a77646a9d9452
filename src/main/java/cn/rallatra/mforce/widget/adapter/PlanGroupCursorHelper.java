/*
 * Per-row helper for the plan category list that keeps a map from message id to that message's
 * files. setGroupedPlans fills the map in bulk. loadPlansFor queries the database only for ids
 * that are not yet mapped, then caches the result. A row's content is the base subtitle, falling
 * back to cursor column 6 when that is empty.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.HashMap;
import java.util.List;

public final class PlanGroupCursorHelper extends ContactSelectAdapterBase {
	final PlanCategoryListFragment fragment;
	protected HashMap<String, List<MsgFile>> groupedPlans = new HashMap<String, List<MsgFile>>();
	private Context context;
	public PlanGroupCursorHelper(PlanCategoryListFragment fragment,
			WidgetEnvironment host) {
		super(host, true);
		this.fragment = fragment;
		context = host.getContext();
	}
	/**
	 * Keeps the caller's map itself rather than a copy, so a later clearCache also empties the map
	 * the fragment built.
	 */
	public final void setGroupedPlans(HashMap<String, List<MsgFile>> map) {
		groupedPlans = map;
	}
	@Override
	public final String extractSubtitle(Cursor csr) {
		String subtitle = super.extractSubtitle(csr);
		if (StringUtil.isEmpty(subtitle)) {
			subtitle = csr.getString(6);
		}
		return subtitle;
	}
	public final void clearCache() {
		if (groupedPlans != null) {
			groupedPlans.clear();
		}
	}
	public final List<MsgFile> loadPlansFor(Cursor csr) {
		List<MsgFile> group = null;
		String msgId = csr.getString(1);
		if (groupedPlans != null && groupedPlans.containsKey(msgId)) {
			group = groupedPlans.get(msgId);
		} else if (!StringUtil.isEmpty(msgId)) {
			WidgetEnvironment host = getHost();
			group = MsgFile.findByMsg(host.getContext(), host.getAppId(),
					msgId, UserInfo.getInstance().getUserId());
			// A null query result is cached too, so containsKey answers true and that id is not
			// queried again until clearCache runs.
			groupedPlans.put(msgId, group);
		}
		return group;
	}
	@Override
	public final String getContent(Object item) {
		Cursor c = (Cursor) item;
		return extractSubtitle(c);
	}
}
