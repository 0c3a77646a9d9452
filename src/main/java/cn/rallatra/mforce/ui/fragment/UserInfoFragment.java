/*
 * Shows and edits the signed-in user's own profile: name, avatar, department and position, the
 * login mobile, email and QQ rows, and a sorted list of contact properties. In the school edition,
 * a user of type 13 also sees the first linked student with name, class, avatar and birthday.
 * refreshUserInfo reads everything from the local database and rebinds the views; it runs once in
 * onActivityCreated and again when the registered observer reports a change under the user URI.
 * Avatar, birthday and mobile-visibility changes go out as MQTT messages through two lazily
 * created MessageSender instances or through ContactManager calls. The callback methods dismiss
 * progress and show toasts, and onDestroyView releases the senders, the observer and the temporary
 * avatar file.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.logic.db.UserUris;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.ContactIconDisplay;
import cn.rallatra.mforce.ui.UserInfoEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.ContactPropertyView;
import cn.rallatra.mforce.ui.view.EditIconCallback;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.SendCallback;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.picker.DatePickerBase;
import cn.rallatra.mforce.widget.common.picker.PickerListener;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * 用户自己的个人信息.
 */
public final class UserInfoFragment extends ProgressDialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, EditIconCallback, SendCallback, ResultListener2, PickerListener {
    private TextView nameText;
    private TextView apartmentText;
    private TextView positionText;
    private TextView companyAccountText;
    private LinearLayout nameView;
    private LinearLayout departmentView;
    private LinearLayout studentView;
    private ContactPropertyView contactPropertyView;
    private LinearLayout loginAccountsLayout;
    private ContactIcon iconView;
    private ContentObserver profileObserver;
    /**
     * Record bound by the last successful refreshUserInfo; onClick and bindContactProperties read
     * it, and it stays null until a record is found.
     */
    private ContactRecord contactInfo;
    /**
     * Created on the first own-avatar change with this fragment as both callbacks, reused
     * afterwards and released in onDestroyView.
     */
    private MessageSender avatarSender;
    /**
     * Created on the first birthday confirmation; its results go to UserInfoSaveCallback and its
     * progress to a ProgressDialogCallback.
     */
    private MessageSender birthdaySender;
    /**
     * True when the property query returned an entry keyed o_remark; passed on to
     * ContactPropertyView.
     */
    private boolean hasRemark;
    private EditIconView userIconView;
    /**
     * Inflated on the first bind that needs it and re-added, not re-inflated, on later rebinds.
     */
    private View hideMobileView;
    private CheckBox hideMobileCheckBox;

    /**
     * Last path reported through onTextChanged; the file it names is deleted when a different path
     * replaces it or when the view is destroyed.
     */
    private String avatarPath;
    private TextView studentParentView;
    private ContactIcon studentIcon;
    private TextView studentNameText;
    private TextView classNameText;
    private EditIconView studentAvatarView;
    private TextView birthdayText;
    private DatePickerBase birthdayPicker;
    /**
     * First contact linked to the user with relation type 12; onOk, the student avatar update and
     * the student name editor all act on it.
     */
    private Contact currentStudent;
    /**
     * Kept across refreshes and falls back to the current time, so the picker always has a date to
     * show.
     */
    private Date birthday;
    /**
     * Copied from the change_birthday argument; when false the picker opens only after a tap on
     * the birthday row.
     */
    private boolean changeBirthday;
    /**
     * Set by onOk so later refreshes stop reopening the picker even when changeBirthday is true.
     */
    private boolean birthdaySubmitted;

    /**
     * 根据参数创建联系人属性值.
     *
     * @param order     排序关键字
     * @param type      属性类型
     * @param value     属性值
     * @param subType   属性子类型
     */
    private static ContactProperty newContactProperty(int order, String type, String value, String subType) {
        // The sub key is what PropertyValueComparator sorts on, so subType decides where the row
        // lands; the comparator ignores the priority.
        ContactProperty property = new ContactProperty();
        property.setPriority(order);
        property.setValue(value);
        property.setSubKey(subType);
        property.setTag(type);
        return property;
    }

