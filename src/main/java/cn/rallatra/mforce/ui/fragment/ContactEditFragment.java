/*
 * A contact-field editor screen that takes an integer type and posts the edited value as an MQTT
 * message. newInstance packs the arguments, and onActivityCreated reads them back. It maps the
 * type to a metadata key, looks up that item's stored id (remoteId) in the local ContactProperty
 * table, and sets the edit box's limits, hint and input type. The confirm button does one of three
 * things: adds a new metadata item when not in edit mode, updates an OrgUser field for types 5, 6
 * and 7, or updates the stored item by remoteId. Every request passes through sendRequest and its
 * lazily created MessageSender, and onResult closes the screen.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 添加新项内容界面
 */
public final class ContactEditFragment extends ProgressDialogFragment implements OnClickListener,
        ResultListener2 {
    private CountEditTextView editView;
    private Button deleteButton;
    /**
     * Metadata key for the current type; it stays null for types 5, 6 and 7, so the remoteId
     * lookup is skipped for them.
     */
    private String fieldName;
    /**
     * False means a new item is being added, which also hides the delete button.
     */
    private boolean editMode;
    /**
     * These fields are package-private because DeleteConfirmListener5 reads type, contactId,
     * content and remoteId directly.
     */
    int type;
    /**
     * Id of the stored property whose value equals the initial content; null when no match exists,
     * and then edit and delete send nothing for metadata types.
     */
    String remoteId;
    String content;
    String contactId;
    /**
     * Built on the first delete click and reused afterwards; onDestroyView dismisses it and clears
     * it.
     */
    private AlertDialog deleteDialog;
    /**
     * Created by the first sendRequest call; onDestroyView destroys it and clears it, so a later
     * send creates a new one.
     */
    private MessageSender requestSender;

    /**
     * The key comes from type by the same mapping as fieldName and is left unset for other types.
     * The id string must parse as a long or Long.parseLong throws NumberFormatException. Example:
     * type 2, status "3", value "123", id "42" gives key o_mobile, value 123, id 42.
     */
    MetaData buildContactItem(String status, String value, String id){
        MetaData metaData = new MetaData();
        if(type == 1){
            metaData.setKey("o_email");
        }else if(type == 2){
            metaData.setKey("o_mobile");
        }else if(type == 3){
            metaData.setKey("o_phone");
        }else if(type == 4){
            metaData.setKey("o_remark");
        }else if(type == 8){
            metaData.setKey("o_vpm");
        }
        metaData.setValue(value);
        metaData.setStatus(status);
        metaData.setId(Long.parseLong(id));
        return metaData;
    }

    /**
     * Pairs a single metadata item with a single OrgUser whose id is contactId parsed as a long,
     * so contactId must be numeric.
     */
    UserSyncData buildBatchRequest(MetaData metaData){
        ArrayList<MetaData> metaDatas = new ArrayList<>();
        metaDatas.add(metaData);
        ArrayList<OrgUser> user = new ArrayList<>();
        OrgUser orgUser = new OrgUser();
        orgUser.setId(Long.parseLong(contactId));
        user.add(orgUser);
        UserSyncData data = new UserSyncData();
        data.setUsers(user);
        data.setMetaDatas(metaDatas);
        return data;
    }

    /**
     * Sets the fixed app id, lets NetworkUtils2.prepareMessage fill the message, then sets type
     * and JSON data, calls prepare(), and assigns a random id last.
     */
    static MqttMessage buildPostRequest(UserSyncData data){
        MqttMessage request = new MqttMessage();
        request.setAppId("505050");
        NetworkUtils2.prepareMessage(request);
        request.setType("3002");
        request.setData(data.toJson());
        request.prepare();
        request.setId(AppMsgManager.randomId());
        return request;
    }

    /**
     * The argument keys here are the ones onActivityCreated reads; an empty or null o_id later
     * falls back to the current user's id.
     */
    public static ContactEditFragment newInstance(int type, String title, String content,
            boolean edit, String o_id) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        args.putString("content", content);
        args.putBoolean("edit", edit);
        args.putString("contact_id", o_id);
        ContactEditFragment f = new ContactEditFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_info_add_new_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both title buttons route their clicks to onClick, as title_left_btn and title_right_btn.
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
        deleteButton = (Button) view.findViewById(R.id.user_info_delete);
        deleteButton.setOnClickListener(this);
        editView = (CountEditTextView) view.findViewById(R.id.edit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        final Bundle bundle = getArguments();
        type = bundle.getInt("type");
        if (type == 1) {
            fieldName = "o_email";
        } else if (type == 2) {
            fieldName = "o_mobile";
        } else if (type == 3) {
            fieldName = "o_phone";
        } else if (type == 4) {
            fieldName = "o_remark";
        } else if (type == 8) {
            fieldName = "o_vpm";
        }
        final String title = bundle.getString("title");
        UiUtils.setTitleTextOf(view, title != null ? title : "");
        content = bundle.getString("content");
        editMode = bundle.getBoolean("edit", false);
        contactId = bundle.getString("contact_id");
        // With no contact id given, the screen edits the logged-in user's own entry.
        if(StringUtil.isEmpty(contactId)){
            contactId = UserInfo.getInstance().getUserId();
        }
        if(!StringUtil.isEmpty(fieldName)){
            String owner = UserInfo.getInstance().getUserId();
            // The match uses the current content as the value, so remoteId is found only when the
            // initial text equals a stored value for this owner, contact and key.
            ContactProperty cp = ContactProperty.findByKeyValue(getActivity(), owner, contactId, fieldName, content);
            if (cp != null) {
                remoteId = cp.getPropertyId();
            }
        }
        // The hint and the maximum length are separate values. Types 1 and 6 pass 32 to the hint
        // string but 64 as the limit, and type 4 passes 200 and 400.
        if (type == 1 || type == 6) {
            editView.setHintAndMaxLength(getString(R.string.txt_limit_toast_one, 32), 32 * 2);
        }else if(type == 4){
            editView.setHintAndMaxLength(getString(R.string.txt_limit, 200), 400);
            editView.setLines(3);
            editView.hideClearButton();
        }else if(type == 2 || type == 8){
            // Types 2 and 8 get an 11-character limit through the no-filter setter.
            editView.setMaxLengthNoFilter(11);
            NetworkUtils2.showKeyboard(editView.getEditText());
        }else if(type == 7 || type == 3){
            editView.setMaxLength(64);
        }else{
            editView.setMaxLength(32);
        }

        EditText editText = editView.getEditText();
        // Hint and input type are chosen by a second chain on type; type 5 also hides the delete
        // button here.
        if (type == 1 || type == 6) {
            editText.setHint(R.string.user_info_add_new_email_hint);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (type == 2) {
            editText.setHint(R.string.user_info_add_new_mobile_hint);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            NetworkUtils2.showKeyboard(editText);
        } else if (type == 7 || type == 3) {
            editText.setHint(R.string.user_info_add_new_phone_hint);
            NetworkUtils2.showKeyboardDelayed(editText);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (type == 4) {
            editText.setHint(R.string.user_info_add_new_remark_hint);
        } else if (type == 5) {
            deleteButton.setVisibility(View.GONE);
            editText.setHint(R.string.user_info_add_new_name_hint);
        } else if (type == 8) {
            editText.setHint(R.string.user_info_add_new_vpm_hint);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            NetworkUtils2.showKeyboard(editText);
        }

        // In add mode, delete is hidden whatever the type.
        if (!editMode) {
            deleteButton.setVisibility(View.GONE);
        }

        editText.setText(content != null ? content : "");
        // In a single panel, the cursor goes to the end of the text; in a dual panel, focus is
        // requested with a delay instead.
        if (!isInDualPanel()) {
            editText.setSelection(editText.getText().length());
        } else {
            UiUtils.focusEditTextDelayed(this, editText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            UiUtil.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
            break;

        case R.id.title_right_btn:
            // The value is trimmed, so input of only spaces counts as empty: it shows a toast and
            // sends nothing.
            String updateValue = editView.getEditText().getText().toString().trim();
            if (updateValue.length() <= 0) {
                showShortToast(R.string.user_info_add_new_unwork);
                return;
            }
            if (!editMode) {
                // A new item gets only a key and a value, with no id or status, and is sent for
                // contactId.
                MetaData metaData = new MetaData();
                if(type == 1){
                    metaData.setKey("o_email");
                }else if(type == 2){
                    metaData.setKey("o_mobile");
                }else if(type == 3){
                    metaData.setKey("o_phone");
                }else if(type == 4){
                    metaData.setKey("o_remark");
                }else if(type == 8){
                    metaData.setKey("o_vpm");
                }
                metaData.setValue(updateValue);
                sendRequest(buildPostRequest(buildBatchRequest(metaData)));
            } else {
                // Types 5, 6 and 7 update name, email or phone on the OrgUser itself rather than a
                // metadata item. The inner break stops the remoteId path below.
                if (type == 6 || type == 5 || type == 7) {
                    OrgUser orgUser = new OrgUser();
                    UserInfo uInfo = UserInfo.getInstance();
                    String userId = uInfo.getUserId();
                    orgUser.setUserRole(String.valueOf(UserManager.getUserRole()));
                    // contactId must be numeric here too, or parseLong throws.
                    orgUser.setId(Long.parseLong(contactId));
                    if (type == 6) {
                        orgUser.setEmail(updateValue);
                    } else if (type == 5) {
                        orgUser.setName(updateValue);
                    } else if (type == 7) {
                        orgUser.setPhone(updateValue);
                    }
                    sendRequest(buildPostRequest(wrapDetailInRequest(orgUser)));
                    break;
                }
                // For other types, an edit needs the remoteId found earlier; without it the click
                // sends nothing and the screen stays open.
                if(!StringUtil.isEmpty(remoteId)){
                    // Edits send the stored item's id with status "3" and the new value.
                    sendRequest(buildPostRequest(buildBatchRequest(buildContactItem("3", updateValue, remoteId))));
                }
            }
            break;

        case R.id.user_info_delete:
            // The negative button has no listener, so it only dismisses; the positive button hands
            // off to DeleteConfirmListener5.
            if (deleteDialog == null) {
                final AlertDialog b = UiUtils.createDialog(getActivity());
                b.setTitle(R.string.tip);
                b.setMessage(getString(R.string.user_info_editor_comfirm_delete));
                b.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        (DialogInterface.OnClickListener) null);
                b.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm),
                        new DeleteConfirmListener5(this));
                deleteDialog = b;
            }
            // Checking isShowing keeps repeated clicks from calling show again while the dialog is
            // open.
            if (!deleteDialog.isShowing()) {
                deleteDialog.show();
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestSender != null) {
            requestSender.destroy();
            requestSender = null;
        }
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
    }

    /**
     * The sender is built on first use with a progress-dialog callback and this fragment as its
     * ResultListener2, so results come back to onResult.
     */
    protected final void sendRequest(MqttMessage request) {
        if (requestSender == null) {
            requestSender = new MessageSender(getActivity(), new ProgressDialogCallback(
                    getActivity()), this);
        }
        requestSender.sendAndNotify(request, true);
    }

    @Override
    public void onResult(MessageSender caller, String key, String result) {
        if (type == 5) {
            AppMsgManager.getInstance(getActivity().getApplicationContext());
            UserInfo.getInstance().getUserId();
            AppMsgManager.isSupported();
        }
        UiUtil.hideSoftInput(getActivity(), getView());
        finishWithResult(null);
    }

    /**
     * Wraps one OrgUser without any metadata list, which is the shape used for direct name, email
     * and phone updates.
     */
    static UserSyncData wrapDetailInRequest(OrgUser detail) {
        ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
        orgUsers.add(detail);
        UserSyncData data = new UserSyncData();
        data.setUsers(orgUsers);
        return data;
    }

}
