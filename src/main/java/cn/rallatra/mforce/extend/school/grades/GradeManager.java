/*
 * Sends grade requests for a user, caches successful replies as JSON in a local key-value table,
 * and turns cached or message-stored grade data into table items for display. The four save
 * methods build a GradeEntry and send it through a GradeDispatcher that is created on first use.
 * onResult then writes any ScoreInfo reply with code 1 under a key built from the entry.
 * buildListItems and buildDetailItems read that cache back by user and key. queryItems reads grade
 * messages from a cursor and turns each parsable preview into a GradeTableRow, falling back to one
 * hidden no-data row.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.data.GradeSummary;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.extend.school.data.ScoreRow;
import cn.rallatra.mforce.extend.school.data.ScoreTable;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.HqcUris;
import cn.rallatra.mforce.logic.db.KeyValue;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.soldalix.mforce.R;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class GradeManager extends ContextHolder implements ResultCallback {

    /**
     * Column names requested by queryItems. Their order in queryColumns fixes the index constants
     * below.
     */
    private static String msgIdColumn = "msgId";
    private static String behaviorIdColumn = "behaviorId";
    private static String previewColumn = "preview";
    private static String localStatusColumn = "localStatus";
    private static String extensionTypeColumn = "extensionType";
    private static String summaryColumn = "summary";

    /**
     * Positions in queryColumns, assuming the cursor returns columns in that order. The type index
     * points at localStatus and the title index at summary, so those cursor values are what
     * DetailData receives as type and title.
     */
    private static int msgIdIndex = 0;
    private static int behaviorIdIndex = 1;
    private static int previewIndex = 2;
    private static int typeIndex = 3;
    private static int extensionTypeIndex = 4;
    private static int titleIndex = 5;
    /**
     * Shown in place of empty average, rank and score strings.
     */
    static String emptyPlaceholder = "——";

    public GradeManager(Context context) {
        super(context);
    }

    /**
     * Pairs this manager with the caller's callback in a ChainedResultCallback. This manager's
     * onResult is where successful replies are written to the cache.
     */
    private ResultCallback wrapCallback(ResultCallback callback) {
        return new ChainedResultCallback(this, callback);
    }

    /**
     * Reads the cached reply stored under userId and the given key (the preview argument), parses
     * it as ScoreInfo, and makes one ScoreSummaryCell per report-card row. A missing row, empty
     * value, failed parse, absent report card or empty row list yields an empty list, not null.
     */
    public static ArrayList<TableItem> buildListItems(final Context context, String preview, String userId) {
        KeyValue keyValue = KeyValue.findByKey(context, userId, preview);
        ArrayList<TableItem> tableItems = new ArrayList<TableItem>();
        if(keyValue != null) {
            String value = keyValue.getValue();
            if(!StringUtil.isEmpty(value)) {
                ScoreInfo scoreInfo = ScoreInfo.parseScore(value);
                if(scoreInfo != null) {
                    ScoreTable reportCard = scoreInfo.getReportCard();
                    if(reportCard != null) {
                        List<ScoreRow> rows = reportCard.getRows();
                        if(rows != null && !rows.isEmpty()) {
                            for (ScoreRow row : rows) {
                                ScoreSummaryCell item =  new ScoreSummaryCell(context, row);
                                tableItems.add(item);
                            }
                        }
                    }
                }
            }
        }
        return tableItems;
    }

    /**
     * Uses the same cache lookup as buildListItems but adds one ClassScoreCell for the whole
     * report card. A ConstantCell with the title follows when the title is non-empty. Otherwise
     * the list is empty.
     */
    public static ArrayList<TableItem> buildDetailItems(final Context context, String preview, String
            userId, String title) {
        KeyValue keyValue = KeyValue.findByKey(context, userId, preview);
        ArrayList<TableItem> tableItems = new ArrayList<TableItem>();
        if(keyValue != null) {
            String value = keyValue.getValue();
            if(!StringUtil.isEmpty(value)) {
                ScoreInfo scoreInfo = ScoreInfo.parseScore(value);
                if(scoreInfo != null) {
                    ScoreTable reportCard = scoreInfo.getReportCard();
                    if(reportCard != null) {
                        tableItems.add(new ClassScoreCell(reportCard));
                        if(!StringUtil.isEmpty(title))
                            tableItems.add(new ConstantCell(title));
                    }
                }
            }
        }
        return tableItems;
    }

    /**
     * The order matters, because the index constants above address these positions.
     */
    private String[] queryColumns = {
        msgIdColumn, behaviorIdColumn, previewColumn, localStatusColumn,
            extensionTypeColumn, summaryColumn
    };

    /**
     * Queries messages matching the course, student, group and term. Each row with a non-empty
     * preview that parses becomes a GradeTableRow; rows whose preview fails to parse are skipped.
     * The cursor is closed once reading ends. When nothing was produced, the result is one hidden
     * ConstantColumn carrying the no-data hint, so the returned list is never empty.
     */
    public final ArrayList<TableItem> queryItems(final Context context, String courseId, String
            studentId, String groupId, String termId) {
        Cursor cursor = MessageQueries.queryMsgsByCgIdAndGroupRule(context, courseId, studentId, groupId, termId, queryColumns);
        ArrayList<TableItem> tableItems = null;
        // With no rows, tableItems stays null and the fallback below supplies the placeholder.
        if(BaseDao.getRowCount(cursor) > 0) {
            tableItems = new ArrayList<TableItem>();
            while(cursor.moveToNext()) {
                String preview = cursor.getString(previewIndex);
                if(!StringUtil.isEmpty(preview)) {
                    String styleId = cursor.getString(extensionTypeIndex);
                    DetailData data = new DetailData(this);
                    boolean fill = false;
                    // Style "1" or no style is a score; any other style is a grade summary
                    if("1".equals(styleId) || StringUtil.isEmpty(styleId)) {
                        // Score branch: fact count becomes score and class student count becomes
                        // rank, each 0 when null. The average and rank strings become subtitle and
                        // description, and the score string becomes localStatus; each is replaced
                        // by the dash placeholder when empty.
                        ScoreInfo scoreInfo = ScoreInfo.parseScore(preview);
                        if(scoreInfo == null) {
                            fill = false;
                        } else {
                            fill = true;
                            Integer factCount = scoreInfo.getFactCount();
                            Integer classStudentCount = scoreInfo.getClassStudentCount();
                            if(factCount == null) data.setScore(0); else data.setScore(factCount);
                            if(classStudentCount == null) data.setRank(0); else data.setRank(classStudentCount);
                            String avg = scoreInfo.getAvgScore();
                            if(StringUtil.isEmpty(avg)) data.setSubtitle(emptyPlaceholder); else data.setSubtitle(avg);
                            String myscore = scoreInfo.getRank();
                            if(StringUtil.isEmpty(myscore)) data.setDescription(emptyPlaceholder); else data
                                    .setDescription(myscore);
                            data.setStatus(scoreInfo.getGradeStudentCount());
                            String score = scoreInfo.getScore();
                            if(StringUtil.isEmpty(score)) data.setLocalStatus(emptyPlaceholder); else data
                                    .setLocalStatus(score);
                            data.setCount(scoreInfo.getClassCount());
                            data.setTotal(scoreInfo.getTotalCount());
                            data.setValue(scoreInfo.getType());
                        }
                    } else {
                        // Summary branch fills the same fields from GradeSummary. It also stores
                        // grade rank in extra and class rank in browseTitle, and its type becomes
                        // value.
                        GradeSummary summary = GradeSummary.parse(preview);
                        if(summary == null) {
                            fill = false;
                        } else {
                            fill = true;
                            String count = summary.getAvgScore();
                            String rankCount = summary.getType();
                            if(StringUtil.isEmpty(count)) data.setSubtitle(emptyPlaceholder); else data
                                    .setSubtitle(String.valueOf(count));
                            String rank = summary.getRank();
                            if(StringUtil.isEmpty(rank)) data.setDescription(emptyPlaceholder); else data
                                    .setDescription(String.valueOf(rank));
                            Integer factCount = summary.getFactCount();
                            if(factCount == null) data.setScore(0); else data.setScore(factCount);
                            Integer classStudentCount = summary.getClassStudentCount();
                            if(classStudentCount == null) data.setRank(0); else data.setRank(classStudentCount);
                            data.setStatus(summary.getGradeStudentCount());
                            String score = summary.getScore();
                            if(StringUtil.isEmpty(score)) data.setLocalStatus(emptyPlaceholder); else data
                                    .setLocalStatus(score);
                            data.setCount(summary.getClassCount());
                            data.setTotal(summary.getTotalCount());
                            data.setExtra(summary.getGradeRank());
                            data.setBrowseTitle(summary.getClassRank());
                            data.setValue(rankCount);
                        }
                    }
                    // Only parsed rows receive the cursor identifiers and are added. The preview
                    // field gets the style id, not the preview text.
                    if(fill) {
                        String msgId = cursor.getString(msgIdIndex);
                        String behaviorId = cursor.getString(behaviorIdIndex);
                        int type = cursor.getInt(typeIndex);
                        String title = cursor.getString(titleIndex);
                        data.setMsgId(msgId);
                        data.setBehaviorId(behaviorId);
                        data.setType(type);
                        data.setTitle(title);
                        data.setPreview(styleId);
                        GradeTableRow item = new GradeTableRow(context, data);
                        tableItems.add(item);
                    }
                }
            }
        }
        BaseDao.closeCursor(cursor);
        // Covers both an empty cursor and a cursor whose rows all failed to parse.
        if(tableItems == null || tableItems.isEmpty()) {
            tableItems = new ArrayList<TableItem>();
            String hint = context.getString(R.string.widget_information_table_no_data);
            ConstantColumn columns = new ConstantColumn(hint);
            columns.setVisible(false);
            tableItems.add(columns);
        }
        return tableItems;
    }

    /**
     * Dispatcher created on the first send and reused for every later request.
     */
    private GradeDispatcher manager;
    private boolean send(int id, Object data, ResultCallback callback) {
        if (manager == null)
            manager = new GradeDispatcher(GradeManager.this);
        Request request = new Request();
        request.setId(id);
        request.setData(data);
        request.setCallback(callback);
        // Returns true when executeAsyncForId accepts the request with a non-negative value. The
        // reply arrives later through the callback.
        return manager.executeAsyncForId(request) >= 0;
    }

    /**
     * Sends request id 4611, resolved to 4. The user id is stored as both user and course, so
     * getClassId returns it too: user "u" gives cache key "u-u".
     */
    public final boolean saveTitle(String userId, ResultCallback callback) {
        GradeEntry entry = new GradeEntry(this);
        entry.setUserId(userId);
        entry.setCourseId(userId);
        return send(4611, entry, wrapCallback(callback));
    }

    /**
     * Sends request id 4609, resolved to 2. With only user and term set, the key is "u-t"; the
     * term id comes last because it is read through getGradeId.
     */
    public final boolean saveComment(String userId, String termId, ResultCallback callback) {
        GradeEntry entry = new GradeEntry(this);
        entry.setUserId(userId);
        entry.setTermId(termId);
        return send(4609, entry, wrapCallback(callback));
    }

    /**
     * Sends request id 4610, resolved to 3. User "u", course "c" and term "t" give the key
     * "u-c-t".
     */
    public final boolean saveGrade(String userId, String courseId, String termId, ResultCallback callback) {
        GradeEntry entry = new GradeEntry(this);
        entry.setUserId(userId);
        entry.setCourseId(courseId);
        entry.setTermId(termId);
        return send(4610, entry, wrapCallback(callback));
    }

    /**
     * Sends request id 4608, resolved to 1, with all four fields. User "u", course "c", term "t"
     * and extra "x" give the key "u-c-x-t", because extra is read as getTermId and placed before
     * the term id.
     */
    public final boolean saveDetail(String userId, String courseId, String termId, String extra, ResultCallback
            callback) {
        GradeEntry entry = new GradeEntry(this);
        entry.setUserId(userId);
        entry.setCourseId(courseId);
        entry.setTermId(termId);
        entry.setExtra(extra);
        return send(4608, entry, wrapCallback(callback));
    }

    /**
     * Stores replies for the four grade request ids when the data is a ScoreInfo with code 1. Any
     * other id, a missing request or entry, or another code leaves the cache untouched.
     */
    @Override
    public final void onResult(Result result) {
        Request request = result.getRequest();
        if(request != null) {
            switch (request.getId()) {
                case 4608:
                case 4609:
                case 4610:
                case 4611: {
                    ScoreInfo scoreInfo = (ScoreInfo)result.getData();
                    if (scoreInfo != null && scoreInfo.getCode() == 1) {
                        GradeEntry entry = (GradeEntry) request.getData();
                        if(entry != null) {
                            String userId = entry.getUserId();
                            String classId = entry.getClassId();
                            String gradeId = entry.getGradeId();
                            String termId = entry.getTermId();
                            // The response is cached under a "-"-joined key of the non-empty parts
                            StringBuilder key = new StringBuilder();
                            if (!StringUtil.isEmpty(userId)) {
                                key.append(userId);
                                key.append("-");
                            }
                            if (!StringUtil.isEmpty(classId)) {
                                key.append(classId);
                                key.append("-");
                            }
                            if (!StringUtil.isEmpty(termId)) {
                                key.append(termId);
                                key.append("-");
                            }
                            // The last part gets no separator, so nothing is trimmed. If gradeId
                            // is empty, the key keeps the previous part's separator: user "u" and
                            // course "c" alone give "u-c-".
                            if (!StringUtil.isEmpty(gradeId)) {
                                key.append(gradeId);
                            }
                            String realKey = key.toString();
                            ArrayList<ContentProviderOperation> ops = new ArrayList();
                            // An existing row for this user and key is updated in place, changing
                            // only value and createTime. Otherwise a new row with key, userId,
                            // value and createTime is inserted.
                            KeyValue keyValue = KeyValue.findByKey(getContext(), userId, realKey);
                            ContentValues values = new ContentValues();
                            getContext();
                            String createTime = TimeFormatUtil.formatFullTime(new Date());
                            String value = scoreInfo.toJson();
                            if (keyValue != null) {
                                values.put("value", value);
                                values.put("createTime", createTime);

                                String[] whereArgs = new String[2];
                                whereArgs[0] = userId;
                                whereArgs[1] = realKey;
                                ops.add(ContentProviderOperation.newUpdate(HqcUris.hqcUri).withValues(values).withSelection("userId=? AND key=?", whereArgs).build());
                            } else {
                                values.put("key", realKey);
                                values.put("userId", userId);
                                values.put("value", value);
                                values.put("createTime", createTime);
                                ops.add(ContentProviderOperation.newInsert(HqcUris.hqcUri).withValues(values).build());
                            }
                            try {
                                // Applies the single operation as a batch. A result count
                                // mismatch, or a batch that MFProvider does not report as
                                // successful, is logged as a warning. Remote and operation
                                // exceptions are printed and swallowed.
                                ContentProviderResult[] results = getContext().getContentResolver().applyBatch("cn.soldalix.mforce", ops);
                                if (results == null || results.length != ops.size() || !MFProvider.isBatchSuccessful(results))
                                    AppLogger.logWarning("GradeManager", "save failed.");
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            } catch (OperationApplicationException ex2) {
                                ex2.printStackTrace();
                            }
                        }
                    }
                } break;
            }
        }
    }
}
