/*
 * Loads the current user's app rows from AiUri.uri on a background thread and turns them into an
 * AppIndexShowCfg that groups app ids under sort, count and summary rule names. loadInBackground
 * builds the config. deliverResult and applyResult then cache it in appIndexShowCfg and pass it on
 * only while the loader is started; if the loader has been reset, they destroy it instead.
 * onStartLoading re-delivers the cached config, registers a content observer on the same URI, and
 * reloads when content has changed or nothing is cached. onReset unregisters the observer and
 * destroys the cached config.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.db.AiUri;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.loader.AppMsgDataLoaders.AppIndexShowCfg;
import cn.rallatra.mforce.logic.loader.ToDoCenterLoader.ToDoShowCfg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于读取用户配置的功能显示规则。
 */
public final class AppIndexLoader extends BaseAsyncLoader {
	private static final String[] appIndexProjection = {
			"appId",		// 0
			"name",			// 1
			"logo",			// 2
			"showRule",		// 3
			"todoShowRule",	// 4
			"hc"			// 5
	};
	/**
	 * Registered for AiUri.uri only, without descendants; null means it is not registered.
	 */
	private ForceLoadContentObserver observer;
	/**
	 * Last config accepted by applyResult while not reset; it is re-delivered on each start and
	 * destroyed in onReset.
	 */
	private AppIndexShowCfg appIndexShowCfg;
	/**
	 * When true, each kept row also gets an AppSimpleInfo holding its name, logo and raw show-rule
	 * string.
	 */
	private boolean withSimpleInfo;
	private String userId;
	public AppIndexLoader(Context context, boolean withSimpleInfo, String userId) {
		super(context);
		this.withSimpleInfo = withSimpleInfo;
		this.userId = userId;
	}
	/**
	 * A result that arrives after reset is destroyed rather than cached, because onReset has
	 * already cleared appIndexShowCfg.
	 */
	private final void applyResult(AppIndexShowCfg showCfg) {
		if (isReset()) {
			if (showCfg != null) {
				showCfg.destroy();
			}
		} else {
			appIndexShowCfg = showCfg;
			if (isStarted()) {
				super.deliverResult(showCfg);
			}
		}
	}
	
	@Override
	public final void deliverResult(Object data) {
		applyResult((AppIndexShowCfg)data);
	}
	
