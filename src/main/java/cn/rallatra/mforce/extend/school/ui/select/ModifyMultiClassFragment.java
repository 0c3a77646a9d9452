/*
 * Lets the user change the recipients of an existing message by comparing the starting selection
 * with the final one and sending the differences. onCreate copies selected_ids_in into originalIds
 * along with the app and message ids. When the title-right button is pressed, onClick picks a
 * branch from whether the current and original selections are empty. collectChanges splits them
 * into removed and added ids, addMembers turns removed ids into status "0" recipients from stored
 * message members, and addSelectedContacts turns added ids into status "1" recipients from
 * contacts. The list goes out as one MqttMessage through a lazily created MessageSender, whose
 * onResult goes back.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * <pre>
 * 多选添加联系人或者群列表
 * </pre>
 */
public class ModifyMultiClassFragment extends SelectMultiFragment implements
        ResultListener2 {

    /**
     * Stays null unless the arguments held a non-empty selected_ids_in array, so every use checks
     * for null as well as for empty.
     */
    private ArrayList<String> originalIds;

    private String appId;
    private String msgId;
    private boolean modifyMsg;

    /**
     * 消息发送器
     */
    private MessageSender messageSender;

    /**
     * Copies each extra under the same key; missing extras become 0, null or false.
     */
    public static ModifyMultiClassFragment fromIntent(Intent intent) {
        ModifyMultiClassFragment f = new ModifyMultiClassFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("get_flags",
                intent.getIntExtra("get_flags", 0));
        bundle.putStringArray(
                "selected_ids_in",
                intent.getStringArrayExtra("selected_ids_in"));
        bundle.putStringArray(
                "filter_ids",
                intent.getStringArrayExtra("filter_ids"));
        bundle.putString(
                "title",
                intent.getStringExtra("title"));
        bundle.putString(
                "app_id",
                intent.getStringExtra("app_id"));
        bundle.putString(
                "msg_id",
                intent.getStringExtra("msg_id"));
        bundle.putBoolean("modify_msg", intent.getBooleanExtra("modify_msg", false));
        f.setArguments(bundle);
        return f;
    }

    /**
     * <pre>
     * 收集消息成员的修改内容
     * </pre>
     */
    private void collectChanges(ArrayList<ContactUser> users) {
        // An id is added when it is selected but was not original, and removed when it was
        // original but is no longer selected; ids in both lists produce nothing. Example: original
        // [a, b] and selected [b, c] give inAdd [c] and inDelete [a]. onClick calls this only when
        // both lists are non-empty.
        ArrayList<String> inAdd = new ArrayList<String>();
        ArrayList<String> inDelete = new ArrayList<String>();
        for (String id : selectedIds) {
            if (!originalIds.contains(id)) {
                /** 先前不存在 */
                inAdd.add(id);
            }
        }

        for (String id : originalIds) {
            if (!selectedIds.contains(id)) {
                /** 撤销 */
                inDelete.add(id);
            }
        }

        /** 处理撤销 */
        if (!inDelete.isEmpty()) {
            // Removed ids are handled first, so revoked recipients come before added ones in
            // users.
            String[] ids = inDelete.toArray(new String[inDelete.size()]);
            addMembers(ids, users);
        }

        /** 处理新增 */
        if (!inAdd.isEmpty()) {
            String[] msgToUserIds = inAdd.toArray(new String[inAdd.size()]);
            int userSize = msgToUserIds.length;
            if (userSize < 0) {
            } else {
                addSelectedContacts(msgToUserIds, users);
            }
        }
    }

    /**
     * <pre>
     * 从消息成员中获取已选联系人
     * </pre>
     */
    private void addMembers(String[] inDelete,ArrayList<ContactUser> users) {
        // Looks up stored members of this app and message for the current user by the given ids;
        // an id with no stored member adds nothing.
        ArrayList<MsgMember2> members = MsgMember2
                .listMembersByUserIds(
                        getActivity(),
                        appId, /** appId */
                        msgId, /** msgId */
                        UserInfo.getInstance().getUserId(), /** 当前用户 */
                        inDelete);

        if (members != null && !members.isEmpty()) {
            for (MsgMember2 m : members) {
                ContactUser user = new ContactUser();
                user.setId(m.getMemberId());
                user.setUserId(m.getMemberUserId());
                user.setUserName(m.getUserName());
                user.setUserType(String.valueOf(m.getUserType()));
                user.setAvatar(m.getUserAvatar());
                user.setStatus("0"/** 收件人状态：0-撤销 1-发送 */);
                users.add(user);
            }
        }
    }

    /**
     * <pre>
     * 获取选择的联系人项
     * </pre>
     */
    private void addSelectedContacts(String[] ids, ArrayList<ContactUser> users) {
        // Only ids found as contacts of the current user produce a recipient, each with type "cc"
        // and the contact id used as its user id.
        ArrayList<Contact> contacts = Contact.listContactsByIds(getActivity(),
                ids, UserInfo.getInstance().getUserId());
        if (contacts != null && !contacts.isEmpty()) {
            for (Contact c : contacts) {
                MsgMember2 member = new MsgMember2();
                ContactUser user = new ContactUser();
                user.setStatus("1");

                String contactId = c.getContactId();
                String name = c.getName();
                int type = c.getType();
                String avatar = c.getAvatar();
                member.setUserAvatar(avatar);

                user.setType("cc"); /** 班级联系 */
                user.setUserId(contactId);
                user.setUserName(name);
                user.setUserType(String.valueOf(type));
                user.setAvatar(avatar);
                users.add(user);
            }
        }
    }

    /**
     * Any result, success or failure, leaves the screen by pressing back.
     */
    @Override
    public final void onResult(MessageSender sender, String detail, String result) {
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.title_right_btn: {
            ArrayList<ContactUser> users = new ArrayList<ContactUser>();
            // Four cases. Nothing selected now and nothing before goes back with nothing to send.
            // Nothing now but some before revokes every original id. A selection with no originals
            // adds every selected id. Both present sends only the differences from collectChanges.
            if (selectedIds == null || selectedIds.isEmpty()) {
                if (originalIds == null || originalIds.isEmpty()) {
                    getActivity().onBackPressed();
                } else if (originalIds != null && !originalIds.isEmpty()) {
                    String[] msgToUserIds = originalIds.toArray(new String[originalIds.size()]);
                    addMembers(msgToUserIds, users);
                }
            } else {
                if (originalIds == null || originalIds.isEmpty()) {
                    String[] ids = selectedIds.toArray(new String[selectedIds.size()]);
                    int idSize = ids.length;
                    if (idSize < 0) {
                        break;
                    } else {
                        addSelectedContacts(ids, users);
                    }
                } else {
                    collectChanges(users);
                }
            }
            
            // A message is sent only when at least one recipient was built; it reuses the existing
            // message and app ids with type "3002" and a new random refId.
            if (!users.isEmpty()) {
                MqttMessage msg = new MqttMessage();
                msg.setAppId(appId);
                msg.setId(msgId);
                NetworkUtils2.initMessage(msg);
                
                // 成员
                if (!users.isEmpty()) {
                    msg.setToUsers(users);
                }
                msg.setType("3002");
                msg.getAppId();
                msg.setRefId(AppMsgManager.randomId());
                // The sender is created on first send and reused afterwards; onDestroyView
                // destroys it, and this fragment receives its result through onResult.
                if (messageSender == null) {
                    messageSender = new MessageSender(getActivity(), new ProgressDialogCallback(
                            getActivity()), this);
                }
                messageSender.sendAndNotify(msg, true);
            }

            // The result is returned right after the send starts, without waiting for onResult. A
            // dual-panel layout pops with a null intent; otherwise a null result goes to the
            // target.
            if (isInDualPanel()) {
                popWithResult((Intent) null);
            } else {
                setResultToTarget(null);
            }
            break;
        }
        default:
            super.onClick(view);
        }
    }

    /**
     * Reads back the arguments written by fromIntent; an empty selected_ids_in array leaves
     * originalIds null, just as a missing one does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String[] selectedIds = args
                    .getStringArray("selected_ids_in");
            if (selectedIds != null && selectedIds.length > 0) {
                ArrayList<String> list = new ArrayList<String>();
                Collections.addAll(list, selectedIds);
                originalIds = list;
            }
            appId = args.getString("app_id");
            msgId = args.getString("msg_id");
            modifyMsg = args.getBoolean("modify_msg", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying and clearing the sender along with the view means a later send builds a fresh
        // one.
        if (messageSender != null) {
            messageSender.destroy();
            messageSender = null;
        }
    }

}
