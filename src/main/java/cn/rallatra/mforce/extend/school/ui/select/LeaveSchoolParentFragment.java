/*
 * Fills the LeaveSchoolConfirmFragment hooks for a screen that shows the current time and the
 * signed-in user's contact name. On the right title button, it posts a type "3002" message tied to
 * a received message and app. newFragment copies four extras from the launching intent into
 * arguments, and the click handler reads the ids through the base class getters. The confirm click
 * attaches the student's contact with status "12" and sends through one lazily created
 * MessageSender that reports to onResult. Other clicks go to the base class, and onDestroyView
 * destroys the sender.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.adapter.ContactUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LeaveSchoolParentFragment extends LeaveSchoolConfirmFragment implements
        ResultListener2 {
    /**
     * The intent must carry extras, otherwise getExtras returns null and this throws. All four
     * keys are written, with a null value when an extra is absent.
     */
    public static LeaveSchoolParentFragment newFragment(Intent intent) {
        final Bundle args = new Bundle();
        final Bundle ext = intent.getExtras();
        args.putString("student_id", ext.getString("student_id"));
        args.putString("app_id", ext.getString("app_id"));
        args.putString("msg_id", ext.getString("msg_id"));
        args.putString("person_id", ext.getString("person_id"));

        final LeaveSchoolParentFragment f = new LeaveSchoolParentFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.leave_school_parent;
    }

    @Override
    protected final void bindViews(View container) {
        // onArgumentsReady writes to these two views, so it depends on this binding having
        // happened first.
        mTimeView = (TextView) container.findViewById(R.id.school_time);
        mNameView = (TextView) container.findViewById(R.id.name);
    }

    @Override
    public final void onResult(MessageSender sender, String refId, String error) {
        if (StringUtil.isEmpty(error)) {
            showShortToast(R.string.action_failed);
        } else {
            showShortToast(R.string.action_successful);
            // On this branch the screen finishes with an empty result intent that carries no
            // extras.
            Intent intent = new Intent();
            finishWithResult(intent);
        }
    }

    @Override
    protected final void onArgumentsReady() {
        // The time is captured once at this point and does not update while the screen is open.
        final String timeStr = TimeFormatUtil.formatRelativeTime(getActivity(), (new Date()).getTime());
        mTimeView.setText(timeStr);

        final UserInfo ui = UserInfo.getInstance();
        final String currentUid = ui.getUserId();
        final ContactRecord record = ContactRecord.findByUserId(getActivity(), currentUid);
        if (record != null) {
            final String name = record.getName();
            mNameView.setText(name == null ? "" : name);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn: {
                MqttMessage m = new MqttMessage();
                m.setId(getMsgId());
                m.setAppId(getAppId());
                m.setType("3002");
                // The message is handed to NetworkUtils2.send before any recipient list is
                // attached.
                NetworkUtils2.send(m);

                final Contact contact = Contact.getContactDetail(getActivity(), getStudentId(), UserInfo.getInstance().getUserId());
                if (contact != null) {
                    List<ContactUser> lu = new ArrayList<ContactUser>();
                    ContactUser cu = new ContactUser();
                    // The id is set before the copy, so if the copy also writes an id, that value
                    // replaces personId.
                    cu.setId(getPersonId());
                    ContactUtils.copyFromRecordWithStatus(contact, cu, "cc", "12");
                    lu.add(cu);
                    m.setToUsers(lu);
                }

                // The sender is created on the first confirm and reused after that; it calls back
                // into onResult on this fragment.
                if (submitter == null) {
                    submitter = new MessageSender(getActivity(),
                            new ProgressDialogCallback(getActivity()), this);
                }
                submitter.sendAndNotify(m, true);
                break;
            }
            default:
                // Every other view id, including the back button, is left to the base class
                // handler.
                super.onClick(v);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (submitter != null) {
            submitter.destroy();
            submitter = null;
        }

        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    private TextView mTimeView;
    private TextView mNameView;
    private MessageSender submitter;
    private AlertDialog mDialog;
}
