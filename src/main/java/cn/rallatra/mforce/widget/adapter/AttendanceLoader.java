/*
 * Reads attendance member rows on a background thread and turns each row into a ChatMessage. The
 * loader keeps the last list and reloads when the watched list URI changes. onStartLoading
 * registers a content observer once, then forces a load if a change was flagged or nothing is
 * cached. Both deliverResult and onCanceled go through publishResult, which drops lists that
 * arrive after a reset. onReset unregisters the observer before it cancels and stops, so no later
 * change can start a load.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;
import cn.rallatra.mforce.logic.loader.ChatMessage;

/**
 * 具备强制刷新机制的异步数据加载器
 */

public final class AttendanceLoader extends BaseAsyncLoader {

	private String selection;
	private Loader<List>.ForceLoadContentObserver observer;
	private List results;
	private String accountId;
	private String ownerId;
	private Context context;
	/**
	 * loadInBackground reads the columns by position, so their order fixes the mapping:
	 * msgId→contactId, userName→nickname, memberUserId→summary, lastModifyTimestamp→timestamp,
	 * status→mediaType, title→avatar, memberId→extra.
	 */
	private String[] projection = new String[] { "msgId",
			"userName", "memberUserId", "lastModifyTimestamp",
			"status", "title", "memberId" };

	public AttendanceLoader(Context context, String selection, String accountId,
			String ownerId) {
		super(context);
		this.selection = selection;
		this.context = context;
		this.accountId = accountId;
		this.ownerId = ownerId;
	}

	/**
	 * 判断数据集是否已经重设，认为关闭状态，否则按照认为正常状态处理
	 */
	private void publishResult(List results) {
		// Once reset, the list is emptied instead of cached. A reset loader therefore never holds
		// or delivers stale data.
		if (isReset()) {
			if (results != null) {
				results.clear();
			}
		} else {
			this.results = results;
			// While stopped, the list is only stored in results and is not delivered.
			if (isStarted()) {
				super.deliverResult(results);
			}
		}
	}

	@Override
	public final void deliverResult(Object result) {
		publishResult((List) result);
	}

	@Override
	public final Object loadInBackground() {
		Cursor cursor = MsgMember2.queryMemberCursor(context, accountId,
				ownerId, projection, selection, "cc");
		List<ChatMessage> items = null;
		// A null or empty cursor returns null rather than an empty list, and the fragment treats
		// null as "no data".
		if (cursor != null && cursor.getCount() > 0) {
			items = new ArrayList<ChatMessage>();
			while (cursor.moveToNext()) {
				ChatMessage message = new ChatMessage();
				message.setContactId(cursor.getString(0));
				message.setNickname(cursor.getString(1));
				message.setSummary(cursor.getString(2));
				message.setTimestamp(cursor.getLong(3));
				message.setMediaType(cursor.getString(4));
				message.setAvatar(cursor.getString(5));
				message.setExtra(cursor.getString(6));
				items.add(message);
			}
		}
		BaseDao.closeCursor(cursor);
		return items;
	}

	@Override
	public final void onCanceled(Object data) {
		final List results = (List) data;
		super.onCanceled(results);
		if (results != null) {
			// A non-null list from a canceled load is still published, so it can refresh the cache
			// unless the loader was reset.
			publishResult(results);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onReset() {
		super.onReset();
		// 移除对数据变化的观察者
		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(
					observer);
			observer = null;
		}
		// The observer is removed first, so no content change can call forceLoad after this point.
		cancelLoad();
		stopLoading();
		if (results != null) {
			results.clear();
			results = null;
		}
	}
	

	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
		if (observer == null) {
			observer = new ForceLoadContentObserver();
			Uri uri = AppMsgManager.getListUri(accountId, selection);
			getContext().getContentResolver().registerContentObserver(uri,
					false, observer);
		}
		/**
		 * 如果本地数据变化或者本地数据为空，就去取新数据，重新设置本地数据集
		 */
		if (takeContentChanged() || results == null) {
			forceLoad();
		}
	}
}
