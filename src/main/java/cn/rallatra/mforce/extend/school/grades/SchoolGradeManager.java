/*
 * Requests grade reports for a user and student and stores the returned messages locally.
 * requestGradeSync reads the last saved timestamp from VisitorModePrefs and sends it with the
 * query; onResult replaces the stored notify records with the new messages, then saves the reply's
 * timestamp under the same key, so the next requestGradeSync sends it. The GradeRequestTask is
 * created on first use and reused.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.data.MessageInfo;
import cn.rallatra.mforce.extend.school.data.MsgListResp;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.MsgInfoManager;
import cn.rallatra.mforce.logic.VisitorModePrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩管理器
 * 
 */
public final class SchoolGradeManager extends ContextHolder implements ResultCallback {

    private GradeRequestTask mTask;

    public SchoolGradeManager(Context context) {
        super(context);
    }

    /**
     * userId is the session id and scopes the VisitorModePrefs; studentId is stored as the school
     * id and is the key for the saved timestamp.
     */
    public boolean requestGradeSync(String userId, String studentId, ResultCallback callback) {
        GradeRequest request = new GradeRequest();
        request.setSessionId(userId);
        request.setSchoolId(studentId);

        VisitorModePrefs prefs = new VisitorModePrefs(getContext(), userId);
        // The value saved under studentId by an earlier successful sync becomes the request's
        // timestamp field, read back by getTimestamp.
        request.setStudentId(prefs.getStringValue(studentId));

        ChainedResultCallback cb = new ChainedResultCallback(this, callback);

        if (mTask == null) {
            mTask = new GradeRequestTask();
        }

        final Request req = new Request();
        req.setId(GradeRequestTask.REQUEST_GRADE_REPORTS);
        req.setData(request);
        req.setCallback(cb);

        return mTask.executeAsyncForId(req) >= 0;
    }

    @Override
    public void onResult(final Result result) {
        final Request req = result.getRequest();

        switch (req.getId()) {
            case GradeRequestTask.REQUEST_GRADE_REPORTS:
                MsgListResp data = (MsgListResp) result.getData();
                // Only code 1 with a non-empty message list is stored; otherwise the Result keeps
                // its code.
                if (data != null && data.getCode() == 1) {
                    List<MessageInfo> msgs = data.getData();
                    if (msgs != null && !msgs.isEmpty()) {
                        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        final ContentValues cvs = new ContentValues();
                        GradeRequest gradeRequest = (GradeRequest) req.getData();
                        String sessionId = gradeRequest.getSessionId();
                        // The timestamp comes from the reply, not from the request.
                        String timestamp = data.getReqTimeStamp();
                        String schoolId = gradeRequest.getQueryName();
                        MsgInfoManager msgManager = MsgInfoManager.getInstance(getContext()
                                .getApplicationContext());
                        // Deletion of the school's "2002" records is queued in ops ahead of the
                        // operations saveMessageList adds.
                        msgManager.deleteNotifyRecord(ops, schoolId,
                                "2002", sessionId);
                        if (msgManager.saveMessageList(getContext(), ops, sessionId, msgs, cvs)) {
                            // The timestamp is saved only once the messages are, so a failed save
                            // is fetched again by the next sync.
                            if (!StringUtil.isEmpty(timestamp) && !StringUtil.isEmpty(schoolId)) {
                                VisitorModePrefs prefs = new VisitorModePrefs(getContext(), sessionId);
                                prefs.putStringValue(schoolId, timestamp); // 保存时间戳
                            }
                            // Error code 1 marks a stored reply for the chained caller callback.
                            result.setErrorCode(1);
                        }
                    }
                }
                break;
        }
    }
}
