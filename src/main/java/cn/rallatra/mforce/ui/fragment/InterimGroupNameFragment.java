/*
 * Renames a group. The new name is packed into UserSyncData JSON as a single OrgUser carrying the
 * group id, and sent through DirectMessageSender. Any onMessageData callback then finishes the
 * fragment with a null result. newInstance stores the group id, message data and current name in
 * the arguments, and onActivityCreated copies them into fields, so submit relies on that having
 * run. The sender is created on the first submit and destroyed together with the view.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.utils.DirectMessageSender;
import cn.rallatra.mforce.utils.MessageDataListener;
import cn.rallatra.mforce.utils.ProgressDialogController;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class InterimGroupNameFragment extends BaseFragment implements
        MessageDataListener {

    private static final String KEY_MSG_DATA = "msg_data";
    private static final String KEY_GROUP_ID = "group_id";
    private DirectMessageSender taskLoader;
    private String messageData;
    private String groupId;

    public static InterimGroupNameFragment newInstance(String msgNo,
            String contactId, String groupName) {
        Bundle state = new Bundle();
        state.putString(KEY_GROUP_ID, contactId);
        state.putString(KEY_MSG_DATA, msgNo);
        state.putString("text", groupName);

        InterimGroupNameFragment f = new InterimGroupNameFragment();
        f.setArguments(state);
        return f;
    }

    @Override
    protected void submit() {
        String groupName = getTrimmedInput();
        // Empty input is ignored silently, with no toast.
        if (!StringUtil.isEmpty(groupName)) {

            // The message is sent only when the current user has a contact relation to this group;
            // otherwise the screen just navigates back without sending.
            if (ContactRelation.hasContactRelation(getActivity(), UserInfo.getInstance().getUserId(), groupId,
                    UserInfo.getInstance().getUserId())) {
                // The soft keyboard is hidden before the sender's progress dialog appears.
                UiUtil.hideSoftInput(getActivity(), getEditText().getWindowToken());
                UserSyncData userSyncData = new UserSyncData();
                ArrayList<OrgUser> users = new ArrayList<OrgUser>();
                OrgUser orgUser = new OrgUser();
                // groupId must parse as a long, or parseLong throws NumberFormatException.
                orgUser.setId(Long.parseLong(groupId));
                orgUser.setName(groupName);
                // The type is sent as the string form of 7.
                orgUser.setType(String.valueOf(7));
                users.add(orgUser);
                userSyncData.setUsers(users);
                String data = userSyncData.toJson();

                String userId = UserInfo.getInstance().getUserId();

                // Created once and reused for later submits; this fragment is passed in as the
                // listener that receives onMessageData.
                if (taskLoader == null) {
                    taskLoader = new DirectMessageSender(
                            getActivity(), new ProgressDialogController(
                                    getActivity()), this);
                }

                Bundle param = new Bundle();
                param.putString("pim_info", data);
                param.putString("user_id", userId);
                // The request id 785 and the flags go to sendMessage exactly as written.
                taskLoader.sendMessage(785, param, null, true, true);
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onMessageData(String msg) {
        // The message content is ignored; any callback counts as done.
        finishWithResult(null);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        Bundle args = getArguments();
        // The arguments are expected to be present, since newInstance always sets them.
        messageData = args.getString(KEY_MSG_DATA);
        groupId = args.getString(KEY_GROUP_ID);

        getEditor().configureLimit(null, 32, true);

        showHint(getString(R.string.edit_interim_group_name_title));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes a later submit on a recreated view build a new sender
        // instead of reusing a destroyed one.
        if (taskLoader != null) {
            taskLoader.destroy();
            taskLoader = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        UiUtils.setTextViewRes(view, R.string.edit_interim_group_name_title);
        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);

        EditText et = getEditText();
        et.setSingleLine(true);
    }
}
