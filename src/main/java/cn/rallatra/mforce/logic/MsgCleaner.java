/*
 * Prunes stored messages by per-app delete rules. cleanExpiredMessages reads each app and user row
 * that has a dr string, parses it into DeleteSetting entries, and handles every setting with a
 * positive defRows. For app 515151, queryExpiredMsgIds picks ids from the IM tables and
 * deleteMsgsByIds removes them. For other apps, queryCategoryMsgIds picks top-level messages,
 * queryChildMsgIds repeats to pull in every descendant, and AppMsgManager builds the delete batch.
 * In both paths local file paths are looked up before the batch, and cached files are removed only
 * after the batch reports success.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.ConversationUris;
import cn.rallatra.mforce.logic.db.AiUri;
import cn.rallatra.mforce.logic.db.ImUris;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.DeleteSetting;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public final class MsgCleaner {

    /**
     * Single-column projections; every query that uses them reads the value back with
     * getString(0).
     */
    private static final String[] MSG_ID_PROJECTION = new String[] {
        "msgId",
    };

    /**
     * Same single msgId column as MSG_ID_PROJECTION; used by the IM-table queries in
     * queryExpiredMsgIds.
     */
    private static final String[] MSG_ID_PROJECTION_COPY = new String[] {
        "msgId",
    };

    /**
     * Reads contactId from conversation rows to list the user's contacts.
     */
    private static final String[] CONTACT_ID_PROJECTION = new String[] {
        "contactId",
    };

    /**
     * Appends the row count as a trailing path segment to AmUris.limit, so 50 yields the limit URI
     * followed by /50; both category queries pass the setting's defRows.
     */
    private static Uri buildMsgUri(final int limitRows) {
    	Uri uri = Uri.withAppendedPath(AmUris.limit, String.valueOf(limitRows));
        return uri;
    }

    /**
     * Called only for app 515151, and returns null for any delType other than default. It can
     * build two lists: ids older than a month-based cutoff (defTime) and ids returned per contact
     * from the row-limited IM URI (defRows). The result is one list alone when the other criterion
     * is off (value zero or less), their overlap when both are on and both found ids, and null
     * otherwise, including when only one list has ids while both criteria are on.
     */
    private static ArrayList<String> queryExpiredMsgIds(final Context context,
            final DeleteSetting setting, final String userId) {
        String delType = setting.getDelType();
        int defRows = setting.getDefRows();
        int defTime = setting.getDefTime();
        ContentResolver resolver = context.getContentResolver();
        ArrayList<String> oldMsgIds = null;
        if ("default".equals(delType)) {
            ArrayList<String> timeMsgIds = null;
            // Cutoff example: with defTime 2 the calendar moves back two months, forward one hour,
            // then to midnight of that day; at 23:30 the added hour carries into the next day, so
            // the cutoff becomes that next midnight. Milliseconds are not reset, so the cutoff
            // keeps the current millisecond value.
            if (defTime > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -defTime);
                calendar.add(Calendar.HOUR, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long timeMills = calendar.getTimeInMillis();
            	String[] args = new String[]{String.valueOf(timeMills), userId};
                Cursor cursor = null;
                try {
                    // Selects this user's IM messages whose remoteTimestamp is strictly before the
                    // cutoff; timeMsgIds stays null if none match.
                    cursor = resolver.query(ImUris.imUri, MSG_ID_PROJECTION_COPY,
                            "remoteTimestamp<? AND userId=?", args, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        timeMsgIds = new ArrayList<String>();
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            timeMsgIds.add(id);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            ArrayList<String> keepIds = null;
            if (defRows > 0) {
                ArrayList<String> targets = null;
                Cursor cursor = null;
				try {
					// First gathers the user's contact ids from the conversation table; each one
					// is then queried on its own.
					cursor = resolver.query(
							ConversationUris.messagesUri,
							CONTACT_ID_PROJECTION, "userId=?", new String[]{userId}, null);
				    if (cursor != null && cursor.getCount() > 0) {
				        targets = new ArrayList<String>();
				        while (cursor.moveToNext()) {
				            String id = cursor.getString(0);
				            targets.add(id);
				        }
				    }
				} finally {
				    if (cursor != null) {
				        cursor.close();
				    }
				}

				if (targets != null && !targets.isEmpty()) {
				    // The limit URI carries defRows and results are sorted newest first, so each
				    // contact adds whatever ids the provider returns for that row count; ids from
				    // all contacts build up in keepIds.
				    Uri uri = Uri.withAppendedPath(ImUris.imLimitUri,
				            String.valueOf(defRows));
				    for (String id : targets) {
				        // Contact ids that StringUtil.isEmpty rejects are skipped, so no query
				        // runs with a blank contactId argument.
				        if (StringUtil.isEmpty(id)) {
				            continue;
				        }

				        // One cursor variable is reused for each contact; each cursor is closed in
				        // its own finally before the next query opens.
				        cursor = null;
				        try {
				            cursor = resolver.query(uri, MSG_ID_PROJECTION_COPY,
									"contactId=? AND userId=?",
				                    new String[]{id, userId}, "remoteTimestamp DESC");
				            if (cursor != null && cursor.getCount() > 0) {
				                if (keepIds == null) {
				                    keepIds = new ArrayList<String>();
				                }

				                while (cursor.moveToNext()) {
				                    String mId = cursor.getString(0);
				                    keepIds.add(mId);
				                }
				            }
				        } finally {
				            if (cursor != null) {
				                cursor.close();
				            }
				        }
				    }

					targets.clear();
				}
            }

            // has1 and has2 mean the time query and the per-contact query each produced at least
            // one id.
            boolean has1 = timeMsgIds != null && !timeMsgIds.isEmpty();
            boolean has2 = keepIds != null && !keepIds.isEmpty();
            if (has1 || has2) {
                // Only one criterion active: that list is returned as is, e.g. defRows 0 with
                // three old ids returns those three ids.
                if (has1 && defRows <= 0) {
                    oldMsgIds = timeMsgIds;
                } else if (has2 && defTime <= 0) {
                    oldMsgIds = keepIds;
                } else {
					ArrayList<String> backupIds = null;
					// Both lists present: an id from keepIds that is also in timeMsgIds moves into
					// backupIds and is removed from timeMsgIds, so each match there is used once.
					// Example: time ids a, b, c and keepIds b, d give b.
					if (has1 && has2) {
						backupIds = new ArrayList<String>();
						for (String keepId : keepIds) {
							if (StringUtil.isEmpty(keepId)) {
								continue;
							}

							if (timeMsgIds.contains(keepId)) {
								backupIds.add(keepId);
								timeMsgIds.remove(keepId);
							}
						}
					}

                    // The input lists are cleared afterward; backupIds is a separate list and
                    // keeps its contents, or stays null when the overlap step did not run.
                    oldMsgIds = backupIds;
                    if (timeMsgIds != null) {
                        timeMsgIds.clear();
                    }
                    if (keepIds != null) {
                        keepIds.clear();
                    }
				}
			}
        }
        return oldMsgIds;
    }

    /**
     * Returns top-level message ids (parentMsgId null or empty) for one app and user, filtered by
     * delType: closeItemCategory matches status 7, finishedItemCategory status 5 or 6, default any
     * status, and itemCategoryHistory uses MsgTime entries. Any other delType leaves cursor null
     * and returns null, and so does an empty result. order 1 sorts by createTimestamp, any other
     * value by lastModifyTimestamp, both descending.
     */
    private static ArrayList<String> queryCategoryMsgIds(final Context context,
            final String appId, final DeleteSetting setting, final long timeMills, final String userId) {
        String delType = setting.getDelType();
        int order = setting.getOrder();
        int defRows = setting.getDefRows();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<String> msgIds = null;
        if ("closeItemCategory".equals(delType)
                || "finishedItemCategory".equals(delType)
                || "default".equals(delType)) {
            StringBuilder selection = new StringBuilder();
            selection.append("appId=?");
            selection.append(" AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='')");
			// Argument order must follow placeholder order: appId, then the status values, then
			// userId, whose placeholder is appended after the status clause.
			String[] args = null;
			if ("closeItemCategory".equals(delType)) {
				selection.append(" AND status=?");
				args = new String[]{appId, "7", userId};
			} else if ("finishedItemCategory".equals(delType)) {
				selection.append(" AND status IN (?,?)");
				args = new String[]{appId, "5", "6", userId};
			} else {
				args = new String[]{appId, userId};
			}
            selection.append(" AND userId=?");
            Uri uri = buildMsgUri(defRows);
            cursor = resolver.query(uri, MSG_ID_PROJECTION,
                    selection.toString(), args,
                    1 == order
                    ? "createTimestamp DESC" : "lastModifyTimestamp DESC");
        } else if ("itemCategoryHistory".equals(delType)) {
            // Twelve arguments for twelve placeholders: two MsgTime subqueries of five each
            // (appId, two types, timeMills, userId), then the final appId and userId. A message
            // qualifies when it has an end or endChange entry before timeMills and none after it;
            // rows with status 0 or d are left out.
            String[] selectionArgs = new String[]{
                    appId,
                    "end",
                    "endChange",
                    String.valueOf(timeMills),
                    userId,
                    appId,
                    "end",
                    "endChange",
                    String.valueOf(timeMills),
                    userId,
                    appId,
                    userId,
            };
            Uri uri = buildMsgUri(defRows);
            cursor = resolver.query(uri, MSG_ID_PROJECTION,
                    "msgId IN (SELECT msgId FROM MsgTime WHERE appId=? AND type IN (?,?) AND timestamp<? AND status NOT IN ('0','d') AND userId=?)" +
                    " AND msgId NOT IN (SELECT msgId FROM MsgTime WHERE appId=? AND type IN (?,?) AND timestamp>? AND status NOT IN ('0','d') AND userId=?)" +
                    " AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND appId=? AND status NOT IN ('0','d') AND userId=?",
                    selectionArgs, 1 == order
                    ? "createTimestamp DESC" : "lastModifyTimestamp DESC");
        }

        // msgIds stays null when the cursor is null or empty; the caller treats null and empty
        // alike.
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    msgIds = new ArrayList<String>();
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        msgIds.add(id);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return msgIds;
    }

    // Queries in chunks of 900 ids to stay below the selection argument limit.
    private static ArrayList<String> queryChildMsgIds(Context context,
            ArrayList<String> msgIds, String appId, String userId) {
        ContentResolver resolver = context.getContentResolver();
        int len = msgIds.size();
        // count is the number of 900-id chunks: 2000 ids give ceil(2.22) = 3 chunks of 900, 900
        // and 200; an empty list gives 0 chunks and returns null.
        int count = (int) Math.ceil(len / 900.0f);
        int start = 0;
        String[] args = null;
        String[] array = msgIds.toArray(new String[len]);
        ArrayList<String> childIds = null;
        StringBuilder selection = null;
        // Full chunks share one selection with 900 placeholders and one 902-slot args array, built
        // on first use. The last chunk builds its own, sized to the rest: for 2000 ids it gets 200
        // placeholders and 202 args. With 1800 ids the last branch still runs and produces 900
        // again.
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                selection = new StringBuilder();
                selection.append("parentMsgId");
                BaseDao.appendPlaceholders(len - i * 900, selection);
                selection.append(" AND appId=? AND userId=?");
                args = new String[len - i * 900 + 2];
                // appId and userId fill the two slots after the ids, in the order of the trailing
                // appId and userId placeholders.
                args[args.length - 2] = appId;
                args[args.length - 1] = userId;
            } else {
                if (selection == null) {
                    selection = new StringBuilder();
                    selection.append("parentMsgId");
                    BaseDao.appendPlaceholders(900, selection);
                    selection.append(" AND appId=? AND userId=?");
                }

                if (args == null) {
                    args = new String[902];
                    args[args.length - 2] = appId;
                    args[args.length - 1] = userId;
                }
            }

            start = i * 900;
            // Copies this chunk's ids into the front of args; the last two slots keep appId and
            // userId.
            System.arraycopy(array, start, args, 0, args.length - 2);
            Cursor cursor = null;
            try {
                // Matches rows whose parentMsgId is one of this chunk's ids. Children from all
                // chunks are merged, and null comes back when there are none, which ends the
                // caller's descent loop.
                cursor = resolver.query(AmUris.uri, MSG_ID_PROJECTION,
                        selection.toString(), args, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (childIds == null) {
                        childIds = new ArrayList<String>();
                    }

                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        childIds.add(id);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return childIds;
    }

    /**
     * Each record is one app and user with a dr string. timeMills is read once, so every
     * itemCategoryHistory query in this run uses the same instant.
     */
    public static void cleanExpiredMessages(final Context context) {
        ArrayList<AppDrRecord> records = queryAppUserRecords(context);
        if (records != null && !records.isEmpty()) {
            ContentResolver resolver = context.getContentResolver();
            long timeMills = System.currentTimeMillis();
            for (AppDrRecord record : records) {
                // Records whose dr parses to nothing are skipped.
                ArrayList<DeleteSetting> settings = AppManager.parseDeleteRules(record.getDr());
                if (settings == null || settings.isEmpty()) {
                    continue;
                }
                String appId = record.getAppId();
                String userId = record.getUserId();
                if (!"515151".equals(appId)) {
                    for (DeleteSetting setting : settings) {
                        int defRows = setting.getDefRows();
                        // Settings without a positive defRows are ignored in both branches.
                        if (defRows <= 0) {
                            continue;
                        }

                        ArrayList<String> msgIds = queryCategoryMsgIds(
                                context, appId, setting, timeMills, userId);
                        ArrayList<String> childIds = null;
                        if (msgIds != null && !msgIds.isEmpty()) {
                            // Walks down the message tree one level per pass: each pass looks up
                            // children of the previous level's ids and appends them to msgIds,
                            // stopping when a level has none. Example: two roots with three
                            // children and one grandchild end with six ids.
                            childIds = msgIds;
                            while (true) {
                                childIds = queryChildMsgIds(context,
                                        childIds, appId, userId);
                                if (childIds == null || childIds.isEmpty()) {
                                    break;
                                }

                                msgIds.addAll(childIds);
                            }
                        }

                        if (msgIds == null || msgIds.isEmpty()) {
                            continue;
                        }

                        // File paths are gathered before the delete batch runs; they are removed
                        // from disk only if the batch succeeds.
                        String[] array = msgIds.toArray(new String[msgIds.size()]);
                        ArrayList<String> uris = MsgFile.findLocalUrisByMsg(context,
                                array, appId, userId);
                        ArrayList<ContentProviderOperation> operations =
                                new ArrayList<ContentProviderOperation>();
                        AppMsgManager.addDeleteOperations(operations, array, appId, userId);
                        boolean result = false;
                        // The batch counts as a success only if it returns one result per
                        // operation and MFProvider.isBatchSuccessful agrees. An exception leaves
                        // result false, so cached files stay. An empty operation list counts as
                        // success.
                        if (!operations.isEmpty()) {
                            try {
                                ContentProviderResult[] results =
                                        context.getContentResolver().applyBatch(
                                        "cn.soldalix.mforce", operations);
                                if (results != null
                                        && results.length == operations.size()
                                        && MFProvider.isBatchSuccessful(results)) {
                                    result = true;
                                }
                            } catch (Exception e) {
                            } finally {
                                operations.clear();
                            }
                        } else {
                            result = true;
                        }

                        if (result && uris != null && !uris.isEmpty()) {
                            deleteCachedFiles(context, uris);
                            uris.clear();
                        }
                        msgIds.clear();

                        // Only the current UserInfo user's message list is told to refresh;
                        // cleanup for other stored users changes data without a notification.
                        if (userId.equals(UserInfo.getInstance().getUserId())) {
                            resolver.notifyChange(AppMsgManager.getListUri(appId, null), null);
                        }
                    }
                } else {
                    // App 515151 uses the IM tables instead: ids come from queryExpiredMsgIds and
                    // are deleted in chunks by deleteMsgsByIds.
                    for (DeleteSetting setting : settings) {
                        int defRows = setting.getDefRows();
                        if (defRows <= 0) {
                            continue;
                        }

                        ArrayList<String> msgIds = queryExpiredMsgIds(
                                context, setting, userId);
                        if (msgIds != null && !msgIds.isEmpty()) {
                            deleteMsgsByIds(context, msgIds, appId, userId);
                            msgIds.clear();
                        }
                    }
                }
            }

            records.clear();
        }
    }

	/**
	 * Runs only when FileUtil reports external storage mounted; otherwise no file is touched. Each
	 * path is handled on its own: an exception on one is swallowed and the loop moves on, and a
	 * file that fails to delete is scheduled with deleteOnExit.
	 */
	private static void deleteCachedFiles(final Context context,
			final ArrayList<String> uris) {
		if (FileUtil.isSdCardMounted()) {
			// tag is the app's external data folder: /Android/data/ followed by the package name.
			String tag = String.format("/Android/data/%s", context.getPackageName());
			for (String filePath : uris) {
				if (StringUtil.isEmpty(filePath)) {
					continue;
				}

				File file = null;
				try {
					file = new File(filePath);
					// Only files inside this app's external data folder are removed.
					if (file.exists() && !file.isDirectory()
							&& file.getAbsolutePath().contains(tag)) {
						if (!file.delete()) {
							file.deleteOnExit();
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

    /**
     * Reads appId, dr and userId for each provider row with a non-empty dr, sorted by userId;
     * column indexes 0, 1 and 2 follow the projection order. Returns null rather than an empty
     * list when nothing matches.
     */
    private static ArrayList<AppDrRecord> queryAppUserRecords(final Context context) {
        Cursor cursor = null;
        ArrayList<AppDrRecord> records = null;
        try {
            cursor = context.getContentResolver().query(AiUri.uri,
                    new String[] { "appId", "dr",
                        "userId" },
                        "dr IS NOT NULL AND dr!=''", null,
                        "userId");
            if (cursor != null && cursor.getCount() > 0) {
                records = new ArrayList<AppDrRecord>();
                while (cursor.moveToNext()) {
                    String appId = cursor.getString(0);
                    String dr = cursor.getString(1);
                    String userId = cursor.getString(2);
                    AppDrRecord record = new AppDrRecord();
                    record.setAppId(appId);
                    record.setDr(dr);
                    record.setUserId(userId);
                    records.add(record);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Deletes the given ids for one user in a single batch. For each 900-id chunk it adds a delete
     * on ImUris.imUri (msgId and userId) and one on AttaUri.uri (msgId, appId and userId). Chunk
     * sizing matches queryChildMsgIds, except that args1 has one trailing slot and args2 has two.
     */
    private static void deleteMsgsByIds(final Context context,
			final ArrayList<String> msgIds, final String appId,
			final String userId) {
		int size = msgIds.size();
		String[] array = msgIds.toArray(new String[size]);
		int numOfTask = (int) Math.ceil(size / 900.0f);
		int start = 0;
		// Paths are looked up before any row is deleted.
		ArrayList<String> uris = MsgFile.findLocalUrisByMsg(context, array,
				appId, userId);
		String[] args1 = null;
		String[] args2 = null;
		StringBuilder selection1 = null;
		StringBuilder selection2 = null;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < numOfTask; i++) {
			if (i == numOfTask - 1) {
				selection1 = new StringBuilder();
				selection1.append("msgId");
				BaseDao.appendPlaceholders(size - i * 900, selection1);
				selection1.append(" AND userId=?");

				selection2 = new StringBuilder();
				selection2.append("msgId");
				BaseDao.appendPlaceholders(size - i * 900, selection2);
				selection2.append(" AND appId=?");
				selection2.append(" AND userId=?");

				// Last chunk: 1000 ids leave 100 here, so args1 has 101 slots and args2 has 102.
				args1 = new String[size - i * 900 + 1];
				args1[args1.length - 1] = userId;

				args2 = new String[size - i * 900 + 2];
				args2[args2.length - 2] = appId;
				args2[args2.length - 1] = userId;
			} else {
				if (selection1 == null) {
					selection1 = new StringBuilder();
					selection1.append("msgId");
					BaseDao.appendPlaceholders(900, selection1);
					selection1.append(" AND userId=?");
				}

				if (selection2 == null) {
					selection2 = new StringBuilder();
					selection2.append("msgId");
					BaseDao.appendPlaceholders(900, selection2);
					selection2.append(" AND appId=?");
					selection2.append(" AND userId=?");
				}

				if (args1 == null) {
					args1 = new String[901];
					args1[args1.length - 1] = userId;
				}

				if (args2 == null) {
					args2 = new String[902];
					args2[args2.length - 2] = appId;
					args2[args2.length - 1] = userId;
				}
			}

			start = i * 900;
			// Each chunk's ids go into the front of both arrays, leaving the trailing userId, or
			// appId and userId, in place.
			System.arraycopy(array, start, args1, 0, args1.length - 1);
			System.arraycopy(array, start, args2, 0, args2.length - 2);
			operations.add(ContentProviderOperation.newDelete(ImUris.imUri)
							.withSelection(selection1.toString(), args1).build());

			operations.add(ContentProviderOperation
					.newDelete(AttaUri.uri)
					.withSelection(selection2.toString(), args2).build());
		}

		// Same success rule as cleanExpiredMessages: one result per operation and
		// isBatchSuccessful. Any exception is swallowed and the cached files are kept.
		boolean result = false;
		if (!operations.isEmpty()) {
			try {
				ContentProviderResult[] results = context
						.getContentResolver().applyBatch(
								"cn.soldalix.mforce", operations);
				if (results != null && results.length == operations.size()
						&& MFProvider.isBatchSuccessful(results)) {
					result = true;
				}
			} catch (Exception e) {
			} finally {
				operations.clear();
			}
		} else {
			result = true;
		}

		if (result && uris != null && !uris.isEmpty()) {
			deleteCachedFiles(context, uris);
			uris.clear();
		}
	}
}