    /**
     * Create a new instance of UserInfoFragment, providing "sendMqttMsg"
     * as an argument.
     */
    public static UserInfoFragment newInstance(boolean sendMqttMsg, boolean updateBirthday) {
        // Both flags are read back in onActivityCreated: send_mqtt_msg triggers a fresh profile
        // request and change_birthday lets the birthday picker open by itself.
        final Bundle args = new Bundle();
        args.putBoolean("send_mqtt_msg", sendMqttMsg);
        args.putBoolean("change_birthday", updateBirthday);
        final UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建用户登录账号信息行.
     *
     * @param inflater      页面控件布局加载器
     * @param key           关键字
     * @param value         属性值
     */
    private void addInfoRow(LayoutInflater inflater, String key, String value) {
        // Rows whose value StringUtil treats as empty are skipped, so the background pass in
        // bindContactInfo counts only rows that are shown.
        if (!StringUtil.isEmpty(value)) {
            final View root = inflater.inflate(R.layout.user_info_other_view_item, loginAccountsLayout, false);
            final TextView keyText = (TextView) root.findViewById(R.id.key);
            final TextView valueText = (TextView) root.findViewById(R.id.value);
            root.findViewById(R.id.arrow).setVisibility(View.GONE);
            valueText.setGravity(Gravity.RIGHT);
            keyText.setText(key);
            valueText.setText(value);
            loginAccountsLayout.addView(root);
        }
    }

    /**
     * 绑定联系人信息
     *
     * @param contact   联系人信息
     */
    private void bindContactInfo(ContactRecord contact) {
        // Clears the old rows first so each refresh rebuilds the list instead of appending
        // duplicates.
        loginAccountsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final String mobile = contact.getMobile();
        addInfoRow(inflater, getString(R.string.login_mobile), mobile);
        // The hide-mobile switch appears only in the school edition, for a contact of type 1 who
        // has a mobile number.
        if (Versions.SCHOOL == AppConfig.edition && 1 == contact.getType()
                && !StringUtil.isEmpty(mobile)) {
            if (hideMobileView == null) {
                hideMobileView = inflater.inflate(R.layout.pref_checkbox_item, loginAccountsLayout, false);
                TextView keyText = (TextView) hideMobileView.findViewById(R.id.key);
                keyText.setText(R.string.settings_action_hide_mobile_to_parents);
                hideMobileCheckBox = (CheckBox) hideMobileView.findViewById(R.id.checkbox);
            }
            // The listener is detached while the stored state is applied, so setChecked does not
            // fire onCheckedChanged and send a sync for a value that came from the database.
            hideMobileCheckBox.setOnCheckedChangeListener(null);
            final String userId = UserInfo.getInstance().getUserId();
            final String isUserInfoPublic = ContactProperty.getValue(getActivity(), userId, "o_mobilePublic", userId);
            // 是否公开手机号码
            hideMobileCheckBox.setChecked("TRUE".equalsIgnoreCase(isUserInfoPublic));
            hideMobileCheckBox.setOnCheckedChangeListener(this);
            // A view can have only one parent, so the reused row is detached from wherever it sits
            // before being added again.
            ViewGroup parent = (ViewGroup) hideMobileView.getParent();
            if (null != parent) {
                parent.removeView(hideMobileView);
            }
            loginAccountsLayout.addView(hideMobileView);
        }
        addInfoRow(inflater, getString(R.string.login_email), contact.getEmail());
        addInfoRow(inflater, getString(R.string.login_qq), contact.getQq());
        {
            // Backgrounds are set by position: with three rows, row 2 gets the bottom drawable and
            // row 0 the center one; a single row gets the bottom drawable.
            final int locationsCount = loginAccountsLayout.getChildCount();
            if (locationsCount > 1) {
                loginAccountsLayout.getChildAt(locationsCount - 1).setBackgroundResource(R.drawable.bg_pref_item_bottom);
                for (int i = 0; i < locationsCount - 2; ++i) {
                    loginAccountsLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_pref_item_center);
                }
            } else if (locationsCount == 1) {
                loginAccountsLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_pref_item_bottom);
            }
        }
    }

    /**
     * 绑定联系人属性.
     *
     * @param mobile    电话号码
     */
    private void bindContactProperties(String mobile) {
        // Application context used for the database query and the preset field lookups.
        Context context = getActivity().getApplicationContext();
        {
            final String userId = UserInfo.getInstance().getUserId();
            String orgId = userId;
            // The user id is passed as both the org id and the user id of the query.
            ArrayList<ContactProperty> properties = ContactProperty.queryByKeys(context, orgId, userId,
                    new String[]{"o_mobile", "o_phone", "o_email", "o_remark", "o_vpm"});

            String remark = null;
            if (properties != null && !properties.isEmpty()) {
                // applyPresetFields runs on each returned property before sorting, and a property
                // keyed o_remark marks that a remark exists.
                for (ContactProperty p : properties) {
                    ContactPropertyView.applyPresetFields(context, p);
                    final String key = p.getKey();
                    if ("o_remark".equals(key) && !StringUtil.isEmpty(key)) {
                        remark = key;
                    }
                }
            }
            // A null result is replaced by an empty list so the synthetic rows below can still be
            // added.
            if (properties == null) {
                properties = new ArrayList<ContactProperty>();
            }
            // 添加电话号码
            if (!StringUtil.isEmpty(mobile)) {
                // Synthetic rows: the phone uses sub key "4" and the add button "6", so after
                // sorting the phone row comes before the add row.
                properties.add(newContactProperty(3, getString(R.string.user_info_phone), mobile, "4"));
            }
            // 添加添加按钮
            properties.add(newContactProperty(8, getString(R.string.user_info_add_new), "", "6"));
            hasRemark = !StringUtil.isEmpty(remark);
            Collections.sort(properties, new PropertyValueComparator());
            // contactInfo must be set before this call; refreshUserInfo assigns it just before
            // calling bindContactInfo and this method.
            contactPropertyView.setProperties(properties, hasRemark, userId, contactInfo.getType());
        }
    }

    /**
     * 刷新用户信息.
     */
    synchronized void refreshUserInfo() {
        // Does nothing when no record exists for the current user, leaving the previous content on
        // screen.
        final String userId = UserInfo.getInstance().getUserId();
        ContactRecord contact = ContactRecord.findByUserId(getActivity(), userId);
        if (contact != null) {
            userIconView.bindUser(userId, this, this);
            nameText.setText(contact.getName() == null ? "" : contact.getName());
            iconView.setIconByType(-1, userId, contact.getAvatar());
            // School edition users of type 13 see the student section instead of department and
            // position.
            if (Versions.SCHOOL == AppConfig.edition
                    && 13 == contact.getType()) {
                // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
                // student views are looked up on the first pass and cached, with studentParentView
                // serving as the marker.
                if (null == studentParentView) {
                    View root = getView();
                    studentParentView = (TextView) root.findViewById(R.id.student_parent_view);
                    View studentRoot = ((ViewStub) root.findViewById(R.id.student_view_stub)).inflate();
                    studentAvatarView = (EditIconView) studentRoot.findViewById(R.id.student_icon_view);
                    studentView = (LinearLayout) studentRoot.findViewById(R.id.student_view);
                    studentNameText = (TextView) studentRoot.findViewById(R.id.student_name);
                    studentIcon = (ContactIcon) studentRoot.findViewById(R.id.student_icon);
                    classNameText = (TextView) studentRoot.findViewById(R.id.class_name);
                    studentRoot.findViewById(R.id.birthday_view).setOnClickListener(this);
                    birthdayText = (TextView) studentRoot.findViewById(R.id.birthday);
                    birthdayPicker = (DatePickerBase) root.findViewById(R.id.date_picker);
                }
                studentParentView.setVisibility(View.VISIBLE);
                departmentView.setVisibility(View.GONE);
                {
                    // Without the department block above it, the property list loses its top
                    // margin.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contactPropertyView.getLayoutParams();
                    lp.topMargin = 0;
                    contactPropertyView.setLayoutParams(lp);
                }
                // Contacts with relation type 12 to the current user; only the first one is shown.
                ArrayList<Contact> contacts = ContactRelation.findContactsByType(getActivity(),
                        UserInfo.getInstance().getUserId(), 12,
                        UserInfo.getInstance().getUserId());
                if (contacts != null && !contacts.isEmpty()) {
                    // 使用第一个关联的联系人
                    currentStudent = contacts.get(0);
                    // 关联的联系人
                    if (currentStudent != null) {
                        studentView.setVisibility(View.VISIBLE);
                        studentAvatarView.bindContact(currentStudent.getContactId(), this, this);
                        studentNameText.setText(currentStudent.getName() == null
                                ? "" : currentStudent.getName());
                        studentIcon.setIconByType(currentStudent.getType(),
                                currentStudent.getContactId(), currentStudent.getAvatar());
                        final String className = Contact.getNameById(getActivity(),
                                currentStudent.getOrgId() == null ? "" : currentStudent.getOrgId(),
                                UserInfo.getInstance().getUserId());
                        classNameText.setText(className == null ? "" : className);
                        // When no value is stored, the birthday from an earlier refresh is kept;
                        // when parsing yields null the text stays as it was and the picker starts
                        // at the current time.
                        final String birthdayData = ContactProperty.getValue(getActivity(),
                                currentStudent.getContactId(), "o_birthday",
                                UserInfo.getInstance().getUserId());
                        if (!StringUtil.isEmpty(birthdayData)) {
                            birthday = TimeFormatUtil.parseGmtTime(birthdayData);
                            if (birthday != null) {
                                birthdayText.setText(TimeFormatUtil.formatDate(birthday));
                            }
                        }
                        birthdayPicker.setListener(this);
                        if (birthday == null) {
                            birthday = new Date();
                        }
                        birthdayPicker.setDate(birthday);
                        // The picker opens by itself only when change_birthday was requested and
                        // no birthday has been submitted from this fragment.
                        if (!changeBirthday || birthdaySubmitted) {
                            birthdayPicker.setVisibility(View.GONE);
                        } else {
                            birthdayPicker.setVisibility(View.VISIBLE);
                        }
                    } else {
                        studentView.setVisibility(View.GONE);
                    }
                } else {
                    studentView.setVisibility(View.GONE);
                }
            } else {
                // Hides the student views only if they were ever inflated, then shows department
                // and position.
                if (studentParentView != null) {
                    studentParentView.setVisibility(View.GONE);
                }
                departmentView.setVisibility(View.VISIBLE);
                if (studentView != null) {
                    studentView.setVisibility(View.GONE);
                }
                positionText.setText(contact.getPosition() == null ? "" : contact.getPosition());

                final String orgId = contact.getOrgId();
                // The department name is looked up only when the record has an org id; otherwise
                // the previous text stays.
                if (!StringUtil.isEmpty(orgId)) {
                    final String orgName = Contact.getNameById(getActivity(), orgId, userId);
                    apartmentText.setText(orgName == null ? "" : orgName);
                }
            }
            // Stored before binding because bindContactProperties reads the type from contactInfo.
            contactInfo = contact;
            bindContactInfo(contactInfo);
            String phone = contact.getPhone();
            // The mobile goes to the login rows, while the phone value feeds the property list as
            // a synthetic row.
            bindContactProperties(phone == null ? "" : phone);
        }
    }

    @Override
    protected void onDelayedResult(Result result) {
        // Progress is dismissed for every result, but only request id 770 produces a toast.
        super.onDelayedResult(result);
        dismissProgress();
        switch (result.getRequest().getId()) {
            case 770: {
                // Error code 1 counts as success; otherwise the message from BaseResp is shown,
                // falling back to a generic failure text when there is no response or no message.
                if (result.getErrorCode() == 1) {
                    showLongToast(R.string.action_successful);
                } else {
                    final BaseResp resp = (BaseResp) result.getData();
                    if (resp == null) {
                        showShortToast(R.string.action_failed);
                    } else {
                        final String msg = resp.getMsg();
                        showShortToast(StringUtil.isEmpty(msg) ? getString(R.string.action_failed) : msg);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCancel() {
        // Closing the picker keeps the birthday unchanged and leaves birthdaySubmitted false, so a
        // later refresh may show it again.
        birthdayPicker.setVisibility(View.GONE);
    }

    @Override
    public void onOk() {
        // Marks the submission first so refreshes that follow the save keep the picker hidden.
        birthdaySubmitted = true;
        birthday = birthdayPicker.getDate();
        birthdayPicker.setVisibility(View.GONE);
        birthdayText.setText(TimeFormatUtil.formatDate(birthday));
        // The label uses formatDate while the value sent to the server uses formatFullTime.
        final String date = TimeFormatUtil.formatFullTime(birthday);
        final ArrayList<MetaData> metaDatas = new ArrayList<MetaData>();
        {
            final MetaData metaData = new MetaData();
            // When the student already has an o_birthday property its id is included; otherwise
            // the metadata carries no id.
            final String metaDataId = ContactProperty.getPropertyId(getActivity(), currentStudent.getContactId()
                    , "o_birthday", UserInfo.getInstance().getUserId());
            if (!StringUtil.isEmpty(metaDataId)) {
                metaData.setId(Long.parseLong(metaDataId));
            }
            metaData.setKey("o_birthday");
            metaData.setValue(date);
            metaDatas.add(metaData);
        }
        // The target user is the student; currentStudent is set here because the picker listener
        // is only registered after it is assigned.
        final ArrayList<OrgUser> users = new ArrayList<OrgUser>();
        {
            final OrgUser user = new OrgUser();
            user.setId(Long.parseLong(currentStudent.getContactId()));
            users.add(user);
        }
        final UserSyncData usd = new UserSyncData();
        usd.setUsers(users);
        usd.setMetaDatas(metaDatas);
        final MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setAppId("505050");
        NetworkUtils2.fillCommonFields(mqttMessage);
        mqttMessage.setType("3002");
        mqttMessage.setContent(usd.toJson());
        mqttMessage.prepare();
        mqttMessage.setFromClientId(AppMsgManager.getClientId());
        // Created once and reused, then released in onDestroyView.
        if (birthdaySender == null) {
            birthdaySender = new MessageSender(getActivity(), new ProgressDialogCallback(getActivity()),
                    new UserInfoSaveCallback(UserInfoFragment.this));
        }
        // A false return means the message was not sent, so progress is cleared and a failure
        // toast is shown.
        if (!birthdaySender.send(mqttMessage)) {
            dismissProgress();
            showShortToast(R.string.action_failed);
        }
    }

    @Override
    public void onConfirm() {
        // Starts the progress dialog while an avatar is saved; onDismiss or onRefReceived later
        // dismisses it.
        showProgressMessage(getString(R.string.user_info_saving_avatar));
    }

    @Override
    public void onIconChanged(EditIconView view, String path) {
        // An empty path counts as a failed pick.
        if (StringUtil.isEmpty(path)) {
            onDismiss();
        } else {
            // Skipped when the fragment is no longer attached, since getActivity is needed below.
            if (this.isAdded()) {
                // The user's own avatar goes to the server as an MQTT message; any other
                // EditIconView is the student avatar, updated through ContactManager.
                if (userIconView == view) {
                    if (avatarSender == null) {
                        avatarSender = new MessageSender(getActivity(), this, this);
                    }
                    MqttMessage msg = new MqttMessage();
                    NetworkUtils2.fillCommonFields(msg);
                    msg.setAppId("505050");
                    msg.setType("3002");
                    StringBuilder sb = new StringBuilder();
                    sb.append("{\"users\":[");
                    // The content is a JSON object with one user entry holding only the avatar
                    // path, for example {"users":[{"avatar":"/a.jpg"}]}.
                    sb.append("{\"avatar\":\"").append(path).append("\"}]}");
                    msg.setContent(sb.toString());
                    if (!avatarSender.send(msg)) {
                        dismissProgress();
                        showShortToast(R.string.user_info_save_avatar_failed);
                    }
                } else {
                    // The student icon is updated on screen before the contact update is sent,
                    // with this fragment wrapped in a WeakResultCallback.
                    studentIcon.setIconByType(currentStudent.getType(), currentStudent.getContactId(), path);
                    final ContactManager cm = new ContactManager(getActivity());
                    cm.updateContact(currentStudent.getContactId(), path, currentStudent.getName(),
                            currentStudent.getOrgId(), currentStudent.getPosition(),
                            new WeakResultCallback(this));
                }
            }
        }
    }

    @Override
    public void showLoading(boolean handleTimeout) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onDismiss() {
        // Reports an avatar save failure only while the fragment is attached.
        if (this.isAdded()) {
            showShortToast(R.string.user_info_save_avatar_failed);
            dismissProgress();
        }
    }

    @Override
    public void onRefReceived(MessageSender sender, String mid) {
        // Progress ends when the sender reports a reference for the message, and the success toast
        // waits for onResult.
        dismissProgress();
    }

    @Override
    public void onResult(MessageSender sender, String mid, String result) {
        showShortToast(R.string.user_info_save_avatar_successful);
    }

    @Override
    public void onTextChanged(String text) {
        // Deletes the previously tracked file when a different non-empty path replaces it, for
        // example going from a.jpg to b.jpg removes a.jpg; the same path twice deletes nothing.
        if (!StringUtil.isEmpty(avatarPath) && !StringUtil.equalsNonNull(avatarPath, text)) {
            FileUtil.deleteFile(avatarPath);
        }
        avatarPath = text;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the hide-mobile box is handled; its state is synced as the o_mobilePublic property
        // of the user.
        if (buttonView == hideMobileCheckBox) {
            final String userId = UserInfo.getInstance().getUserId();
            final String metaDataId = ContactProperty.getPropertyId(getActivity(), userId,
                    "o_mobilePublic", userId);
            final MetaData metaData = new MetaData();
            // A stored id that fails to parse is logged, and the metadata is sent without an id.
            if (!StringUtil.isEmpty(metaDataId)) {
                try {
                    metaData.setId(Long.parseLong(metaDataId));
                } catch (NumberFormatException e) {
                    AppLogger.logError("UserInfoFragment", "onCheckedChanged parse metaDataId error", e);
                }
            }
            metaData.setKey("o_mobilePublic");
            // Stored as the text true or false, which bindContactInfo reads back
            // case-insensitively.
            metaData.setValue(String.valueOf(isChecked));
            final OrgUser ou = new OrgUser();
            // A non-numeric user id leaves both the OrgUser id and the metadata user id unset.
            try {
                ou.setId(Long.parseLong(userId));
                metaData.setUserId(ou.getId());
            } catch (NumberFormatException e) {
                // Ignore;
            }
            final ArrayList<MetaData> metaDatas = new ArrayList<MetaData>();
            metaDatas.add(metaData);
            final ArrayList<OrgUser> users = new ArrayList<OrgUser>();
            users.add(ou);
            UserSyncData usd = new UserSyncData();
            usd.setMetaDatas(metaDatas);
            usd.setUsers(users);
            ContactManager manager = new ContactManager(getActivity());
            // No callback is passed, so this screen shows no feedback on the outcome.
            manager.syncUserData(usd, userId, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.icon: {
                // With no record yet, the display opens with a null path and type 0.
                String path = contactInfo == null ? null : contactInfo.getAvatar();
                int type = contactInfo == null ? 0 : contactInfo.getType();
                ContactIconDisplay.startWithAnimation(getActivity(),
                        ContactIconDisplay.createIntent(getActivity(), path, type), R.anim.avatar_animation_in_from_userinfo,
                        R.anim.avatar_animation_out_from_userinfo);
            }
            break;
            case R.id.name_view: {
                String postId = UserInfo.getInstance().getUserId();
                // Editor mode 5 is used for both the user's name and the student's name; only the
                // id passed differs.
                Intent nameIntent = UserInfoEditor.createEditIntent(getActivity(), 5,
                        getString(R.string.user_info_title_editor_name), nameText.getText().toString(),
                        postId);
                startActivity(nameIntent);
            }
            break;
            case R.id.student_name_view:
                if (null != currentStudent) {
                    final Intent nameIntent = UserInfoEditor.createEditIntent(getActivity(), 5,
                            getString(R.string.user_info_title_editor_name), studentNameText.getText().toString(),
                            currentStudent.getContactId());
                    startActivity(nameIntent);
                }
                break;
            case R.id.birthday_view:
                // Opening from the row works whatever change_birthday says.
                birthdayPicker.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // change_birthday must be read before refreshUserInfo, which uses it to decide whether the
        // picker starts open.
        final Bundle args = getArguments();
        changeBirthday = args.getBoolean("change_birthday", false);

        // The views found in onViewCreated are ready here, since that callback runs before
        // onActivityCreated.
        refreshUserInfo();

        // The account is looked up by the token value.
        LoginAccount account = LoginAccount.queryByAccountName(getActivity(), UserInfo.getInstance().getToken());
        if (account != null) {
            companyAccountText.setText(account.getCompanyAccount() == null ? "" : account.getCompanyAccount());
        }

        // Registered after the first refresh with descendants included, so any change under
        // UserUris.uri refreshes the screen; it is unregistered in onDestroyView.
        profileObserver = new UserInfoObserver(this, new Handler());
        getActivity().getContentResolver().registerContentObserver(UserUris.uri, true,
                profileObserver);
        // 请求最新的用户信息.
        final String userId = UserInfo.getInstance().getUserId();
        // Optionally asks the server for the latest profile with a type 3005 message carrying only
        // the user id; a failed send is logged and otherwise ignored.
        if (args != null && args.getBoolean("send_mqtt_msg", false) && userId != null) {
            UserSyncData usd = new UserSyncData();
            final ArrayList<OrgUser> users = new ArrayList<OrgUser>();
            usd.setUsers(users);
            OrgUser ou = new OrgUser();
            ou.setId(Long.parseLong(userId));
            users.add(ou);
            final String usdStr = usd.toJson();
            final MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setAppId("505050");
            NetworkUtils2.fillCommonFields(mqttMessage);
            mqttMessage.setType("3005");

            mqttMessage.prepare();
            mqttMessage.setFromClientId(AppMsgManager.getClientId());

            // 设置消息的内容.
            mqttMessage.setContent(usdStr);
            try {
                ServiceCalls.sendMessage(mqttMessage.toJson());
            } catch (Exception e) {
                AppLogger.logError("UserInfoFragment", "loadLatestUserInfo error", e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go straight to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Request codes 4097 to 4099 are routed to the user's avatar view and 4007 to 4009 to
            // the student's avatar view.
            switch (requestCode) {
                case 4097:
                case 4098:
                case 4099:
                    userIconView.onActivityResult(requestCode, resultCode, data);
                    break;

                case 4007:
                case 4008:
                case 4009:
                    studentAvatarView.onActivityResult(requestCode, resultCode, data);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.user_info_title);
        // The back button's clicks come to this fragment and are handled as title_left_btn in
        // onClick.
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        userIconView = (EditIconView) view.findViewById(R.id.user_icon);
        nameText = (TextView) view.findViewById(R.id.name);
        apartmentText = (TextView) view.findViewById(R.id.apartment);
        positionText = (TextView) view.findViewById(R.id.position);
        companyAccountText = (TextView) view.findViewById(R.id.company_account);
        nameView = (LinearLayout) view.findViewById(R.id.name_view);
        departmentView = (LinearLayout) view.findViewById(R.id.department_view);
        contactPropertyView = (ContactPropertyView) view.findViewById(R.id.contact_property);
        loginAccountsLayout = (LinearLayout) view.findViewById(R.id.login_accounts);
        iconView = (ContactIcon) view.findViewById(R.id.icon);
        // Only the icon and name rows get click listeners here; the birthday row gets its listener
        // when the student views are inflated.
        iconView.setOnClickListener(UserInfoFragment.this);
        nameView.setOnClickListener(UserInfoFragment.this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Senders are released and nulled so a recreated view builds new ones.
        if (avatarSender != null) {
            avatarSender.release();
            avatarSender = null;
        }
        if (birthdaySender != null) {
            birthdaySender.release();
            birthdaySender = null;
        }
        // Unregisters the observer registered in onActivityCreated so it stops refreshing a view
        // that no longer exists.
        if (profileObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(profileObserver);
            profileObserver = null;
        }
        if (userIconView != null) {
            userIconView.release();
        }
        // Deletes the last temporary avatar file still tracked by onTextChanged.
        if (!StringUtil.isEmpty(avatarPath)) {
            FileUtil.deleteFile(avatarPath);
        }
    }
}
