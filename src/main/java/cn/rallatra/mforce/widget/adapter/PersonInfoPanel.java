/*
 * A panel showing a contact's avatar, name, mobile, code and class name, requested through
 * ContactRequestManager for the contact_id argument. deactivate first fills name and mobile from
 * the current user's local record, then calls fetchByPair with this panel as the callback.
 * onResult forwards each result to handleMessage through a Handler. There, request 2048 with
 * status 2 and response code 1 fills the views and keeps the info for icon clicks. Any other
 * outcome for request 2048 shows the response message or a generic load failure.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.ContactRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.transport.data.ParentInfo;
import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;
import cn.rallatra.mforce.ui.ContactIconDisplay;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class PersonInfoPanel extends Widget implements Handler.Callback, View.OnClickListener, ResultCallback {
    
    /**
     * Read from the host's contact_id argument in loadView. It stays null when the argument is
     * absent.
     */
    private String contactId;

    private ContactRequestManager loader;
    
    
    private ContactIcon icon;
    private TextView nameView;
    private TextView mobileView;
    private TextView codeView;
    private TextView classNameView;
    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup root) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_person_info_panel, root, false);
            loader = new ContactRequestManager(getHost().getContext());
            icon = (ContactIcon) view.findViewById(R.id.icon);
            icon.setOnClickListener(this);
            nameView = (TextView) view.findViewById(R.id.name);
            classNameView = (TextView) view.findViewById(R.id.class_name);
            mobileView = (TextView) view.findViewById(R.id.mobile);
            codeView = (TextView) view.findViewById(R.id.code);
            
            Bundle args = getHost().getArguments();
            if (args != null && args.containsKey("contact_id")) {
            	contactId = args.getString("contact_id");
            }
        }
        return view;
    }

    final static int ACTION_LOAD = 1;
    
    /**
     * Handler(this) uses the Looper of the thread that creates the panel, so results are handled
     * on that thread.
     */
    private Handler handler = new Handler(this);
    /**
     * Set on status 2 for request 2048 even when the response code is not 1. After that,
     * deactivate never requests again.
     */
    private boolean loaded = false;
    @Override
    public final void onResult(Result result) {
        // Results that arrive after the container has become inactive are dropped.
        if (!WidgetHelper.isContainerInactive(getHost())) {
            handler.sendMessage(handler.obtainMessage(ACTION_LOAD, result));
        }
    }

    /**
     * Kept for onClick. It stays null until a load succeeds.
     */
    private ParentInfo contactInfo;
    @Override
    public boolean handleMessage(Message mes) {
        switch (mes.what) {
            case ACTION_LOAD:
                boolean success = false;
                ParentInfoResp resp = null;
                Result result = (Result) mes.obj;
                Request req = result.getRequest();
                int status = result.getStatus();
                switch (req.getId()) {
                    case 2048:
                        // Only status 2 counts. Any other status leaves resp null, so the generic
                        // failure text is shown.
                        if (2 == status) {
                            loaded = true;
                            resp = (ParentInfoResp) result.getData();
                            if (resp != null && 1 == resp.getCode()) {
                                contactInfo = resp.getParentInfo();
                                if (contactInfo != null) {
                                	ParentInfo contact = contactInfo;
                                    String avatar = contact.getAvatar();
                                    // Without an avatar, the icon keeps what it showed before.
                                    if (!StringUtil.isEmpty(avatar)) {
                                        icon.setIconByType(13, contact.getId(), avatar);
                                    }
                                    String text = contact.getName();
                                    nameView.setText(null != text ? text : "");
                                    text = contact.getMobile();
                                    mobileView.setText(null != text ? text : "");

                                    text = contact.getCode();
                                    codeView.setText(null != text ? text : "");
                                    
                                    text = contact.getClassName();
                                    classNameView.setText(null != text ? text : "");
                                    success = true;
                                }
                            }
                        }
                        
                        if (!success) {
                            WidgetEnvironment env = getHost();
                            String text = env.getContext().getString(R.string.load_data_failed);
                            // For example, response code 0 with msg "x" shows "x". A null response
                            // or an empty msg shows load_data_failed.
                            if (resp != null && !StringUtil.isEmpty(resp.getMsg())) {
                               text = resp.getMsg();
                            }
                            WidgetHelper.showMessage(env, text);
                        }
                        
                        break;
                    default:
                }
                
                break;
            default:
        }
        
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    @Override
    protected final void deactivate() {
        // Until a status-2 result arrives, each deactivate resets name and mobile from the local
        // record and issues another request.
        if (!loaded) {
            WidgetEnvironment environment = getHost();
            String userId = UserInfo.getInstance().getUserId();
            ContactRecord record = ContactRecord.findByUserId(environment.getContext(), userId);
            String text = record.getName();
            nameView.setText(null != text ? text : "");
            text = record.getMobile();
            mobileView.setText(null != text ? text : "");
            
            loader.fetchByPair(userId, contactId, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon:
                // The click is ignored until contactInfo has loaded.
                if (contactInfo != null) {
                    WidgetEnvironment environment = getHost();
                    String avatar = contactInfo.getAvatar();
                    WidgetHelper.startIntentFromWidget(environment, ContactIconDisplay.createIntent(environment.getContext(),
                            avatar, contactInfo != null ? contactInfo.getType() : 0));
                }
                break;
        }
    }
    
}
