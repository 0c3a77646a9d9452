/*
 * Shows a confirmation screen with the current time and the signed-in user's contact name. When
 * the right title button is pressed, it posts a type "3002" message tied to a received message and
 * app. newInstance copies four extras from the launching intent into fragment arguments,
 * onViewCreated reads them into fields and binds the title bar, and onActivityCreated fills the
 * time and name views. The confirm click builds the message and lazily creates one MessageSender
 * that reports to onResult. onDestroyView destroys that sender, so a recreated view starts with a
 * new one.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.adapter.ContactUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ConfirmToSchoolFragment extends ProgressDialogFragment implements View.OnClickListener, ResultListener2 {
    /**
     * The intent must carry extras, since getExtras returns null otherwise and the first getString
     * call would throw. Each of the four keys is always written, with a null value when the extra
     * is absent.
     */
    public static ConfirmToSchoolFragment newInstance(Intent intent) {
        final Bundle args = new Bundle();
        final Bundle ext = intent.getExtras();
        args.putString("student_id", ext.getString("student_id"));
        args.putString("msg_id", ext.getString("msg_id"));
        args.putString("app_id", ext.getString("app_id"));
        args.putString("person_id", ext.getString("person_id"));

        final ConfirmToSchoolFragment f = new ConfirmToSchoolFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.confirm_to_school, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Because newInstance writes all four keys, containsKey is true for fragments made there;
        // a fragment built another way keeps a null field for any missing key.
        if (args != null) {
            if (args.containsKey("student_id")) {
                studentId = args.getString("student_id");
            }
            if (args.containsKey("msg_id")) {
                msgId = args.getString("msg_id");
            }
            if (args.containsKey("app_id")) {
                appId = args.getString("app_id");
            }
            if (args.containsKey("person_id")) {
                personId = args.getString("person_id");
            }
        }

        UiUtils.setTextViewRes(view, R.string.confirm_to_school);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        UiUtils.setTitleRightButton(view, this).setText(R.string.confirm);

        mTimeView = (TextView) view.findViewById(R.id.school_time);
        mNameView = (TextView) view.findViewById(R.id.name);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The relative time is computed once from the current clock when the activity is created,
        // so it does not advance while the screen stays open.
        final String timeStr = TimeFormatUtil.formatRelativeTime(getActivity(), (new Date()).getTime());
        mTimeView.setText(timeStr);

        final UserInfo ui = UserInfo.getInstance();
        final String currentUid = ui.getUserId();
        // The name shown comes from the current user's own contact record, looked up by user id;
        // if no record exists, the name view keeps its layout text.
        final ContactRecord record = ContactRecord.findByUserId(getActivity(), currentUid);
        if (record != null) {
            final String name = record.getName();
            mNameView.setText(name == null ? "" : name);
        }
    }

    @Override
    public final void onResult(MessageSender callback, String refId, String error) {
        if (StringUtil.isEmpty(error)) {
            showShortToast(R.string.action_failed);
        } else {
            showShortToast(R.string.action_successful);
            closeSelf();
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;

            case R.id.title_right_btn:
                // Nothing is sent when no student id was passed, so the button then does nothing.
                if (!StringUtil.isEmpty(studentId)) {
                    MqttMessage m = new MqttMessage();
                    m.setId(msgId);
                    m.setAppId(appId);
                    m.setType("3002");
                    // The message is handed to NetworkUtils2.send before any recipient list is
                    // attached to it.
                    NetworkUtils2.send(m);

                    // The recipient comes from the student's contact detail as seen by the current
                    // user; with no such contact, the message reaches sendAndNotify without a
                    // recipient list.
                    final Contact contact = Contact.getContactDetail(getActivity(), studentId, UserInfo.getInstance().getUserId());
                    if (contact != null) {
                        List<ContactUser> lu = new ArrayList<ContactUser>();
                        ContactUser cu = new ContactUser();
                        ContactUtils.copyFromRecordWithStatus(contact, cu, "cc", "11");
                        // setId runs after the copy, so personId is the id left on the user even
                        // if the copy wrote one.
                        cu.setId(personId);
                        lu.add(cu);
                        m.setToUsers(lu);
                    }

                    // One sender is made per view and reused for later clicks, and it reports back
                    // to onResult on this fragment.
                    if (submitter == null) {
                        submitter = new MessageSender(getActivity(),
                                new ProgressDialogCallback(getActivity()), this);
                    }
                    submitter.sendAndNotify(m, true);
                }
                break;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Destroying and clearing the sender here means the next view of this fragment builds a
        // fresh sender in onClick.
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

    private String studentId;
    private String msgId;//接收到的信息的id
    private String appId;
    private String personId;
    private TextView mTimeView;
    private TextView mNameView;
    private MessageSender submitter;
    private AlertDialog mDialog;
}
