/*
 * Produces the text shown for each message in AppMsgListAdapter3's list. Content is the summary,
 * while subtitle and status both show the avatar field. The summary depends on the media type,
 * which AppMsgCategoryProvider2 may have set to "answered", and otherwise on whether the message's
 * time has passed, using the owner's shared date cache.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.Date;
import java.util.HashMap;

public final class AppMsgTextProvider extends ItemDataAdapter {
	final AppMsgListAdapter3 owner;
	private WidgetEnvironment session;
	
	public AppMsgTextProvider(AppMsgListAdapter3 owner,
			WidgetEnvironment env) {
		this.owner = owner;
		this.session = env;
	}
	
	@Override
	public final boolean isPagingEnabled() {
        return false;
    }
	@Override
    public final String getContent(Object object) {
        return getSummary((ChatMessage) object);
    }
	@Override
    public final String getSubtitle(ChatMessage object) {
        return object.getAvatar();
    }
	@Override
    public final String getStatusText(Object item) {
        return ((ChatMessage) item).getAvatar();
    }
	@Override
    public final String getSummary(final cn.rallatra.mforce.logic.loader.ChatMessage msg) {
		String summary;
		Context c = session.getContext();
		String cType = msg.getMediaType();
		String lastId = msg.getContactId();
		String found = msg.getExtra();
		// Messages marked "answered" during grouping show their extra text, or nothing when it is
		// empty.
		if ("answered".equals(cType)) {
			summary = StringUtil.isEmpty(found) ? "" : found;
		} else if ("7".equals(cType)) {
			summary = StringUtil.isEmpty(found) ? c.getString(R.string.widget_question_answered) : found;
		} else {
			// Each call takes a fresh now, unlike the category provider's fixed instant, so a time
			// close to the present can be judged differently here than during grouping.
			Date now = new Date();
			String utc = msg.getAttachment();
			Date te = null;
			AppMsgListAdapter3 app = owner;
			Context context = session.getContext();
			// parsed times are cached on the owner, keyed by contact id and time string
			if (!StringUtil.isEmpty(utc)) {
				if (app.dateCache == null)
					app.dateCache = new HashMap<String, Date>();
				String key = lastId + utc;
				if (app.dateCache.containsKey(key))
					te = app.dateCache.get(key);
				else {
					te = TimeFormatUtil.parseGmtTime(utc);
					app.dateCache.put(key, te);
				}
			}
			// Example: a parsed time earlier than now shows the extra text, or the expired string
			// when extra is empty. A later or missing time shows the no-answer string whatever the
			// extra holds.
			if (null != te && te.before(now)) {
				summary = StringUtil.isEmpty(found) ? c.getString(R.string.widget_question_expired) : found;
			} else {
				summary = c.getString(R.string.widget_question_naire_item_list_no_answer);
			}
		}
        return summary;
    }
}
