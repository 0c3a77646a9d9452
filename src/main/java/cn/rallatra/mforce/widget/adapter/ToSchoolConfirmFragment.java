/*
 * Shows its row only when the current user's "cc" member entry has status "10", "11" or "12" for
 * the message and contact given in the host arguments. deactivate reads the message, contact and
 * person ids from the arguments and recomputes visibility. Handler message 1 recomputes it too. A
 * click opens the to-school confirmation with the stored ids, and subclasses reuse those ids
 * through the protected getters.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.ConfirmToSchool;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class ToSchoolConfirmFragment extends BaseFormItem
        implements Handler.Callback {

    private Handler handler;

    private SchoolObserver observer;

    /**
     * Row inside the inflated layout whose visibility is toggled; it is set only on first
     * inflation, so updateVisibility needs loadView to have run.
     */
    private LinearLayout itemView;

    private String contactId;

    private String msgId;

    private String personId;

    public ToSchoolConfirmFragment() {
        super();

        handler = new Handler(this);
    }

    /**
     * A missing member entry hides the row, as does any status other than the three listed.
     */
    private void updateVisibility() {
        WidgetEnvironment host = getHost();
        MsgMember2 to = MsgMember2.findMemberOfMsg(host.getContext(), 
                host.getAppId(), msgId, UserInfo.getInstance().getUserId(), "cc",
                contactId);
        if (to == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        
        boolean visible = false;
        String status = to.getStatus();
        if ("10".equals(status)
                || "12".equals(status)
                || "11".equals(status)) {
            visible = true;
        }
        
        if (visible) {
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater,
            ViewGroup container) {
        // The row starts hidden until the arguments have been checked.
        if (view == null) {
            view = super.loadView(view, inflater, container);

            itemView = (LinearLayout) view.findViewById(R.id.widget_item);
            itemView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Unregisters the observer, removes any pending message 1 and drops the handler, so no
        // queued refresh runs after this.
        if (observer != null) {
            WidgetHelper.unregisterObserver(getHost(), observer);
            observer = null;
        }

        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            updateVisibility();
            break;
        default:
            break;
        }
        
        return false;
    }

    protected final String getContactId() {
        return contactId;
    }

    protected final String getMsgId() {
        return msgId;
    }

    protected final String getPersonId() {
        return personId;
    }

    @Override
    protected final void deactivate() {
        Bundle bundle = getHost().getArguments();
        // Without arguments the row is hidden and the ids keep their earlier values.
        if (bundle == null) {
            itemView.setVisibility(View.GONE);
        } else {
            if (bundle.containsKey("msg_id")) {
                msgId = bundle.getString("msg_id");
            }

            // Visibility is recomputed only when a non-empty message id is known; otherwise the
            // row keeps its current state, hidden after loadView.
            if (!StringUtil.isEmpty(msgId)) {
                if (bundle.containsKey("contact_id")) {
                    contactId = bundle.getString("contact_id");
                }
                if (bundle.containsKey("person_id")) {
                    personId = bundle.getString("person_id");
                }
                
                updateVisibility();
            }
        }
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment host = getHost();
        // Ids the arguments lacked are passed as null.
        Intent intent = ConfirmToSchool.createIntent(host.getContext(),
                contactId, msgId, host.getAppId(), personId);
        WidgetHelper.startIntentFromWidget(host, intent);
    }
}
