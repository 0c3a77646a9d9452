/*
 * Contact filter list that takes its title from the "contact_name" argument, falling back to the
 * widget property's title when that argument is empty. When updateFooterState returns no record
 * id, rows come from a message query filtered by this widget's app and message ids, filter, sort
 * order and the current user; when it returns one, the parent's loadCursor is used.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

/**
 *
 * 人员筛选列表
 */
public class ContactCursorProvider extends ContactCursorList {

	@Override
	protected final String getTitle() {
		WidgetEnvironment env = this.getHost();

		Bundle args = env.getArguments();
		String title = args.getString("contact_name");
		if (StringUtil.isEmpty(title))
			title = WidgetHelper.getTitle(getProperty());
		
		return title;
	}

	@Override
	public Cursor loadCursor(ContactLoaderCallbacks callbacks) {
		String extraRecordId = this.updateFooterState();
		Cursor cursor = null;
		
		if (StringUtil.isEmpty(extraRecordId)) {
			WidgetEnvironment environment = getHost();
			String msgId = environment.getMsgId();
			String appId = environment.getAppId();
			
			cursor = MessageQueries.queryMsgsByExtensionFilter(environment.getContext(),
					this.getProjection(), appId, msgId, this.getFilter(), this.getSortOrder(),
					UserInfo.getInstance().getUserId(), null);
		}
		else
			cursor = super.loadCursor(callbacks);
		return cursor;
	}
	
}
