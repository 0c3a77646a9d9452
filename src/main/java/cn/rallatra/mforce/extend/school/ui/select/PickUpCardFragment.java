/*
 * Shows one pick-up card holder's details and, when allowed, sends a confirm-leave message for a
 * student. newInstance copies only the recognised extras that are present into the arguments.
 * onViewCreated binds the views with the leave button and the authorisation block hidden.
 * onActivityCreated parses the data argument into a ParentInfo and fills either the code row or
 * the authorisation block, depending on the card type. The title-right click builds an MqttMessage
 * addressed to the student and sends it through a lazily created MessageSender. onResult shows a
 * toast and closes on a non-empty result, and onDestroyView releases the sender and any dialog.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ParentInfo;
import cn.rallatra.mforce.ui.ContactIconDisplay;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.adapter.ContactUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 接送卡详情
 */
public final class PickUpCardFragment extends ProgressDialogFragment implements
        View.OnClickListener, ResultListener2 {

    private ContactIcon avatar;

    private TextView nameView;

    private TextView mobileView;

    private TextView relationView;

    private LinearLayout codeItem;

    private TextView codeView;

    private LinearLayout authorizeProps;

    private TextView startTimeView;

    private TextView endTimeView;

    private TextView authorizeNameView;

    private TextView authorizeCodeView;
    // 是否显示离校按钮
    private boolean supportServer = false;
    // 应用ID
    private String appId;
    // 消息ID
    private String msgId;
    // 学生ID
    private String studentId;
    // 成员的人员ID
    private String personId;
    // 接送卡类型
    private int authorizeType;
    // 委托人信息
    private ParentInfo authorizeInfo;
    // 离校按钮
    private Button leaveButton;
    // 消息发送器
    private MessageSender sender;
    // 对话框
    private AlertDialog dialog;

    /**
     * Keys are copied one by one only when present, so onActivityCreated can tell an absent value
     * from a default; when the intent has no extras, no arguments are set and nothing is filled
     * in.
     */
    public static PickUpCardFragment newInstance(Intent intent) {
        PickUpCardFragment f = new PickUpCardFragment();
        Bundle data = intent.getExtras();
        if (data != null) {
            Bundle args = new Bundle();
            if (data.containsKey("data")) {
                args.putString("data", data.getString("data"));
            }
            if (data.containsKey("authorize_type")) {
                args.putInt("authorize_type", data.getInt("authorize_type"));
            }
            if (data.containsKey("support_server")) {
                args.putBoolean("support_server", data.getBoolean("support_server", false));
            }
            if (data.containsKey("app_id")) {
                args.putString("app_id", data.getString("app_id"));
            }
            if (data.containsKey("student_id")) {
                args.putString("student_id", data.getString("student_id"));
            }
            if (data.containsKey("msg_id")) {
                args.putString("msg_id", data.getString("msg_id"));
            }
            if (data.containsKey("person_id")) {
                args.putString("person_id", data.getString("person_id"));
            }
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pick_up_card, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置Title
        UiUtils.setTextViewRes(view, R.string.pick_up_card);
        // 返回
        UiUtils.setupTitleLeftBack(view, this).setText(getString(R.string.back));
        // 离校
        leaveButton = UiUtils.setTitleRightButton(view, this);
        leaveButton.setText(getString(R.string.confirm_to_leave_school));
        // Stays hidden until onActivityCreated finds support_server set to true.
        leaveButton.setVisibility(View.GONE);

        avatar = (ContactIcon)view.findViewById(R.id.icon);
        avatar.setOnClickListener(this);
        nameView = (TextView)view.findViewById(R.id.name);
        mobileView = (TextView)view.findViewById(R.id.mobile);
        relationView = (TextView)view.findViewById(R.id.relation);

        codeItem = (LinearLayout)view.findViewById(R.id.code_item);
        codeView = (TextView)view.findViewById(R.id.code);

        authorizeProps = (LinearLayout)view.findViewById(R.id.authorize_props);
        // Hidden by default; onActivityCreated shows it only for a non-zero card type.
        authorizeProps.setVisibility(View.GONE);
        startTimeView = (TextView)view.findViewById(R.id.start_time);
        endTimeView = (TextView)view.findViewById(R.id.end_time);
        authorizeCodeView = (TextView)view.findViewById(R.id.authorize_code);
        authorizeNameView = (TextView)view.findViewById(R.id.authorize_name);
    }

    /**
     * Runs after onViewCreated, so the views bound there are available for filling.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("data")) {
                String data = args.getString("data");
                // An empty data string leaves authorizeInfo null, and then no holder details are
                // shown.
                if (!StringUtil.isEmpty(data)) {
                    authorizeInfo = new ParentInfo();
                    authorizeInfo = ParentInfo.parse(data);
                }
            }
            if (args.containsKey("authorize_type")) {
                // authorizeType stays 0 when the key is absent, which selects the code row below.
                authorizeType = args.getInt("authorize_type", 0);
            }
            if (args.containsKey("support_server")) {
                supportServer = args.getBoolean("support_server", false);
                if (supportServer) {
                    leaveButton.setVisibility(View.VISIBLE);
                }
            }
            if (args.containsKey("app_id")) {
                appId = args.getString("app_id");
            }
            if (args.containsKey("msg_id")) {
                msgId = args.getString("msg_id");
            }
            if (args.containsKey("student_id")) {
                studentId = args.getString("student_id");
            }
            if (args.containsKey("person_id")) {
                personId = args.getString("person_id");
            }

            if (authorizeInfo != null) {
                ParentInfo data = authorizeInfo;
                int type = authorizeType;

                if (!StringUtil.isEmpty(data.getAvatar())) {
                    // The icon is set only when there is an avatar, and 13 is passed as the icon
                    // type.
                    avatar.setIconByType(13, data.getId(), data.getAvatar());
                }
                // Null fields are shown as empty strings.
                nameView.setText(data.getName() != null ? data.getName() : "");
                mobileView.setText(data.getMobile() != null ? data.getMobile() : "");
                relationView.setText(data.getRelation() != null ? data.getRelation() : "");

                // Type 0 shows only the code row. Any other value, such as 1, hides that row and
                // shows start date, end date, entruster and code in the authorisation block.
                if (type == 0) {
                    codeItem.setVisibility(View.VISIBLE);
                    codeView.setText(data.getCode() != null ? data.getCode() : "");
                    authorizeProps.setVisibility(View.GONE);
                } else {
                    codeItem.setVisibility(View.GONE);
                    authorizeProps.setVisibility(View.VISIBLE);
                    startTimeView.setText(data.getStartDate() != null ? data.getStartDate(): "");
                    endTimeView.setText(data.getEndDate() != null ? data.getEndDate() : "");
                    authorizeNameView.setText(data.getEntruster() != null? data.getEntruster() :"");
                    authorizeCodeView.setText(data.getCode() != null ? data.getCode() : "");
                }
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn: {
            // 将当前页面回收掉返回到上一个页面
            getActivity().onBackPressed();
            break;
        }
        // An empty card id leaves the content unset, and a missing student contact leaves the
        // recipients unset; the message is still sent in both cases.
        case R.id.title_right_btn: {
            // 1 构建消息体
            MqttMessage msg = new MqttMessage();
            msg.setId(msgId);
            msg.setAppId(appId);
            msg.setType("3002");
            NetworkUtils2.initMessage(msg);

            // 2 接送卡ID
            String pickId = authorizeInfo != null ? authorizeInfo.getId() : null;
            if (!StringUtil.isEmpty(pickId)) {
                msg.setContent(pickId);// 接送卡id
            }
            // 3 接收人
            Contact c = Contact.getContactDetail(getActivity(), studentId, UserInfo
                    .getInstance().getUserId());
            if (c != null) {
                List<ContactUser> users = new ArrayList<ContactUser>();
                ContactUser record = new ContactUser();
                // The recipient id is personId; copyFromRecordWithStatus fills the rest from the
                // student contact with "cc" and "12".
                record.setId(personId);
                ContactUtils.copyFromRecordWithStatus(c, record, "cc",
                        "12");
                users.add(record);
                msg.setToUsers(users);
            }
            // 4 开始发送
            if (sender == null) {
                sender = new MessageSender(getActivity(), new ProgressDialogCallback(
                        getActivity()), this);
            }
            sender.sendAndNotify(msg, true);
            break;
        }
        case R.id.icon: {
            // The icon opens a full avatar display only when card data was parsed.
            if (authorizeInfo != null) {
                String avatar = authorizeInfo.getAvatar();
                ContactIconDisplay.startWithAnimation(getActivity(), ContactIconDisplay
                        .createIntent(getActivity(), avatar, 1),
                        R.anim.avatar_animation_in_from_person_info,
                        R.anim.avatar_animation_out_from_person_info);
            }
            break;
        }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Destroying the sender with the view and clearing it means a new one is created if the
        // view returns.
        if (sender != null) {
            sender.destroy();
            sender = null;
        }
        // The dialog is dismissed only while it is showing, then dropped.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public final void onResult(MessageSender sender, String detail, String result) {
        // An empty result counts as failure and keeps the screen open; any other result shows a
        // success toast and closes it.
        if (StringUtil.isEmpty(result)) {
            showShortToast(R.string.action_failed);
        } else {
            showShortToast(R.string.action_successful);
            closeSelf();
        }
    }

}
