/*
 * Button widget whose info area (widget_item) appears only after the contact's data is confirmed
 * when the editAble property is true, and appears at once otherwise. The request and its answer
 * take the same path as in ContactCardListWidget: onResult posts handler message 1, and
 * handleMessage checks request 2049 for status 2 and code 1. A click opens the configured page in
 * place of the current one, passing contact_id.
 */
package cn.rallatra.mforce.widget.adapter;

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
import cn.rallatra.mforce.logic.ContactRequestManager;
import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class ContactInfoWidget extends ButtonWidget implements Handler.Callback, ResultCallback {

    private View infoContainer;
    private ContactRequestManager contactLoader;
    private Handler handler = new Handler(this);
    private String contactId;


    @Override
    protected final View loadView(View contentView, LayoutInflater inflater,
                                  ViewGroup container) {
        // Unlike ContactCardListWidget, this reads the arguments and sends the request on every
        // loadView call, with no contentView check.
        Bundle args = getHost().getArguments();
        if (args != null && args.containsKey("contact_id")) {

            contactId = args.getString("contact_id");
        }

        contentView = super.loadView(contentView, inflater, container);

        infoContainer = contentView.findViewById(R.id.widget_item);
        // The area stays hidden until a response decides.
        infoContainer.setVisibility(View.GONE);

        contactLoader = new ContactRequestManager(getHost().getContext());
        if (WidgetHelper.isTrueProperty(getProperty(), "editAble")) {
            // Without a contact id no request is made, and the area stays hidden.
            if (!StringUtil.isEmpty(contactId)) {
                contactLoader.fetchById(contactId, this);
            }
        } else {
            infoContainer.setVisibility(View.VISIBLE);
        }

        return contentView;
    }

    @Override
    public final void onResult(Result result) {
        if (!WidgetHelper.isContainerInactive(getHost())) {
            handler.sendMessage(handler.obtainMessage(1, result));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {

                Result result = (Result) msg.obj;
                Request request = result.getRequest();
                int success = result.getStatus();
                boolean failed = true;
                String errorMessage = null;

                ParentInfoResp resp = null;

                switch (request.getId()) {
                    case 2049:
                        if (2 == success) {

                            resp = (ParentInfoResp) result.getData();
                            if (resp != null && 1 == resp.getCode()) {
                                // A response with any card list, an empty one included, shows the
                                // area, and a missing list hides it; after success the host's
                                // dismiss is called.
                                if (resp.getParentInfos() != null) {
                                    infoContainer.setVisibility(View.VISIBLE);
                                } else {
                                    infoContainer.setVisibility(View.GONE);
                                }

                                getHost().dismiss();
                                failed = false;
                            }
                        }

                        // Shows the server's msg when it is non-empty, otherwise load_data_failed.
                        if (failed) {
                            WidgetEnvironment host = getHost();
                            String errorMsg = host.getContext().getString(R.string.load_data_failed);

                            if (resp != null) {
                                errorMessage = resp.getMsg();
                                if (!StringUtil.isEmpty(errorMessage)) {
                                    errorMsg = errorMessage;
                                }
                            }

                            WidgetHelper.showMessage(host, errorMsg);
                        }
                        break;

                    default:
                        break;
                }
            }

            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // contactId is null when the argument was missing.
        args.putString("contact_id", contactId);
        WidgetHelper.openPageReplacingCurrent(getHost(), getProperty(), args);
    }
}
