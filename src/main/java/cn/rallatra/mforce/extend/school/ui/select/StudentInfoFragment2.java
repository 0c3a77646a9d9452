/*
 * Lets the user view and edit a student contact's name, class, position and avatar, and delete the
 * contact. onActivityCreated loads the contact for the current user from the local store and
 * resolves its org id into a class name. Edits come back from child editors and pickers through
 * onActivityResult, which sets modified. The right title button compares the trimmed fields with
 * the loaded originals and sends a ContactManager request only when something changed, while the
 * delete button goes through DeleteConfirmListener into deleteContact. Both requests report to
 * onDelayedResult, which shows a toast and finishes with a del_success flag.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.EditIconCallback;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 查看/修改学生聊天对象信息
 */
public final class StudentInfoFragment2 extends ProgressDialogFragment implements
        DialogInterface.OnClickListener, View.OnClickListener, EditIconCallback, BooleanChecker {

    /**
     * The contact id is the only argument, and it is read back in onActivityCreated rather than in
     * onViewCreated.
     */
    public static StudentInfoFragment2 newInstance(String contactId) {
        StudentInfoFragment2 f = new StudentInfoFragment2();
        Bundle b = new Bundle();
        b.putString("contact_id", contactId);
        f.setArguments(b);

        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_info, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
        UiUtils.setTextViewRes(view, R.string.person_info_title);

        userIcon = (EditIconView) view.findViewById(R.id.user_icon);

        // The name, class and position rows and the delete button all send their clicks to
        // onClick(View).
        View classView = view.findViewById(R.id.name_view);
        classView.setOnClickListener(this);

        classView = view.findViewById(R.id.class_name_view);
        classView.setOnClickListener(this);

        classView = view.findViewById(R.id.position_view);
        classView.setOnClickListener(this);

        classView = view.findViewById(R.id.btn_delete);
        classView.setOnClickListener(this);

        icon = (ContactIcon) view.findViewById(R.id.icon);
        nameText = (TextView) view.findViewById(R.id.name);
        className = (TextView) view.findViewById(R.id.class_name);
        position = (TextView) view.findViewById(R.id.position);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The contact is looked up for the current user, so the same contact id can give null for
        // a different signed-in user.
        contactId = getArguments().getString("contact_id");
        contactInfo = Contact.getContactDetail(getActivity(), contactId,
                UserInfo.getInstance().getUserId());
        final Contact contact = contactInfo;
        if (contact != null) {
            userIcon.init(UserInfo.getInstance().getUserId(), this, this);
            icon.setIconByType(contact.getType(), contact.getContactId(), contact.getAvatar());

            originalName = contact.getName();
            nameText.setText(originalName == null ? "" : originalName);

            originalPosition = contact.getPosition();
            position.setText(originalPosition == null ? "" : originalPosition);

            // classId and the original class name are set only when the org id resolves to a
            // stored contact; otherwise classId stays null and the class view keeps its layout
            // text.
            String tmp = contact.getOrgId();
            if (!StringUtil.isEmpty(tmp)) {
                Contact c = Contact.getContactById(getActivity(), tmp, UserInfo.getInstance().getUserId());
                if (c != null) {
                    classId = c.getContactId();
                    originalClassName = c.getName();
                    className.setText(originalClassName == null ? "" : originalClassName);
                }
            }
        }

        // Without contact details the screen closes. Otherwise, users that UserManager does not
        // report as company users get a class row that cannot be tapped, no arrow and no delete
        // button.
        if (contactInfo == null) {
            closeSelf();
        } else if (!UserManager.isCompanyUser(getActivity(), UserInfo.getInstance().getUserId())) {
            final View view = this.getView();
            View classView = view.findViewById(R.id.class_name_view);
            classView.setClickable(false);
            classView.findViewById(R.id.arrow).setVisibility(View.GONE);
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }

        if (userIcon != null) {
            userIcon.release();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK marks the screen modified, even for request codes handled by the default
        // branch or by the avatar control.
        if (resultCode == Activity.RESULT_OK) {
            modified = true;

            switch (requestCode) {
                case REQ_UPDATE_PROFILE:
                    String text = data.getStringExtra("text");
                    nameText.setText(text);
                    break;

                // 接收选择的班级
                case REQ_SELECT_CLASS:
                    String name = data.getStringExtra("selected_text");
                    String selectedClassId = data.getStringExtra("selected_id");
                    className.setText(name);
                    // For example, with classId "A", picking id "B" empties the position text and
                    // sets classId to "B", while picking "A" again keeps the position.
                    if (!StringUtil.equalsNonNull(selectedClassId, classId)) {
                        position.setText("");
                    }
                    classId = selectedClassId;
                    break;
                case REQ_SELECT_CLASS_POSITION:
                    String name2 = data.getStringExtra("selected_text");
                    position.setText(name2);
                    break;
                // 头像选择结果交给头像控件处理
                case 4097:
                case 4098:
                case 4099:
                    userIcon.handleActivityResult(requestCode, resultCode, data);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // A result that is not RESULT_OK leaves modified and every field unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final boolean isSelectable() {
        // With unsaved edits this shows the save confirm dialog and returns true; otherwise it
        // returns false and shows nothing.
        boolean result = false;
        if (modified) {
            saveDialog = UiUtils.createConfirmDialog(getActivity(), this);
            saveDialog.show();

            result = true;
        }
        return result;
    }

    @Override
    public final void onConfirm() {
        // The progress message shown here is removed again by dismissProgress in onIconChanged or
        // onDismiss.
        showProgressMessage(getString(R.string.user_info_saving_avatar));
    }

    @Override
    public final void onDismiss() {
        // The isAdded check skips the toast and the dismissal when the callback arrives after the
        // fragment has left its activity.
        if (isAdded()) {
            showShortToast(R.string.user_info_save_avatar_failed);
            dismissProgress();
        }
    }

    @Override
    public final void onIconChanged(EditIconView who, String newPath) {
        // An empty path is treated as a failed avatar change and reported through onDismiss.
        if (StringUtil.isEmpty(newPath)) {
            onDismiss();
        } else if (isAdded()) {
            // The new path is kept for the save request and shown at once, but it does not set
            // modified.
            newAvatar = newPath;
            icon.setIconByType(contactInfo.getType(), contactId, newAvatar);

            dismissProgress();
        }
    }

    @Override
    public final void onTextChanged(String text) {
    }

    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);

        // Results that arrive after the fragment is detached are ignored, and so is its progress
        // message.
        if (isAdded()) {
            dismissProgress();
            switch (result.getRequest().getId()) {
                case 770: {
                    // Error code 1 means success. This branch finishes with del_success false,
                    // while request 779 below finishes with true.
                    if (result.getErrorCode() == 1) {
                        showShortToast(R.string.action_successful);
                        finishWithResult(false);
                    } else {
                        // On failure the server's message is shown when it is present, and the
                        // generic failure text otherwise.
                        BaseResp resp = (BaseResp) result.getData();
                        if (resp == null) {
                            showShortToast(R.string.action_failed);
                        } else {
                            String msg = resp.getMsg();
                            showShortToast(StringUtil.isEmpty(msg) ? getString(R.string.action_failed) : msg);
                        }
                    }
                    break;
                }
                case 779: {
                    if (result.getErrorCode() == 1) {
                        showShortToast(R.string.action_successful);
                        finishWithResult(true);
                    } else {
                        BaseResp resp = (BaseResp) result.getData();
                        if (resp == null) {
                            showShortToast(R.string.action_failed);
                        } else {
                            String msg = resp.getMsg();
                            showShortToast(StringUtil.isEmpty(msg) ? getString(R.string.action_failed): msg);
                        }
                    }
                    break;
                }

            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Clearing modified before going back means a later isSelectable call returns false
        // instead of showing this dialog again.
        modified = false;

        Activity activity = getActivity();
        activity.onBackPressed();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_btn:
                UiUtil.hideSoftInput(getActivity(), getView());
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn: {
                String contactName = nameText.getText().toString().trim();
                String name = className.getText().toString().trim();
                String positionText = position.getText().toString().trim();

                // Nothing is sent when the trimmed name, class name and position equal the loaded
                // values and no new avatar was chosen. For example, a name edited to "Li " still
                // matches an original "Li".
                if (StringUtil.equalsNonNull(contactName, originalName)
                        && StringUtil.equalsNonNull(name, originalClassName)
                        && StringUtil.equalsNonNull(positionText, originalPosition)
                        && StringUtil.isEmpty(newAvatar)) {
                    popWithResult(null);
                } else {
                    // The class is compared by its name but sent by classId, and progress appears
                    // only when sendContactDetail returns true.
                    ContactManager cm = new ContactManager(getActivity());
                    if (cm.sendContactDetail(contactId, newAvatar, contactName, classId, positionText,
                        new WeakResultCallback(this))) {
                        showProgressMessage(getString(R.string.submitting_data));
                    }
                }
                break;
            }
            case R.id.btn_delete: {
                String contactId = this.contactId;
                String userId = UserInfo.getInstance().getUserId();
                // The record id passed to the delete request is the contact's org id from the
                // local store.
                String recordId = Contact.getOrgIdById(getActivity(), contactId, userId);
                // The dialog is built once and reused, but its message and buttons are reset on
                // every click, so the positive listener carries the current ids.
                if (deleteDialog == null) {
                    deleteDialog = UiUtils.createDialog(getActivity());
                    deleteDialog.setCanceledOnTouchOutside(false);
                }

                deleteDialog.setMessage(getString(R.string.person_info_editor_confirm_delete));
                // The cancel button has no listener and only closes the dialog.
                deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        (DialogInterface.OnClickListener) null);
                deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DeleteConfirmListener(this, contactId, recordId));
                deleteDialog.show();
                break;
            }
            case R.id.name_view:
                // The editor starts from the name currently on screen, and its result arrives as
                // the "text" extra under REQ_UPDATE_PROFILE.
                startActivityForResult(SingleTextEditor.newToastIntent(getActivity(), getString(R.string.add_student_name),
                        nameText.getText().toString(), getString(R.string.hint_input_what, getString(R.string.add_student_name))),
                        REQ_UPDATE_PROFILE);
                break;

            case R.id.class_name_view:
                // The current classId is passed here even when it is null, while the position
                // picker below gets an empty string in its place.
                startActivityForResult(SelectEntityList.createClassIntent(getActivity(), classId, true),
                        REQ_SELECT_CLASS);
                break;
            case R.id.position_view:
               startActivityForResult(SelectEntityList.createClassPositionIntent(getActivity(), classId == null ? "" : classId, position.getText().toString()),
                     REQ_SELECT_CLASS_POSITION);
               break;
        }
    }

    // 提交删除请求, 成功发出后显示进度
    void deleteContact(String contactId, String userId, String recordId, String action, String clientType) {
        // The WeakResultCallback wraps this fragment as the receiver of the request's result.
        if (new ContactManager(getActivity()).verifyContact(userId, contactId, recordId, action,
                clientType, new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.submitting_data));
        }
    }

    /**
     * Puts the delete flag into a del_success extra and hands the intent to the inherited
     * finishWithResult(Intent).
     */
    private void finishWithResult(boolean delete) {
        Intent ret = new Intent();
        ret.putExtra("del_success", delete);
        finishWithResult(ret);
    }

    private EditIconView userIcon;        // 修改图像
    private ContactIcon icon;
    private TextView nameText;

    private TextView className;
    private TextView position;

    private AlertDialog saveDialog;
    private AlertDialog deleteDialog;

    private boolean modified;// 是否修改过

    // 修改后的头像
    private String newAvatar;
    /**
     * contactId comes from the arguments. classId starts as the loaded class id, changes with each
     * class pick and may stay null.
     */
    private String contactId;
    private String classId;
    private Contact contactInfo;

    /**
     * The originals are the values loaded in onActivityCreated, and the confirm button compares
     * the edited fields against them.
     */
    private String originalClassName;
    private String originalName;
    private String originalPosition;

    /**
     * Request codes for the name editor, the position picker and the class picker, matched in
     * onActivityResult.
     */
    private static final int REQ_UPDATE_PROFILE = 2;
    private static final int REQ_SELECT_CLASS_POSITION = 3;
    private static final int REQ_SELECT_CLASS = 4;
}
