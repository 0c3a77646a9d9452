/*
 * Runs a card list page: a loader queries messages for the host's app and message id with the
 * current filter, newest modification first. Each loaded cursor goes to a CardCursorAdapter that
 * reads its values through a CardListAdapter. On every load, the rows' attached files are fetched
 * in one batch and grouped by message id into the value adapter's cache. The list adapter is
 * created once and afterwards only swapped to the new cursor, and a delayed handler message marks
 * the page read. initFooter must run first because it builds the objects loads depend on, and
 * onLoadError and onLoadRecovered change the filter and reload.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.logic.loader.ContactLoaderListener;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.common.audioplayer.ImageCache;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardListFragment extends BaseCardList implements Handler.Callback,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ContactLoaderListener {
	/**
	 * Code elsewhere reads these columns by index: CardListAdapter, onCursorLoaded and the click
	 * handlers use positions 1, 4, 5, 6, 7, 8 and 9, so reordering the list breaks them.
	 */
	protected static final String[] projection = new String[] { "AppMsg._id",
			"AppMsg.msgId", "AppMsg.parentMsgId", "AppMsg.summary",
			"AppMsg.preview", "AppMsg.localStatus",
			"AppMsg.lastModifyTimestamp", "AppMsg.behaviorId",
			"AppMsg.fromUserId", "AppMsgData.data" };
	protected CardListAdapter adapter;
	protected ContactLoaderCallbacks loader;

	private CursorAdapter cursorAdapter;
	/**
	 * Delivers the delayed read-sync message, what 1, to handleMessage on the thread that created
	 * the fragment.
	 */
	private Handler handler = new Handler(this);
	private AvatarLoader imageLoader;
	private String filter;

	protected String[] dismissProgress() {
		return projection;
	}

	protected String showOptionsDialog() {
		return "AppMsg.lastModifyTimestamp DESC";
	}

	protected final void restartLoader() {
		// The loader is created once and reused; later calls only restart loading with the current
		// filter and sort.
		if (loader == null) {
			loader = new ContactLoaderCallbacks(getHost(), this, false,
					false, false, true);
		}
		loader.startLoading();
	}

	protected MappedItemAdapter loadFirstPage() {
		return new CardListAdapter(getHost());
	}

	protected String updateFooterState() {
		return filter;
	}

	protected boolean isAutoSyncRead() {
		return true;
	}

	protected void syncRead() {
		// 标为已读
		boolean changeNum = false;
		WidgetEnvironment env = getHost();
		MqttMessage info = env.getAppInfo();
		// Passes the host app info's parent id when there is app info, else null. Only a true
		// result triggers deleteDataList, whose failures are logged and swallowed.
		changeNum = AppMsgManager.getInstance(env.getContext()
				.getApplicationContext())
				.markMessagesRead(
						env.getAppId(),
						env.getMsgId(),
						info != null ? info.getParentId() : null,
								UserInfo.getInstance().getUserId());
		if (changeNum) {
			try {
				String appId = env.getAppId();
				ServiceCalls.deleteDataList(new String[] { appId });
			} catch (Exception e) {
				AppLogger.logError("CardList", "syncRead error", e);
			}
		}
	}

	@Override
	public Cursor loadCursor(ContactLoaderCallbacks loader) {
		WidgetEnvironment env = getHost();
		// Called by the loader. The projection, filter and sort come from the overridable methods
		// above, so subclasses can change the query without overriding this.
		return MessageQueries.queryRootMsgsWithSearch(env.getContext(),
				dismissProgress(), env.getAppId(), env.getMsgId(),
				updateFooterState(), showOptionsDialog(), UserInfo
						.getInstance().getUserId());
	}

	protected CursorAdapter createCursorAdapter(Cursor cursor) {
		WidgetEnvironment env = getHost();
		CardCursorAdapter adapter = new CardCursorAdapter(env.getContext(),
				cursor, env, this.adapter);
		// The adapter keeps this loader and gives it to each row's media view when that view is
		// inflated.
		adapter.setImageLoader(imageLoader);
		return adapter;
	}

	@Override
	public final void clear() {
		if (cursorAdapter != null) {
			// Detaching the cursor empties the list; changeCursor also closes the cursor it
			// replaces.
			cursorAdapter.changeCursor(null);
		}
	}

	@Override
	protected final void initFooter(ViewGroup footer) {
		super.initFooter(footer);

		// The value adapter and image loader are built before restartLoader because onCursorLoaded
		// and createCursorAdapter use both.
		adapter = (CardListAdapter) loadFirstPage();
		adapter.setOwner(this);

		Context appContext = getHost().getContext();
		ImageCache imageCache = new ImageCache(appContext);
		imageLoader = new AvatarLoader(appContext, imageCache);

		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		restartLoader();
	}

	@Override
	public void onCursorLoaded(ContactLoaderCallbacks loader, Cursor cursor) {
		CursorAdapter adapter = cursorAdapter;
		if (this.adapter != null) {
			// Caches are cleared first, so no parsed card or file list from the previous cursor
			// survives into the new one.
			this.adapter.clearCaches();
		}

		HashMap<String, List<MsgFile>> map = null;
		// build cache for messages
		if (cursor != null && cursor.getCount() > 0) {
			map = null;
			List<String> msgIds = new ArrayList<String>();
			// The scan leaves the cursor past its last row; CursorAdapter moves it to each row's
			// position when binding, so no rewind is needed.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				msgIds.add(cursor.getString(1));
				cursor.moveToNext();
			}
			if (!msgIds.isEmpty()) {
				WidgetEnvironment env = getHost();
				List<MsgFile> msgs = MsgFile.findByMsgIds(env.getContext(), env.getAppId(),
						msgIds.toArray(new String[msgIds.size()]), UserInfo
								.getInstance().getUserId());
				if (msgs != null && !msgs.isEmpty()) {
					map = new HashMap<String, List<MsgFile>>();
					// Groups files by message id and skips a file already in its list. For
					// example, files f1 and f2 for A, f3 for B, and f1 again give A to [f1, f2]
					// and B to [f3]. Rows with no files get no entry and later fall back to a
					// per-row query in getMessages.
					for (MsgFile msg : msgs) {
						if (!map.containsKey(msg.getMsgId())) {
							List<MsgFile> list = new ArrayList<MsgFile>();
							list.add(msg);
							map.put(msg.getMsgId(), list);
						} else if (!map.get(msg.getMsgId()).contains(msg)) {
							map.get(msg.getMsgId()).add(msg);
						}
					}

				}
			}
		} else {
			map = null;
		}
		// A null or empty map leaves the value adapter's own cleared cache in place.
		if (map != null && !map.isEmpty()) {
			this.adapter.setMessageCache(map);
		}
		// The list adapter is created on the first load only; later loads swap in the new cursor,
		// which closes the old one.
		if (adapter == null) {
			cursorAdapter = createCursorAdapter(cursor);
			setListAdapter(cursorAdapter);
		} else {
			adapter.changeCursor(cursor);
		}

		if (isAutoSyncRead()) {
			if (handler != null) {
				// Read marking waits 500 ms after each load; onStart removes a message still
				// pending.
				handler.sendEmptyMessageDelayed(1, 500);
			}
		}

		scheduleRefresh();
	}

	public final int positionOf(Cursor cursor) {
		return loader.getSortRank(cursor.getString(1));
	}

	@Override
	protected final void onStart() {
		// Clears cached card data, releases the image loader and drops any pending read sync
		// before the superclass start runs.
		if (adapter != null) {
			adapter.clearCaches();
		}
		if (imageLoader != null) {
			imageLoader.release();
		}
		if (handler != null) {
			handler.removeMessages(1);
		}
		super.onStart();
	}

	@Override
	public void onLoadError(String keyword) {
		super.onLoadError(keyword);
		// The keyword becomes the filter that updateFooterState returns for the next query.
		this.filter = keyword;
		restartLoader();
	}

	@Override
	public void onLoadRecovered() {
		super.onLoadRecovered();
		// Resets the filter to an empty string before reloading.
		this.filter = "";
		restartLoader();
	}

	@Override
	public boolean handleMessage(Message message) {
		boolean consume = false;
		// Only message 1 is handled and consumed; any other message returns false.
		switch (message.what) {
		case 1:
			syncRead();
			consume = true;
			break;
		}
		return consume;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		// Passes the message id, the behaviorId column held in the local named appId, and the
		// localStatus column.
		String appId = cursor.getString(7);
		handleItemAction(parent, position, cursor.getString(1), appId,
				cursor.getInt(5));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean consume = false;
		// For a ListView, header rows are skipped: with one header, position 0 gives -1 and the
		// method returns false. Otherwise the row's message id and status go to handleSendFailure
		// with -1.
		if (!(parent instanceof ListView)
				|| ((position - ((ListView) parent).getHeaderViewsCount()) >= 0)) {
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			consume = handleSendFailure(cursor.getString(1), cursor.getInt(5), -1);
		}
		return consume;
	}
}
