/*
 * Keeps per-user reply options as a JSON file in app-private storage and sends two kinds of
 * request through a BusinessTransport. The static methods read, write and sort the list of
 * BusinessItem stored in a file named after the user ID. The instance methods build a payload,
 * pair the caller's callback with this manager, and hand a Request to the transport. The transport
 * is created on first use and then reused.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.transport.data.BusinessItem;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BusinessManager extends ContextHolder implements ResultCallback {
    
    /**
     * Reads the file "<userId>_reply_options" (user "42" reads "42_reply_options") and parses it
     * as ArrayList<BusinessItem> through ReplyOptionListType. Any exception, such as a missing
     * file or bad JSON, is logged and gives null. The stream is closed in finally, after parsing.
     */
    public static List<BusinessItem> loadReplyOptions(Context context, String userId) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(
                    String.format("%s_reply_options", userId));
            return GsonHolder.getGsonExcludeStatic().fromJson(
                    new InputStreamReader(in, "UTF-8"),
                    new ReplyOptionListType().getType());
        } catch (Exception e) {
            AppLogger.logError("BusinessManager", "getReplyOptionList error", e);
            return null;
        } finally {
            FileUtil.closeQuietly(in);
        }
    }
    
    public static boolean saveReplyOptions(Context context,
            List<BusinessItem> options, String userId) {
        FileOutputStream out = null;
        boolean result = false;
        try {
            out = context.openFileOutput(
                    String.format("%s_reply_options", userId),
                    4);
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            // A null list is written as an empty JSON array, so a later load gives an empty list
            // rather than null.
            GsonHolder.getGsonExcludeStatic().toJson(
                    options != null ? options : new ArrayList<BusinessItem>(),
                    writer);
            // Pushes the writer's buffered characters into out, because only out is closed in
            // finally.
            writer.flush();
            result = true;
        } catch (Exception e) {
            AppLogger.logError("BusinessManager", "saveExperiencePackages error", e);
        } finally {
            FileUtil.closeQuietly(out);
        }
        return result;
    }
    
    /**
     * Sorts the loaded list in place with TimestampComparator. A null from a failed load is passed
     * through unchanged.
     */
    public static List<BusinessItem> getSortedReplyOptions(Context context,
            String userId) {
        List<BusinessItem> list = loadReplyOptions(context, userId);
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new TimestampComparator());
        }
        return list;
    }

    private BusinessTransport transport;

    public BusinessManager(Context context) {
        super(context);
    }

    @Override
    public final void onResult(Result result) {
    }

    private boolean sendRequest(int requestId, Object data,
            ResultCallback callback) {
        if (transport == null) {
            transport = new BusinessTransport();
        }
        Request msg = new Request();
        msg.setId(requestId);
        msg.setData(data);
        msg.setCallback(callback);
        // True when the transport returns a task ID of 0 or more.
        return transport.executeAsyncForId(msg) >= 0;
    }

    private ResultCallback wrapCallback(ResultCallback callback) {
        return new ChainedResultCallback(this, callback);
    }

    public final boolean uploadExperienceList(ArrayList<BusinessItem> list, String userId,
            ResultCallback callback) {
        ReplyListUpload uploadData = new ReplyListUpload();
        uploadData.setList(list);
        uploadData.setContent(userId);
        // Uses request ID 3329, which BusinessTransport maps to 1. The user ID travels as the
        // upload's content.
        return sendRequest(3329, uploadData,
                wrapCallback(callback));
    }
    
    public final boolean submitReport(String replyId, String userId, String reason,
            ResultCallback callback) {
        ReportRequest data = new ReportRequest();
        // ReportRequest pairs these setters with differently named getters: getReplyId returns the
        // reply ID, getUserId returns the user ID, and getReportId returns the reason.
        data.setContact(replyId);
        data.setDetail(userId);
        data.setReason(reason);
        return sendRequest(3328, data,
                wrapCallback(callback));
    }
}
