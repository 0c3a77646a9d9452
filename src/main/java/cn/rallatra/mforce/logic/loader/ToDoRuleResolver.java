/*
 * Turns per-app to-do rules into an ordered list of message ids with no repeats for one rule
 * category. resolveTodoIds first files each rule as a RuleItemRef under its item categories, or
 * under its control when it has none. It then runs a fixed sequence of MessageQueries calls per
 * category, each with its own time window, status set or member relation. Every query returns a
 * cursor whose first column is a message id; appendCursorIds appends ids not yet seen and closes
 * the cursor, so the order of the queries sets the order of the result. buildAppIdsByControl
 * separately groups one category's app ids by control name for the loader.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.loader.ToDoCenterLoader.AppToDoShowRule;
import cn.rallatra.mforce.logic.model.ToDoShowRule;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ToDoRuleResolver {
	/**
	 * appendCursorIds reads position 0 of every cursor, so this projection's single column is the
	 * id collected.
	 */
	protected static final String[] msgIdProjection = new String[] {
			"msgId"
	};
	/**
	 * Table-qualified form used by the unread query and the status query.
	 */
	protected static final String[] appMsgIdProjection = new String[] {
			"AppMsg.msgId"
	};
	private Context context;
	private String userId;
	private HashMap<String, ArrayList<AppToDoShowRule>> rules;
	public ToDoRuleResolver(
			HashMap<String, ArrayList<AppToDoShowRule>> rulesToAppIds,
			Context context,
			String userId) {
		this.rules = rulesToAppIds;
		this.context = context;
		this.userId = userId;
	}
	public final ArrayList<String> resolveTodoIds(String cate) {
		// A missing category leaves itemsMap empty, and the method returns an empty, non-null
		// list.
		ArrayList<AppToDoShowRule> rulesList = rules.get(cate);
		// 用于临时存储
		HashMap<String, ArrayList<RuleItemRef>> itemsMap = new HashMap<String, ArrayList<RuleItemRef>>();
		if (rulesList != null && !rulesList.isEmpty()) {
			for (AppToDoShowRule rule : rulesList) {
				String appId = rule.getAppId();
				String control = rule.getControl();
				ToDoShowRule.Category cat = rule.getCategory();
				if (cat != null) {
					String[] itemCats = cat.getItemCategories();
					if (itemCats != null && itemCats.length > 0) {
						// One rule can be filed under several item categories. Example: app A with
						// control itemPositionList and categories toDayItemCategory and
						// weekItemCategory yields two refs, so A is queried in both the today
						// window and the week window.
						for (String itemCat : itemCats) {
							RuleItemRef ref = new RuleItemRef();
							ref.setAppId(appId);
							ref.setControl(control);
							// 问卷配置统一归入同一分类
							if ("questionnaireItemList".equals(control)) {
								// Questionnaire rules go under one key whatever their categories.
								// Rules without categories reach the same key below, because they
								// are filed by control.
								itemCat = "questionnaireItemList";
							}
							ArrayList<RuleItemRef> itemCatRefs = itemsMap.get(itemCat);
							if (itemCatRefs == null) {
								itemCatRefs = new ArrayList<RuleItemRef>();
								itemsMap.put(itemCat, itemCatRefs);
							}
							itemCatRefs.add(ref);
						}
					} else {
						RuleItemRef ref = new RuleItemRef();
						ref.setAppId(appId);
						ref.setControl(control);
						// With no item categories, the control name itself becomes the key, so
						// such a rule is queried only if its control equals one of the keys used
						// below, such as all.
						putRuleItem(control, ref, itemsMap);
					}
				} else {
					RuleItemRef ref = new RuleItemRef();
					ref.setAppId(appId);
					ref.setControl(control);
					putRuleItem(control, ref, itemsMap);
				}
			}
		}
		ArrayList<String> todoAppIds = new ArrayList<String>();
		if (!itemsMap.isEmpty()) {
			long startTime = SystemClock.uptimeMillis();
			// Only two controls filed under the today category are queried. itemSortTimeStautsList
			// apps are queried up to today's end with no lower bound passed; itemPositionList apps
			// are queried between yesterday's end and today's end. Any other control filed here is
			// ignored.
			HashMap<String, ArrayList<String>> dateItems = groupIdsByControl(itemsMap, "toDayItemCategory");
			if (dateItems != null && !dateItems.isEmpty()) {
				ArrayList<String> dateIds = new ArrayList<String>();
				if (dateItems.containsKey("itemSortTimeStautsList")) {
					dateIds.addAll(dateItems.get("itemSortTimeStautsList"));
				}
				String todayEnd = TimeFormatUtil.getTodayEnd();
				if (!dateIds.isEmpty()) {
					Cursor dateC = MessageQueries.queryMsgsByIdsBetween(
							context,
							msgIdProjection,
							dateIds,
							userId,
							null,
							todayEnd);
					appendCursorIds(dateC, todoAppIds);
				}
				// The same list is reused for the second control, so it is cleared between the two
				// queries.
				dateIds.clear();
				if (dateItems.containsKey("itemPositionList")) {
					dateIds.addAll(dateItems.get("itemPositionList"));
				}
				String yesterdayEnd = TimeFormatUtil.getYesterdayEnd();
				if (!dateIds.isEmpty()) {
					Cursor dateC2 = MessageQueries.queryMsgsByIdsBetween(
							context,
							msgIdProjection,
							dateIds,
							userId,
							yesterdayEnd,
							todayEnd);
					appendCursorIds(dateC2, todoAppIds);
				}
				dateIds.clear();
			}
			// 明天需要办理的
			ArrayList<String> tomorrowTodoAppIds = collectAppIds(itemsMap, "tomorrowItemCategory");
			// The day windows chain without gaps: today's end to tomorrow's end here, then
			// tomorrow's end to the week's end, then the week's end onward. An app filed under
			// several of these categories contributes messages from each of them.
			if (tomorrowTodoAppIds != null && !tomorrowTodoAppIds.isEmpty()) {
				Cursor tomorrowC = MessageQueries.queryMsgsByIdsBetween(
						context,
						msgIdProjection,
						tomorrowTodoAppIds,
						userId,
						TimeFormatUtil.getTodayEnd(),
						TimeFormatUtil.getTomorrowEnd());
				appendCursorIds(tomorrowC, todoAppIds);
				tomorrowTodoAppIds.clear();
			}
			
			// 问卷
			ArrayList<String> questionnaireAppIds = collectAppIds(itemsMap, "questionnaireItemList");
			if (questionnaireAppIds != null && !questionnaireAppIds.isEmpty()) {
				// The range starts at the current time, formatted as a full time string, rather
				// than at a day boundary.
				Cursor questionnaireC = MessageQueries.queryMsgsByIdsAndTimeRange(
						context,
						msgIdProjection,
						questionnaireAppIds,
						userId,
						TimeFormatUtil.formatFullTime(new Date()),
						null,
						true,
						true);
				appendCursorIds(questionnaireC, todoAppIds);
				questionnaireAppIds.clear();
			}
			// 本周待办
			ArrayList<String> weekTodoAppIds = collectAppIds(itemsMap, "weekItemCategory");
			if (weekTodoAppIds != null && !weekTodoAppIds.isEmpty()) {
				Cursor weekC = MessageQueries.queryMsgsByIdsBetween(
						context,
						msgIdProjection,
						weekTodoAppIds,
						userId,
						TimeFormatUtil.getTomorrowEnd(),
						TimeFormatUtil.getThisWeekEnd());
				appendCursorIds(weekC, todoAppIds);
				
				weekTodoAppIds.clear();
			}
			// 以后待办
			ArrayList<String> afterTodoAppIds = collectAppIds(itemsMap, "afterItemCategory");
			if (afterTodoAppIds != null && !afterTodoAppIds.isEmpty()) {
				Cursor afterC = MessageQueries.queryMsgsByIdsBetween(
						context,
						msgIdProjection,
						afterTodoAppIds,
						userId,
						TimeFormatUtil.getThisWeekEnd(),
						null);
				appendCursorIds(afterC, todoAppIds);
				
				afterTodoAppIds.clear();
			}
			
			// 正在进行中
			ArrayList<String> goingAppIds = collectAppIds(itemsMap, "itemCategoryGoing");
			if (goingAppIds != null && !goingAppIds.isEmpty()) {
				// The going and future queries both work on message roots at the current time:
				// going passes now as both bounds, and future passes now as the lower bound with
				// no upper bound.
				String timeNow = TimeFormatUtil.formatFullTime(new Date());
				Cursor goC = MessageQueries.queryMsgRootsBetween(
						context,
						msgIdProjection,
						goingAppIds,
						userId,
						timeNow,
						timeNow);
				appendCursorIds(goC, todoAppIds);
				
				goingAppIds.clear();
			}
			// 未开始的
			ArrayList<String> futureAppIds = collectAppIds(itemsMap, "itemCategoryFuture");
			if (futureAppIds != null && !futureAppIds.isEmpty()) {
				String timeNow = TimeFormatUtil.formatFullTime(new Date());
				Cursor goC = MessageQueries.queryMsgRootsBetween(
						context,
						msgIdProjection,
						futureAppIds,
						userId,
						timeNow,
						null);
				appendCursorIds(goC, todoAppIds);
				
				futureAppIds.clear();
			}
			// 查询该用户创建的
			queryItemsForControl(itemsMap, todoAppIds, "creatorItemCategory");
			// 查询要该用户处理的
			queryItemsForControl(itemsMap, todoAppIds, "toItemCategory");
			// 按状态查询抄送、已完成、已关闭的
			queryStatusItemsForControls(
					itemsMap,
					todoAppIds,
					new String[] {
							"ccItemCategory",
							"finishedItemCategory",
							"closeItemCategory"
					});
			// 历史
			ArrayList<String> defAppIds = collectAppIds(itemsMap, "itemCategoryHistory");
			// By this point the creator and to categories have gone through queryItemsForControl,
			// and the cc, finished and close categories through one status query. History takes
			// messages dated before the current time.
			if (defAppIds != null && !defAppIds.isEmpty()) {
				String timeNow = TimeFormatUtil.formatFullTime(new Date());
				Cursor goC = MessageQueries.queryMsgsByIdsBefore(
						context,
						msgIdProjection,
						defAppIds,
						userId,
						timeNow);
				appendCursorIds(goC, todoAppIds);
				
				defAppIds.clear();
			}
			// 查询待阅读
			queryItemsForControls(itemsMap, todoAppIds, new String[] {
					"all",
					"ccItemCategory"
			});
		}
		itemsMap.clear();
		// Each id keeps the position of the query that first found it. ccItemCategory apps pass
		// through both the status query and the unread query, yet each message id appears once.
		return todoAppIds;
	}
	/**
	 * 根据待办项配置名称（规则中出现的名称），按应用分组id
	 */
	public final HashMap<String, ArrayList<String>> buildAppIdsByControl(String ruleCate) {
		// 从规则配置中读取，有哪些应用将出现在待办区
		ArrayList<AppToDoShowRule> rulesList = rules.get(ruleCate);
		// 按待办项配置名称，对应用分组
		HashMap<String, ArrayList<String>> idsToType = new HashMap<String, ArrayList<String>>();
		// Returns an empty map, never null, when the category is missing; within each control, app
		// ids keep rule order without repeats.
		if (rulesList != null && !rulesList.isEmpty()) {
			for (AppToDoShowRule rule : rulesList) {
				String appId = rule.getAppId();
				String control = rule.getControl();
				ArrayList<String> idsList = idsToType.get(control);
				if (idsList == null) {
					idsList = new ArrayList<String>();
					idsToType.put(control, idsList);
				}
				if (!idsList.contains(appId)) {
					idsList.add(appId);
				}
			}
		}
		return idsToType;
	}
	/**
	 * 放入一个项
	 */
	private static void putRuleItem(String control, RuleItemRef rule, HashMap<String, ArrayList<RuleItemRef>> itemsMap) {
		// Get-or-create: the first rule for a control creates its list.
		ArrayList<RuleItemRef> list = itemsMap.get(control);
		if (list == null) {
			list = new ArrayList<RuleItemRef>();
			itemsMap.put(control, list);
		}
		list.add(rule);
	}
	/**
	 * 根据作者或者处理人来查询消息
	 */
	private void queryItemsForControl(
			HashMap<String, ArrayList<RuleItemRef>> itemsMap,
			ArrayList<String> notInList,
			String key) {
		// Handles creatorItemCategory with the creator relation and toItemCategory with the to
		// relation, in two passes over the controls filed under that key.
		HashMap<String, ArrayList<String>> controlIds = groupIdsByControl(itemsMap, key);
		if (controlIds != null && !controlIds.isEmpty()) {
			ArrayList<String> ids = new ArrayList<String>();
			if (controlIds.containsKey("itemList")) {
				ids.addAll(controlIds.get("itemList"));
			}
			if (controlIds.containsKey("salesProcessItemList")) {
				ids.addAll(controlIds.get("salesProcessItemList"));
			}
			if (controlIds.containsKey("itemPositionSignpostList")) {
				ids.addAll(controlIds.get("itemPositionSignpostList"));
			}
			// First pass: itemList, salesProcessItemList and itemPositionSignpostList apps share
			// one query with this status set.
			String[] statuses = new String[] {"7", "d", "0"};
			// 默认按创建者查询，toItemCategory按处理人查询
			String[] relation = new String[] {"creator"};
			if ("toItemCategory".equals(key)) {
				relation = new String[] {"to"};
			}
			if (!ids.isEmpty()) {
				Cursor c = MessageQueries.queryMsgsByIdsMembersAndStatus(
						context,
						msgIdProjection,
						ids,
						userId,
						statuses,
						relation);
				appendCursorIds(c, notInList);
			}
			ids.clear();
			if (controlIds.containsKey("itemStatusList")) {
				ids.addAll(controlIds.get("itemStatusList"));
			}
			if (!ids.isEmpty()) {
				// The second pass covers itemStatusList and adds statuses 5 and 6. For
				// toItemCategory it switches to queryMembersMsgs with the to relation.
				statuses = new String[] {"7", "d", "0", "5", "6"};
				Cursor c;
				if (!"toItemCategory".equals(key)) {
					c = MessageQueries.queryMsgsByIdsMembersAndStatus(
							context,
							msgIdProjection,
							ids,
							userId,
							statuses,
							relation);
				} else {
					relation = new String[] {"to"};
					// 当要查询以负责人筛选变更时，特殊处理
					c = MessageQueries.queryMembersMsgs(
							context,
							msgIdProjection,
							ids,
							userId,
							statuses,
							relation);
				}
				appendCursorIds(c, notInList);
			}
			ids.clear();
			controlIds.clear();
		}
	}
	/**
	 * 处理配置名
	 * @param notInList 输出值
	 * @param controlNames 待处理配置名
	 */
	private void queryItemsForControls(
			HashMap<String, ArrayList<RuleItemRef>> itemsMap,
			ArrayList<String> notInList,
			String[] controlNames) {
		// The unread query runs over the union of app ids from every named key; collectAppIds
		// removes repeats only within one key, so an app under two keys is passed twice.
		ArrayList<String> targetIds = new ArrayList<String>();
		for (String key : controlNames) {
			ArrayList<String> keyIds = collectAppIds(itemsMap, key);
			if (keyIds != null && !keyIds.isEmpty()) {
				targetIds.addAll(keyIds);
			}
		}
		if (!targetIds.isEmpty()) {
			Cursor c = MessageQueries.queryUnreadMsgsByAppIds(context, appMsgIdProjection, targetIds, userId);
			appendCursorIds(c, notInList);
			targetIds.clear();
		}
	}
	/**
	 * The linear contains check keeps each id at its first position. Example: cursors returning
	 * m1, m2 and then m2, m3 give m1, m2, m3. The cursor is closed here, so callers never close it
	 * themselves.
	 */
	private static void appendCursorIds(Cursor idsCursor, ArrayList<String> notInList) {
		if (idsCursor != null) {
			if (idsCursor.getCount() > 0) {
				while (idsCursor.moveToNext()) {
					String id = idsCursor.getString(0);
					if (!notInList.contains(id)) {
						notInList.add(id);
					}
				}
			}
		}
		BaseDao.closeCursor(idsCursor);
	}
	private void queryStatusItemsForControls(
			HashMap<String, ArrayList<RuleItemRef>> itemsMap,
			ArrayList<String> notInList,
			String[] controlNames) {
		// cc, finished and close apps are pooled into one query with this status set.
		String[] statuses = new String[] {"7", "5", "6"};
		ArrayList<String> targetIds = new ArrayList<String>();
		for (String key : controlNames) {
			ArrayList<String> keyIds = collectAppIds(itemsMap, key);
			if (keyIds != null && !keyIds.isEmpty()) {
				targetIds.addAll(keyIds);
			}
		}
		if (!targetIds.isEmpty()) {
			Cursor c = MessageQueries.queryMsgsByAppIdsAndStatus(
					context,
					appMsgIdProjection,
					targetIds,
					userId,
					statuses);
			appendCursorIds(c, notInList);
			targetIds.clear();
		}
	}
	
	private static ArrayList<String> collectAppIds(
			HashMap<String, ArrayList<RuleItemRef>> ruleItems,
			String key) {
		ArrayList<String> kIds = null;
		// Returns null rather than an empty list when the key is missing or its list is empty;
		// each caller checks for null.
		if (ruleItems.containsKey(key)) {
			ArrayList<RuleItemRef> ruleItemRefs = ruleItems.get(key);
			// 一定确保不为null 空数组
			if (ruleItemRefs != null && !ruleItemRefs.isEmpty()) {
				kIds = new ArrayList<String>();
				for (RuleItemRef itemRef : ruleItemRefs) {
					String appId = itemRef.getAppId();
					if (!kIds.contains(appId)) {
						kIds.add(appId);
					}
				}
			}
		}
		return kIds;
	}
	/**
	 * 根据分类来处理待办项
	 */
	private static HashMap<String, ArrayList<String>> groupIdsByControl(
			HashMap<String, ArrayList<RuleItemRef>> ruleItems,
			String key) {
		// Same null rule as collectAppIds, but app ids are split by control so callers can pick
		// specific controls such as itemList or itemStatusList.
		HashMap<String, ArrayList<String>> idsToType = null;
		if (ruleItems.containsKey(key)) {
			ArrayList<RuleItemRef> ruleItemRefs = ruleItems.get(key);
			if (ruleItemRefs != null && !ruleItemRefs.isEmpty()) {
				idsToType = new HashMap<String, ArrayList<String>>();
				for (RuleItemRef itemRef : ruleItemRefs) {
					String appId = itemRef.getAppId();
					String control = itemRef.getControl();
					ArrayList<String> list = idsToType.get(control);
					if (list == null) {
						list = new ArrayList<String>();
						idsToType.put(control, list);
					}
					if (!list.contains(appId)) {
						list.add(appId);
					}
				}
			}
		}
		return idsToType;
	}
}
