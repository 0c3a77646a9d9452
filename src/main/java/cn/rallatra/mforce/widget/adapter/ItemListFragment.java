/*
 * Lists app messages. It supplies the query projection, creates a single VcListAdapter on demand
 * and registers it as the list adapter, and adds a count to each footer item. syncRead updates the
 * app's message status for the current user through AppMsgManager. Only when that returns true
 * does it call ServiceCalls.deleteDataList for the app id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

/**
 * Item列表
 */
public class ItemListFragment extends SocialMessageBase {

	/**
	 * Column order matters: onBindCursorExtras reads index 15, which is AppMsg.rc.
	 */
	protected final static String[] PROJECTION = new String[] {
		"AppMsg._id", 
		"AppMsg.msgId", 
		"AppMsg.appId", 
		"AppMsg.behaviorId", 
		"AppMsg.preview", 
		"AppMsg.summary", 
		"AppMsg.localStatus", 
		"AppMsg.childCount", 
		"AppMsg.praiseCount", 
		"AppMsg.fromUserId", 
		"AppMsg.createTimestamp", 
		"AppMsg.contentType", 
		"AppMsg.parentMsgId",
		"AppMsg.extensionType", 
		"AppMsg.extension",
		"AppMsg.rc"
	};

	private VcListAdapter adapter10;

	@Override
	protected final ShareCardAdapter createAdapter() {
		// Built once and then reused. setShowRoteIcon follows isPullToRefreshEnabled(), which
		// MyVcItemList overrides to false.
		if(adapter10 == null) {
			adapter10 = new VcListAdapter(this, getHost(), getDataLoader(), this, this, this);
			adapter10.setShowRoteIcon(isPullToRefreshEnabled());
			adapter10.setNewStyle(true);
			setListAdapter(adapter10);
		}
		return adapter10;
	}

	@Override
	protected final ShareCardAdapter getAdapter() {
		// Null until createAdapter has run.
		return adapter10;
	}

	@Override
	protected final void onBindCursorExtras(Cursor cursor, FootItem item) {
		super.onBindCursorExtras(cursor, item);
		// Index 15 of PROJECTION is AppMsg.rc, so the like count comes from that column rather
		// than praiseCount.
		item.setLikeCount(cursor.getInt(15));
	}

	@Override
	public final String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected void syncRead() {
		WidgetEnvironment env = getHost();
		AppMsgManager appMsgMgr = AppMsgManager.getInstance(env.getContext().getApplicationContext());
		if(appMsgMgr.setMessageStatus(env.getAppId(), UserInfo.getInstance().getUserId())) {
			// A failure in the service call is logged and swallowed, so syncRead does not throw
			// from it.
			try {
				ServiceCalls.deleteDataList(new String[] { env.getAppId() });
			} catch (Exception e) {
				AppLogger.logError("VCItemList", "syncRead error", e);
			}
		}
	}
	
}