	@Override
	public final Object loadInBackground() {
		// 读取数据库中保存的主界面显示规则
		AppIndexShowCfg showCfg = null;
		// Rows must belong to userId. Status '0' and 'd' are excluded while a null status is kept,
		// and 'sort ASC' fixes the order in which app ids enter each rule list.
		Cursor c = getContext().getContentResolver().query(
				AiUri.uri,
				appIndexProjection,
				"userId=? AND (status NOT IN ('0','d') OR status IS NULL)",
				new String[] {userId},
				"sort ASC");
		// With no cursor or no rows the method returns null; applyResult stores that null, so the
		// next onStartLoading forces another load.
		if (c != null && c.getCount() > 0) {
			// 有应用列表
			showCfg = new AppIndexShowCfg();
			// 预创建分组
			HashMap<String, ArrayList<String>> rulesToAppIds = new HashMap<String, ArrayList<String>>();
			showCfg.setRulesToAppIds(rulesToAppIds);
			// Created on the first kept row when withSimpleInfo is set, so the config's
			// simple-info map stays unset if no row survives the filters.
			HashMap<String, AppSimpleInfo> simpleAppInfos = null;
			while (c.moveToNext()) {
				String appId = c.getString(0);
				// Rows with these two ids are dropped before anything is recorded for them.
				if ("505050".equals(appId) ||
						"10002".equals(appId)) {
					continue;
				}
				String inGlobalString = c.getString(5);
				// Rows whose hc column AppManager.isGlobalScope accepts are also skipped.
				if (AppManager.isGlobalScope(inGlobalString)) {
					continue;
				}
				String appShowRules = c.getString(3);
				// Simple info is recorded before the IM and to-do checks below, so those two apps
				// appear in the simple-info map but in no rule list.
				if (withSimpleInfo) {
					AppSimpleInfo simpleInfo = new AppSimpleInfo();
					String name = c.getString(1);
					simpleInfo.setName(name);
					String logo = c.getString(2);
					simpleInfo.setLogo(logo);
					simpleInfo.setShowRule(appShowRules);
					if (simpleAppInfos == null) {
						simpleAppInfos = new HashMap<String, AppSimpleInfo>();
						showCfg.setSimpleAppInfos(simpleAppInfos);
					}
					simpleAppInfos.put(appId, simpleInfo);
				}
				if ("515151".equals(appId)) {
					showCfg.setHasIm(true);
					// 不再对IM进行处理
					continue;
				}
				if ("10001".equals(appId)) {
					showCfg.setHasTodo(true);
					continue;
				}
				// Unlike the two cases above, this id only sets a flag and still falls through to
				// rule grouping.
				if ("10000".equals(appId)) {
					showCfg.setHasServiceItem(true);
				}
				// 按位解析规则，并放入规则名与App Id的映射中
				String sortRuleChar = null;
				String countRuleChar = null;
				String summaryRuleChar = null;
				// Each rule family takes the first flag found in its own index order: 14 wins over
				// 15, and 18 wins over 19, 20, 21 and 26. Example: a string with flags only at 15
				// and 23 gives sort_parent_update_time, the count_unread default and
				// summary_app_name_and_unfinish_count.
				if (!StringUtil.isEmpty(appShowRules)) {
					char[] rules = appShowRules.toCharArray();
					if (StringUtil.isCharOneAt(rules, 14)) {
						sortRuleChar = "sort_parent_create_time";
					} else if (StringUtil.isCharOneAt(rules, 15)) {
						sortRuleChar = "sort_parent_update_time";
					}
					if (StringUtil.isCharOneAt(rules, 18)) {
						countRuleChar = "count_unread";
					} else if (StringUtil.isCharOneAt(rules, 19)) {
						countRuleChar = "count_new_msg_notify";
					} else if (StringUtil.isCharOneAt(rules, 20)) {
						countRuleChar = "count_unfinish_and_deadline";
					} else if (StringUtil.isCharOneAt(rules, 21)) {
						countRuleChar = "count_service_item";
					} else if (StringUtil.isCharOneAt(rules, 26)) {
						countRuleChar = "count_comment";
					}
					if (StringUtil.isCharOneAt(rules, 22)) {
						summaryRuleChar = "summary_app_name";
					} else if (StringUtil.isCharOneAt(rules, 23)) {
						summaryRuleChar = "summary_app_name_and_unfinish_count";
					} else if (StringUtil.isCharOneAt(rules, 24)) {
						summaryRuleChar = "summary_app_name_and_my_unfinish_count";
					}
				}
				// 无规则字符串，设置默认值
				if (sortRuleChar == null) {
					sortRuleChar = "sort_parent_update_time";
				}
				if (countRuleChar == null) {
					countRuleChar = "count_unread";
				}
				if (summaryRuleChar == null) {
					summaryRuleChar = "summary_app_name";
				}
				// 排序处理
				ArrayList<String> sortIds = rulesToAppIds.get(sortRuleChar);
				if (sortIds == null) {
					sortIds = new ArrayList<String>();
					rulesToAppIds.put(sortRuleChar, sortIds);
				}
				sortIds.add(appId);
				// 消息数统计
				ArrayList<String> countIds = rulesToAppIds.get(countRuleChar);
				if (countIds == null) {
					countIds = new ArrayList<String>();
					rulesToAppIds.put(countRuleChar, countIds);
				}
				countIds.add(appId);
				// 摘要处理
				ArrayList<String> summaryIds = rulesToAppIds.get(summaryRuleChar);
				if (summaryIds == null) {
					summaryIds = new ArrayList<String>();
					rulesToAppIds.put(summaryRuleChar, summaryIds);
				}
				summaryIds.add(appId);
			}
			if (showCfg.hasTodo()) {
				ToDoShowCfg showTodoCfg = new ToDoShowCfg();
				showCfg.setAppToDoShowRuleInfos(showTodoCfg);
				ToDoShowCfg.parseTodoShowRulesInfo(c, 0, 1, 4, showTodoCfg);
			}
		}
		// Reached on every path after the query, including when the cursor had no rows.
		BaseDao.closeCursor(c);
		return showCfg;
	}
	
	@Override
	protected final void onReset() {
		super.onReset();
		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		stopLoading();
		if (appIndexShowCfg != null) {
			appIndexShowCfg.destroy();
			appIndexShowCfg = null;
		}
	}
	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
		if (appIndexShowCfg != null) {
			applyResult(appIndexShowCfg);
		}
		if (observer == null) {
			observer = new ForceLoadContentObserver();
			getContext().getContentResolver().registerContentObserver(AiUri.uri, false, observer);
		}
		// A first start, or a change noticed while stopped, triggers a load; otherwise only the
		// cached config is re-delivered.
		if (takeContentChanged() || appIndexShowCfg == null) {
			forceLoad();
		}
	}
	@Override
	protected final void onStopLoading() {
		super.onStopLoading();
		// Cancels any background load still in flight when the loader stops.
		cancelLoad();
	}
}
