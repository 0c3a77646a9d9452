/*
 * Receives the server reply for each direct send that SendMessageProcess posts under request id 0,
 * and turns it into a stored status and saved records. A completed reply with code 1 for the
 * current user marks the message sent, builds content provider operations from the first returned
 * message and applies them as one batch. An empty list, a missing first entry or a reply code
 * other than 1 marks the message unsent. A call that did not reach status 2 also dispatches a
 * SEND_MESSAGE_DIRECTLY_FAILED intent with reason -3.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.data.MessageInfo;
import cn.rallatra.mforce.extend.school.data.MsgListResp;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.http.MsgInfoRequest;
import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.List;

final class SendResponseListener implements ResultCallback {

    /**
     * The owner is used only to write message status back through updateMessageStatus.
     */
    final SendMessageProcess owner;
    private Context context;
    private ServiceCallbackInvoker serviceManager;

    public SendResponseListener(SendMessageProcess owner,
            Context context, ServiceCallbackInvoker serviceManager) {
        this.owner = owner;
        this.context = context;
        this.serviceManager = serviceManager;
    }

    /**
     * Marks the request's message unsent for the user stored as the request key. Only request id 0
     * is handled.
     */
    private void notifyFailure(Request request) {
        switch (request.getId()) {
        case 0: {
            MsgInfoRequest msgInfoRequest = (MsgInfoRequest) request.getData();
            MessageInfo uiMessage = msgInfoRequest.getInfo();
            owner.updateMessageStatus(uiMessage.getMsgId(), msgInfoRequest.getKey(), false);
        }
        default:
            break;
        }
    }

    @Override
    public final void onResult(Result result) {
        Request request = result.getRequest();

        // Status 2 means the call completed; the reply's own code then decides success.
        if (result.getStatus() == 2) {
            MsgListResp resp = (MsgListResp) result.getData();
            MsgInfoRequest msgInfoRequest = (MsgInfoRequest) request.getData();
            if (resp.getCode() == 1) {
                // 成功
                if (StringUtil.equalsNonNull(msgInfoRequest.getKey(),
                        SendMessageProcess.getCurrentUserId())) {
                    switch (request.getId()) {
                    case 0: {
                        MsgInfoRequest msgInfoRequest1 = (MsgInfoRequest) request.getData();
                        MessageInfo localMessage = msgInfoRequest1.getInfo();
                        MsgListResp resp1 = (MsgListResp) result.getData();
                        // The reply is read again and checked for null before use. A list with no
                        // first message counts as a failed send.
                        if (resp1 != null && resp1.getCode() == 1) {
                            List<MessageInfo> listData = resp1.getData();
                            if (listData == null || listData.isEmpty()) {
                                owner.updateMessageStatus(localMessage.getMsgId(),
                                        msgInfoRequest1.getKey(), false);
                                return;
                            }

                            MessageInfo serverMessage = listData.get(0);
                            if (serverMessage == null) {
                                owner.updateMessageStatus(localMessage.getMsgId(),
                                        msgInfoRequest1.getKey(), false);
                                return;
                            }

                            // The message is marked sent before the records are saved, so a failed
                            // batch below is only logged and does not undo the status.
                            owner.updateMessageStatus(localMessage.getMsgId(),
                                    msgInfoRequest1.getKey(), true);

                            ArrayList<ContentProviderOperation> operationset = new ArrayList<ContentProviderOperation>();
                            ContentValues extraInfo = new ContentValues();

                            Context appContext = this.context;
                            String extra = msgInfoRequest1.getExtra();
                            String key = SendMessageProcess.getCurrentUserId();

                            // updateMessageRecords fills operationset, which is then applied as
                            // one batch to the "cn.soldalix.mforce" authority.
                            MsgInfoManager
                                    .getInstance(appContext)
                                    .updateMessageRecords(operationset, extra, key, serverMessage, extraInfo);
                            try {
                                ContentProviderResult[] operations = this.context.getContentResolver()
                                        .applyBatch("cn.soldalix.mforce",
                                                operationset);

                                // The batch counts as saved only when every operation returned a
                                // result and MFProvider reports the batch successful. Only then is
                                // the result's error code set to 1.
                                if (operations != null && operations.length == operationset.size()
                                        && MFProvider.isBatchSuccessful(operations)) {
                                    result.setErrorCode(1);
                                } else {
                                    AppLogger.logWarning("HttpMqttResponseListener",
                                            "onSuccessful save failed.");
                                }
                            } catch (Exception e) {
                                AppLogger.logError("HttpMqttResponseListener",
                                        "onSuccessful save error.", e);
                            } finally {
                                // The operation list is cleared whether the batch succeeded,
                                // failed or threw.
                                operationset.clear();
                            }
                        }
                    }
                        break;

                    default:
                        break;
                    }
                }
            } else {
                notifyFailure(request);
            }
        } else {
            // Only direct sends dispatch the failure intent; notifyFailure then also marks the
            // message unsent for that request's user.
            if (request.getId() == 0) {
                MsgInfoRequest msgInfoRequest = (MsgInfoRequest) request.getData();
                MessageInfo uiMessage = msgInfoRequest.getInfo();

                Intent intent = new Intent("cn.soldalix.mforce.action.SEND_MESSAGE_DIRECTLY_FAILED");
                intent.putExtra("ref_id", uiMessage.getMsgId());
                intent.putExtra("failed_reason", -3);
                serviceManager.dispatch(intent);
            }

            notifyFailure(request);
        }
    }

}
