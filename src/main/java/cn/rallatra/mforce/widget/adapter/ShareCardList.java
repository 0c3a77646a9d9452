/*
 * Shows a pull-to-refresh list of top-level app messages for the current app and user, newest
 * first. A CardDataSource built in dismissProgress queries rows with the selection, arguments,
 * projection and sort order given here. parseCursor turns each row into a FootItem, and
 * onItemsLoaded hands the list to ShareCardHandler, which fills the adapter. A from_userId
 * argument narrows the list to one sender, turns off auto sync and adds a header with a share
 * count, while onLoadError and onLoadRecovered switch keyword search on and off.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.adapter.CardDataSource;
import cn.rallatra.mforce.ui.adapter.CardListener;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.view.CustomToastView;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.common.audioplayer.ImageCache;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.util.ArrayList;
import java.util.Date;

public class ShareCardList extends BaseCardList implements AdapterView.OnItemClickListener,
		CardListener {

	/**
	 * parseCursor reads these columns by position, so the order here and the indexes there must
	 * change together.
	 */
	protected static final String[] MSG_PROJECTION = new String[] {
			"AppMsg._id", "AppMsg.msgId", "AppMsg.appId", "AppMsg.behaviorId",
			"AppMsg.preview", "AppMsg.summary", "AppMsg.localStatus", "AppMsg.childCount",
			"AppMsg.praiseCount", "AppMsg.fromUserId", "AppMsg.createTimestamp",
			"AppMsg.contentType", "AppMsg.parentMsgId" };

	private ListObserver listObserver;

	private NewMsgObserver newMsgObserver;

	/**
	 * Set from the from_userId argument in loadView. When it is not empty, it filters the query,
	 * hides card icons, adds the share header and suppresses the empty view.
	 */
	String fromUserId;

	TextView shareTitle;

	/**
	 * Created in initFooter, given to the adapter as its media listener and released in onStart.
	 */
	private AvatarLoader loadingFooter;

	CardDataSource dataLoader;

	private String keyword;

	private ShareCardAdapter adapter;

	CustomToastView toastView;

	boolean headerAdded = false;

	/**
	 * True while a next page is being fetched. fillNextPageTime sets it and fillFirstPageTime
	 * clears it, and onRefreshRequested uses it to choose between loadNextPage and reload.
	 */
	private Boolean loadingMore = false;

	/**
	 * Set by handler message 5 and cleared at each refresh request; while true, the query returns
	 * only rows at or after the data source's last item id.
	 */
	Boolean hasNewMsg = false;

	/**
	 * Set by onLoadError and cleared by onLoadRecovered; when a keyword is present, it adds the
	 * LIKE clause and its two arguments.
	 */
	Boolean searching = false;

	/**
	 * fromStart and fromEnd record which pull directions are allowed. onPullEvent narrows them to
	 * the active direction while refreshing and restores both on reset.
	 */
	private boolean fromStart = true;

	private boolean fromEnd = true;

	private boolean showHeader = false;

	private boolean autoSync = true;

	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it runs on
	 * the looper of the thread that constructs the list.
	 */
	protected Handler handler = new ShareCardHandler(this);

	/**
	 * Creates the data source once, using the hook values in effect at that moment, and then
	 * reloads it. Later calls reuse the same source, so changing shouldLoadAll, useCachedData or
	 * the other hooks afterwards has no effect on it.
	 */
	private void dismissProgress() {
		if(dataLoader == null) dataLoader = new CardDataSource(getHost(), this,
		        shouldLoadAll(), useCachedData(), isLoadingFromNet(), isPreloading(),
				showOptionsDialog());
		if(isPreloading()) dataLoader.setCompactMode();
		dataLoader.reload();
	}

	@Override
	protected final boolean isReverseOrder() {
		return false;
	}

	@Override
	public String getSelection() {
		// Example: with fromUserId u1, a search keyword and no new messages, the LIKE clause is
		// appended first and then " AND AppMsg.fromUserId='u1'".
		String string = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL";
		if(hasNewMsg) string += (" AND AppMsg.createTimestamp>=" + dataLoader
		        .getLastItemId());
		if(searching && !StringUtil.isEmpty(keyword)) {
			string += " AND ( AppMsg.summary LIKE ? OR AppMsg.preview LIKE ?)";
		}
		if(!StringUtil.isEmpty(fromUserId)) {
			// The sender id is quoted with DatabaseUtils.sqlEscapeString rather than bound, so the
			// number of placeholders stays at two or four.
			string += (" AND AppMsg.fromUserId="
			        + DatabaseUtils.sqlEscapeString(fromUserId));
		}
		return string;
	}

	@Override
	public String[] getSelectionArgs() {
		WidgetEnvironment widgetDataLoaderImpl = getHost();
		// Must match the placeholders in getSelection: two arguments normally and four when
		// searching with a keyword. For example, the keyword abc gives appId, userId, %abc%,
		// %abc%.
		return !searching || StringUtil.isEmpty(keyword) ? new String[] {
		        widgetDataLoaderImpl.getAppId(), UserInfo.getInstance().getUserId() }
		        : new String[] {
		                widgetDataLoaderImpl.getAppId(),
		                UserInfo.getInstance().getUserId(), "%" + keyword + "%",
		                "%" + keyword + "%" };
	}

	@Override
	protected final void onRefreshRequested() {
		// A refresh request drops the new-message filter before loading.
		hasNewMsg = false;
		if(!loadingMore) {
			if(shouldAutoSync()) {
				WidgetEnvironment widgetDataLoaderImpl = getHost();
				// Counts messages newer than the first item key and posts message 6 so the toast
				// shows that number. This happens only while auto sync is on, which is never the
				// case for the sender-filtered list.
				int count = AppMsg.countNewMessagesAfter(
				        widgetDataLoaderImpl.getContext(),
				        widgetDataLoaderImpl.getAppId(),
				        UserInfo.getInstance().getUserId(),
				        dataLoader.getFirstItemKey());
				if(count > 0) {
					handler.sendMessage(handler.obtainMessage(6,
							String.valueOf(count)));
				}
			}
			dataLoader.reload();
		} else {
			dataLoader.loadNextPage();
		}
		super.onRefreshRequested();
	}

	@Override
	protected boolean hasFooter() {
		return fromEnd;
	}

	protected boolean showOptionsDialog() {
		return false;
	}

	protected boolean shouldLoadAll() {
		return true;
	}

	@Override
	protected boolean shouldShowEmpty() {
		// The empty view appears only in the unfiltered list.
		return StringUtil.isEmpty(fromUserId);
	}

	/**
	 * Returns the newest message for the host's app and message id that was not sent by the
	 * current user; fillFirstPageTime keys the first page from it.
	 */
	protected AppMsg loadLocalMsg() {
		WidgetEnvironment widgetDataLoaderImpl = getHost();
		return AppMsg.findLatestNotFromUser(
		        widgetDataLoaderImpl.getContext(),
		        widgetDataLoaderImpl.getAppId(),
		        widgetDataLoaderImpl.getMsgId(),
		        UserInfo.getInstance().getUserId());
	}

	protected ShareCardAdapter createAdapter() {
		if(adapter == null) {
			// showCount is true only for the unfiltered list. loadingFooter stays null until
			// initFooter has run.
			adapter = new ShareCardAdapter(this, getHost(),
					StringUtil.isEmpty(fromUserId));
			adapter.setMediaListener(loadingFooter);
			setListAdapter(adapter);
		}
		return adapter;
	}

	protected ShareCardAdapter getAdapter() {
		return adapter;
	}

	protected final boolean isSearching() {
		return searching;
	}

	@Override
	protected View loadView(View view, LayoutInflater inflater,
			ViewGroup container) {
		// Setup runs only the first time, when no view exists yet: it reads the sender filter,
		// registers observers and then lets the base class build the view.
		if(view == null) {
			WidgetEnvironment widgetDataLoaderImpl = getHost();
			Bundle arguments = widgetDataLoaderImpl.getArguments();
			if(arguments != null) {
				fromUserId = arguments.getString("from_userId");
			}
			newMsgObserver = new NewMsgObserver(handler);
			ContentResolver cr = widgetDataLoaderImpl.getContext()
					.getContentResolver();
			cr.registerContentObserver(
			        AppMsgManager.listContentChangeUri(widgetDataLoaderImpl
			                .getAppId()), true, newMsgObserver);
			// A sender-filtered list also watches the share-count URI and asks the host for code
			// 1001 through message 1. It also starts with the header counted as added and with
			// pull from the start disabled.
			if(!StringUtil.isEmpty(fromUserId)) {
				autoSync = false;
				showHeader = false;
				listObserver = new ListObserver(handler);
				cr.registerContentObserver(
				        AppMsgManager.newShareCountUri(widgetDataLoaderImpl
				                .getAppId()), true, listObserver);
				handler.sendEmptyMessage(1);
				headerAdded = true;
				fromStart = false;
			}
			view = super.loadView(view, inflater, container);
		}
		return view;
	}

	/**
	 * Column 0 (_id) is skipped and columns 1 to 12 are mapped in order. For example, msgId goes
	 * to groupKey, childCount to commentCount, praiseCount to replyCount and parentMsgId to
	 * avatarUrl. A null cursor yields null.
	 */
	@Override
	public FootItem parseCursor(Cursor cursor) {
		FootItem footItem = null;
		if(cursor != null) {
			footItem = new FootItem();
			footItem.setGroupKey(cursor.getString(1));
			footItem.setOwnerName(cursor.getString(2));
			footItem.setTitle(cursor.getString(3));
			footItem.setLocation(cursor.getString(4));
			footItem.setThumbUrl(cursor.getString(5));
			footItem.setSendStatus(cursor.getInt(6));
			footItem.setCommentCount(cursor.getInt(7));
			footItem.setReplyCount(cursor.getInt(8));
			footItem.setCategory(cursor.getString(9));
			footItem.setDateMillis(cursor.getLong(10));
			footItem.setRemark(cursor.getString(11));
			footItem.setAvatarUrl(cursor.getString(12));
		}
		return footItem;
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {
	}

	@Override
	protected final boolean hasPullHeader() {
		return false;
	}

	/**
	 * Creates the avatar loader, makes this list the item click listener and starts the first load
	 * through dismissProgress.
	 */
	@Override
	protected final void initFooter(ViewGroup footer) {
		super.initFooter(footer);
		Context context = getHost().getContext();
		loadingFooter = new AvatarLoader(context, new ImageCache(context));
		setOnItemClickListener(this);
		dismissProgress();
	}

	@Override
	protected final void updatePullMode() {
		super.updatePullMode();
	}

	@Override
	public final void onPullEvent(PullToRefreshBase m,
			State state,
			Mode mode) {
		super.onPullEvent(m, state, mode);
		// Refreshing from one end disables the other until the pull resets. For example, pulling
		// from the start sets fromStart true and fromEnd false, so hasFooter returns false.
		switch (state) {
		case REFRESHING:
			if(mode == Mode.PULL_FROM_START) {
				fromStart = true;
				fromEnd = false;
				super.updatePullMode();
			}
			if(mode == Mode.PULL_FROM_END) {
				fromStart = false;
				fromEnd = true;
				super.updatePullMode();
			}
			break;
		case RESET:
			fromStart = true;
			fromEnd = true;
			super.updatePullMode();
			break;
		}
	}

	@Override
	public final void onItemsChanged(ArrayList<FootItem> newItems,
			ArrayList<FootItem> oldItems) {
	}

	@Override
	public final String getSortOrder() {
		return "AppMsg.createTimestamp DESC ";
	}

	@Override
	public final Uri getContentUri() {
		return AmUris.uri;
	}

	@Override
	public String[] getProjection() {
		return MSG_PROJECTION;
	}

	/**
	 * The list goes to the handler as message 4 so that the adapter is updated on the handler's
	 * thread; syncRead follows 500 ms later as message 3.
	 */
	@Override
	public final void onItemsLoaded(ArrayList<FootItem> cursor) {
		handler.sendMessage(handler.obtainMessage(4, cursor));
		handler.sendEmptyMessageDelayed(3, 500L);
	}

	protected boolean shouldAutoSync() {
		return autoSync;
	}

	protected final Handler getHandler() {
		return handler;
	}

	/**
	 * Sets the message status for the app and current user through AppMsgManager. Only if that
	 * returns true does it ask the service to delete the app's data list, and any exception from
	 * that call is logged and not rethrown.
	 */
	protected void syncRead() {
		WidgetEnvironment widgetDataLoaderImpl = getHost();
		boolean bl = AppMsgManager
				.getInstance(
				        widgetDataLoaderImpl.getContext().getApplicationContext())
				.setMessageStatus(widgetDataLoaderImpl.getAppId(),
				        UserInfo.getInstance().getUserId());
		if(bl) {
			try {
				ServiceCalls.deleteDataList(new String[] { widgetDataLoaderImpl
				        .getAppId() });
			} catch (Exception e) {
				AppLogger.logError("ShareCardList", "syncRead error", e);
			}
		}
	}

	protected boolean showHeaderEnabled() {
		return showHeader;
	}

	public final boolean hasNewMsg() {
		return hasNewMsg;
	}

	public final CardDataSource getDataLoader() {
		return dataLoader;
	}

	protected final String getKeyword() {
		return keyword;
	}

	protected boolean useCachedData() {
		return true;
	}

	protected boolean isPreloading() {
		return false;
	}

	protected boolean isLoadingFromNet() {
		return false;
	}

	/**
	 * Before calling super, it unregisters both observers, releases the avatar loader, drops
	 * pending messages 1, 2 and 3, and clears the data source caches.
	 */
	@Override
	protected void onStart() {
		Context context = getHost().getContext();
		if(listObserver != null) {
			context.getContentResolver().unregisterContentObserver(
			        listObserver);
		}
		if(newMsgObserver != null) {
			context.getContentResolver().unregisterContentObserver(
			        newMsgObserver);
		}
		if(loadingFooter != null) {
			loadingFooter.release();
		}
		if(handler != null) {
			handler.removeMessages(2);
			handler.removeMessages(1);
			handler.removeMessages(3);
		}
		if(dataLoader != null) {
			dataLoader.clearCaches();
		}
		super.onStart();
	}

	/**
	 * For a sender-filtered list, adds a header whose title starts as the plain share text;
	 * message 2 then fills in the count once it has been read.
	 */
	@Override
	protected void initHeaders(ViewGroup listView) {
		super.initHeaders(listView);
		if(!StringUtil.isEmpty(fromUserId)) {
			ViewGroup container = getListContainer();
			View view = getHost().getInflater().inflate(
			        R.layout.widget_reply_list_header, container, false);
			shareTitle = (TextView) view.findViewById(R.id.section_title);
			addHeaderItem(view);
			shareTitle.setText(R.string.widget_share);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Runs after the base version. When the message carries an id, that id and the last-modify
	 * time are replaced with those of loadLocalMsg, or both are set to null when no such message
	 * exists.
	 */
	@Override
	protected void fillFirstPageTime(MqttMessage msg) {
		super.fillFirstPageTime(msg);
		loadingMore = false;
		if(msg.getId() != null) {
			Context context = getHost().getContext();
			AppMsg localMsg = loadLocalMsg();
			if(localMsg != null) {
				msg.setId(localMsg.getMsgId());
				msg.setLastModifyTime(TimeFormatUtil.formatFullTime(new Date(
				        localMsg.getLastModifyTimestamp())));
			} else {
				msg.setId((String) null);
				msg.setLastModifyTime(null);
			}
			// The footer shows the relative last-update time only when the parsed time is
			// positive.
			long millis = TimeFormatUtil.getTimeMillis(msg.getLastModifyTime());
			if(millis > 0) {
				setPullFooterText(context.getString(
				        R.string.widget_pull_list_last_update_time,
				        TimeFormatUtil.formatRelativeDateTime(context, millis)));
			}
			// For a filtered list, the request content becomes JSON with the sender, for example
			// {"userId":"u1"}.
			if(!StringUtil.isEmpty(fromUserId)) {
				JsonObject json = new JsonObject();
				json.addProperty("userId", fromUserId);
				msg.setContent(json.toString());
			}
		}
	}

	/**
	 * Stores the keyword and enters search mode before reloading, so getSelection and
	 * getSelectionArgs add the LIKE clause on the next query.
	 */
	@Override
	public final void onLoadError(String keyword) {
		super.onLoadError(keyword);
		this.keyword = keyword;
		searching = true;
		dismissProgress();
	}

	/**
	 * Clears the keyword and search mode, then reloads the list.
	 */
	@Override
	public final void onLoadRecovered() {
		super.onLoadRecovered();
		keyword = "";
		searching = false;
		dismissProgress();
	}

	/**
	 * Continues from the last loaded item key; an empty key leaves the id unchanged.
	 */
	@Override
	protected void fillNextPageTime(MqttMessage msg) {
		loadingMore = true;
		String lastKey = dataLoader.getLastItemKey();
		if(!StringUtil.isEmpty(lastKey)) {
			msg.setId(lastKey);
		}
	}

	@Override
	protected boolean hasHeaderPull() {
		return fromStart;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view,
			int position,
			long id) {
		// Passes the clicked item's groupKey, which holds AppMsg.msgId, together with its send
		// status.
		FootItem item = (FootItem) parent.getItemAtPosition(position);
		String title = item.getTitle();
		handleItemAction(parent, position, item.getGroupKey(), title,
		        item.getSendStatus());
	}
}
