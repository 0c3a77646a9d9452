/*
 * Loads data for the contact id from the host arguments and turns the widget's tip into a link to
 * a leave-school confirmation screen. loadView reads the id, creates the request manager and
 * starts the first query. It also registers a content observer on the app's message list. Observer
 * changes and request code 3034 re-run the query. Query results come in through onResult and are
 * posted to the handler as message 2, so handleMessage updates the views on the handler's thread.
 * onClick opens the confirmation only after a successful response has supplied both receiver
 * fields.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.extend.school.ui.ConfirmLeaveSchool;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactRequestManager;
import cn.rallatra.mforce.logic.transport.data.LeaveInfo;
import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ContactCardFragment extends BaseFormItem
        implements Handler.Callback, ResultCallback {

    /**
     * Created in the constructor, so it runs on the looper of the constructing thread; message 1
     * re-queries and message 2 carries a Result.
     */
    private Handler handler;

    private ContactObserver observer;

    private ContactRequestManager contactLoader;

    private String contactId;

    private String title;

    /**
     * receiverId and receiverName come from the leave info of a code-1 response; onClick requires
     * both to be non-empty.
     */
    private String receiverId;

    private String receiverName;

    public ContactCardFragment() {
        super();

        handler = new Handler(this);
    }

    /**
     * No query is sent when the arguments held no contact id.
     */
    private void loadContact() {
        if (!StringUtil.isEmpty(contactId)) {
            contactLoader.queryByName(contactId, this);
        }
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater,
            ViewGroup container) {
        // Setup runs only on first inflation; a view passed back in is returned unchanged, so the
        // query and observer registration happen once per view.
        if (view == null) {
            Bundle bundle = getHost().getArguments();
            if (bundle != null && bundle.containsKey("contact_id")) {
                contactId = bundle.getString("contact_id");
            }
            contactLoader = new ContactRequestManager(getHost().getContext());
            title = WidgetHelper.getTitle(getProperty());
            loadContact();

            view = super.loadView(view, inflater, container);

            // The observer is created once and posts message 1 on every change of the app's
            // message list.
            if (observer == null) {
                observer = new ContactObserver(handler);
                WidgetEnvironment host = getHost();
                WidgetHelper.registerObserver(host,
                        AppMsgManager.getListUri(host.getAppId(), null), false,
                        observer);
            }
        }

        return view;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 3034 re-runs the contact query whatever the result code.
        switch (requestCode) {
        case 3034:
            loadContact();
            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onResult(Result result) {
        // Results that arrive after the container became inactive are dropped instead of posted.
        if (!WidgetHelper.isContainerInactive(getHost())) {
            handler.sendMessage(handler.obtainMessage(2, result));
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Unregisters and clears the observer, so list changes after this no longer trigger
        // re-queries.
        if (observer != null) {
            WidgetHelper.unregisterObserver(getHost(), observer);
            observer = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
            Result result = (Result) msg.obj;
            Request request = result.getRequest();
            int status = result.getStatus();

            // Only request id 2052 with status 2 is handled; any other request or status is
            // ignored.
            switch (request.getId()) {
            case 2052:
                if (2 == status) {
                    ParentInfoResp data = (ParentInfoResp) result.getData();
                    if (data != null) {
                        // Code 1 shows the title as a clickable tip and stores the receiver
                        // fields. Code 10013 shows the server message with no click handler, or
                        // hides the tip when that message is empty.
                        switch (data.getCode()) {
                        case 1:
                            setTip(title);
                            tipView.setOnClickListener(this);

                            LeaveInfo leaveInfo = data.getLeave();
                            if (leaveInfo != null) {
                                receiverId = leaveInfo.getMsgId();
                                receiverName = leaveInfo.getUserId();
                            }
                            break;
                        case 10013:
                            String message = data.getMsg();
                            if (!StringUtil.isEmpty(message)) {
                                setTip(message);
                                tipView.setOnClickListener(null);
                            } else {
                                tipView.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                    return false;
                }
                break;
            default:
                break;
            }

            break;
        case 1:
            loadContact();
            break;
        default:
            break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment host = getHost();
        // Both fields are set only after a code-1 response that carries leave info.
        if (!StringUtil.isEmpty(receiverId) && !StringUtil.isEmpty(receiverName)) {
            Intent intent = ConfirmLeaveSchool.createIntent(host.getContext(),
                    contactId, 13,
                    receiverId, host.getAppId(), receiverName);
            WidgetHelper.startIntentFromWidget(host, intent);
        }
    }
}
