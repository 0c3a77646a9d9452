package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.ConversationUris;
import cn.rallatra.mforce.logic.db.ImUris;
import cn.rallatra.mforce.logic.loader.ToDoCenterLoader.AppToDoShowRule;
import cn.rallatra.mforce.logic.loader.ToDoCenterLoader.ToDoShowCfg;

import java.util.ArrayList;
import java.util.HashMap;

public final class ToDoCenterLoader2 extends BaseAsyncLoader {
	protected static final String[] msgIdProjection = new String[] {
			"msgId"
	};
	protected static final String[] appMsgIdProjection = new String[] {
			"AppMsg.msgId"
	};
	
	private String userId;
	private ToDoShowCfg showCfg;
	// 以下无需重置
	private boolean includeTodo;
	private boolean includeRelated;
	private HashMap<String, ArrayList<AppToDoShowRule>> rulesToAppIds;
	// 以下需要重置
	private HashMap<String, Cursor> lastResult;
	/**
	 * Registered only by registerObservers and unregistered in onReset; null means no observer is
	 * active.
	 */
	private ForceLoadContentObserver observer;
	public ToDoCenterLoader2(Context context, String userId) {
		super(context);
		this.userId = userId;
		includeTodo = true;
		includeRelated = false;
	}
	/**
	 * 注册事件
	 */
	public final void registerObservers() {
		// The null check makes repeated calls register only once. The 500 ms throttle is set in
		// the same step, so without this call these URIs neither trigger loads nor throttle them.
		if (observer == null) {
			observer = new ForceLoadContentObserver();
			ContentResolver resolver = getContext().getContentResolver();
			resolver.registerContentObserver(ImUris.imUri, true, observer);
			resolver.registerContentObserver(ConversationUris.messagesUri, true, observer);
			resolver.registerContentObserver(AmUris.uri, true, observer);
			resolver.registerContentObserver(ContactUris.contactUri, true, observer);
			// 设置下限以防短时间内多次请求
			setUpdateThrottle(500L);
		}
	}
	public final void setShowCfg(ToDoShowCfg showCfg) {
		this.showCfg = showCfg;
	}
	/**
	 * 分发结果
	 */
	@Override
	public final void deliverResult(Object data) {
		// Unchecked cast; every non-null value from loadInBackground is a map from category name
		// to cursor.
		deliverOrRelease((HashMap<String, Cursor>)data);
	}
	/**
	 * 加载结果
	 */
	@Override
	public final Object loadInBackground() {
		// 解析待办项规则
		if (showCfg == null) {
			// The null result replaces lastResult, so every later start forces a new load until a
			// config with rules is set.
			return null;
		}
		rulesToAppIds = showCfg.getRulesToAppIds();
		if (rulesToAppIds == null || rulesToAppIds.isEmpty()) {
			return null;
		}
		ToDoRuleResolver resolver = new ToDoRuleResolver(rulesToAppIds, getContext(), userId);
		HashMap<String, Cursor> result = new HashMap<String, Cursor>();
		ArrayList<String> todoAppIds;
		if (includeTodo) {
			todoAppIds = resolver.resolveTodoIds("todo");
		} else {
			todoAppIds = null;
		}
		ArrayList<String> relatedAppIds;
		if (includeRelated) {
			relatedAppIds = resolver.resolveTodoIds("related");
		} else {
			relatedAppIds = null;
		}
		// 从相关待办中排除已在待办中的项
		if (todoAppIds != null && !todoAppIds.isEmpty() && relatedAppIds != null && !relatedAppIds.isEmpty()) {
			for (String appId : todoAppIds) {
				if (relatedAppIds.contains(appId)) {
					relatedAppIds.remove(appId);
				}
			}
		}
		Cursor todoCursor = null;
		if (todoAppIds != null && !todoAppIds.isEmpty()) {
			HashMap<String, ArrayList<String>> todoIdsToType = resolver.buildAppIdsByControl("todo");
			ArrayList<String> timesList;
			if (todoIdsToType != null && !todoIdsToType.isEmpty() && todoIdsToType.containsKey("itemSortTimeStautsList")) {
				timesList = todoIdsToType.get("itemSortTimeStautsList");
			} else {
				timesList = null;
			}
			// 根据是否含有IM选择查询方式
			if (showCfg.hasIm()) {
				// The choice between queryMsgsByTwoIdLists and its Ordered variant depends only on
				// whether the config reported an IM app.
				todoCursor = MessageQueries.queryMsgsByTwoIdLists(
						getContext(),
						todoAppIds,
						userId,
						timesList);
			} else {
				todoCursor = MessageQueries.queryMsgsByTwoIdListsOrdered(
						getContext(),
						todoAppIds,
						userId,
						timesList);
			}
			
			// A null cursor leaves its key absent, so readers of the map must check each key
			// rather than assume both are present.
			if (todoCursor != null) {
				result.put("todo", todoCursor);
			}
		}
		
		Cursor relatedCursor = null;
		if (relatedAppIds != null && !relatedAppIds.isEmpty()) {
			HashMap<String, ArrayList<String>> relatedIdsToType = resolver.buildAppIdsByControl("related");
			ArrayList<String> timesList;
			if (relatedIdsToType != null && !relatedIdsToType.isEmpty() && relatedIdsToType.containsKey("itemSortTimeStautsList")) {
				timesList = relatedIdsToType.get("itemSortTimeStautsList");
			} else {
				timesList = null;
			}
			relatedCursor = MessageQueries.queryMsgsByTwoIdListsOrdered(
					getContext(),
					relatedAppIds,
					userId,
					timesList);
			if (relatedCursor != null) {
				result.put("related", relatedCursor);
			}
		}
		// The cursors in this map belong to the loader. They are closed in onCanceled, in onReset,
		// or in deliverOrRelease once the loader is reset. The list closes a delivered map's
		// cursors when it takes the next map.
		return result;
	}
    /**
     * 取消加载结束时的调用
     */
	@Override
	public final void onCanceled(Object data) {
		// A cancelled result is never delivered. Its cursors are closed.
		super.onCanceled(data);
		// lastResult is skipped here because onReset closes its cursors.
		if (data != null && data != lastResult) {
			for (Cursor cursor : ((HashMap<String, Cursor>)data).values()) {
				BaseDao.closeCursor(cursor);
			}
		}
	}
    /**
     * 重置时的调用
     */
	@Override
	protected final void onReset() {
		super.onReset();
		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		// A load still running is cancelled so its result goes to onCanceled rather than becoming
		// lastResult after this cleanup.
		cancelLoad();
		stopLoading();
		if (lastResult != null) {
			if (lastResult.containsKey("todo")) {
				BaseDao.closeCursor(lastResult.get("todo"));
			}
			if (lastResult.containsKey("related")) {
				BaseDao.closeCursor(lastResult.get("related"));
			}
			// Cleared and set to null so onCanceled's identity check and onStartLoading's null
			// check see no stale map.
			lastResult.clear();
			lastResult = null;
		}
	}
    /**
     * 尝试启动加载
     */
	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
		// Re-delivers the cached map without waiting; a load is forced only after a content change
		// or when nothing is cached.
		if (lastResult != null) {
			deliverOrRelease(lastResult);
		}
		if (takeContentChanged() || lastResult == null) {
			forceLoad();
		}
	}
    /**
     * 停止加载
     */
	@Override
	protected final void onStopLoading() {
		// Unlike onReset, nothing is cancelled here. A load that finishes while stopped passes
		// through deliverOrRelease, which stores it in lastResult without delivering it.
		super.onStopLoading();
	}
	/**
	 * 处理结果
	 */
	private void deliverOrRelease(HashMap<String, Cursor> lastResult) {
		// The parameter shadows the field. After reset, the incoming map's cursors are closed and
		// the map is not stored. Otherwise it replaces lastResult without closing the previous map
		// and is passed on only while started.
		if (isReset()) {
			if (lastResult != null) {
				if (lastResult.containsKey("todo")) {
					BaseDao.closeCursor(lastResult.get("todo"));
				}
				if (lastResult.containsKey("related")) {
					BaseDao.closeCursor(lastResult.get("related"));
				}
				lastResult.clear();
			}
		} else {
			this.lastResult = lastResult;
			if (isStarted()) {
				super.deliverResult(this.lastResult);
			}
		}
	}
}
