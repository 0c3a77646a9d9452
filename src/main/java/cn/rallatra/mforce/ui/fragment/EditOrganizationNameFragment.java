/*
 * Edits an organization's name, either returning the new name to the caller or saving it to the
 * server. It checks the input in this order: not empty, changed from the passed-in value, and not
 * already used under the same parent. In result mode the name is handed back in an Intent extra
 * "organization_name" without any network call. Otherwise ContactManager sends the change, and
 * request 770 in onDelayedResult reports the outcome and closes the screen on success.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class EditOrganizationNameFragment extends BaseFragment implements
        ResultCallback {

    /**
     * Both fields are read from the arguments in onActivityCreated, so submit depends on that
     * having run first.
     */
    protected String organizationId;
    protected boolean getResult;
    
    /**
     * The parentId parameter is stored under the "text" key, and submit compares that stored value
     * with the typed name to spot an unchanged entry.
     */
    public static EditOrganizationNameFragment newInstance(String organizationId, String parentId, boolean getResult) {
        Bundle args = new Bundle();
        args.putString("organization_id", organizationId);
        args.putString("text", parentId);
        args.putBoolean("get_result", getResult);
        EditOrganizationNameFragment fragment = new EditOrganizationNameFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    protected void submit() {
        String text = getTrimmedInput();
        if (text.length() <= 0) {
            showShortToast(R.string.edit_organization_name_err_empty_name);
            return;
        }
        
        String pid = getArguments().getString("text");
        // If the typed name equals the stored "text" value, the screen just goes back and nothing
        // is sent.
        if (StringUtil.equalsNonNull(pid, text)) {
            getActivity().onBackPressed();
            return;
        }
        
        String id = "";
        // In result mode, or when there is no organization id, that id is used directly. Otherwise
        // the first active contact id of relation type 2 for this organization and user is used,
        // or an empty string when none is found.
        if (getResult || StringUtil.isEmpty(organizationId)) {
            id = organizationId;
        } else {
            ArrayList<String> list = ContactRelation.findActiveContactIds(
                    getActivity(), new String[] { organizationId },
                    UserInfo.getInstance().getUserId(), new int[] { 2 }, false);
            if (list == null || list.isEmpty()) {
                id = "";
            } else {
                id = list.get(0);
            }
        }
        
        // Outside result mode, an empty resolved id means submit ends here without a toast or
        // request.
        if (!StringUtil.isEmpty(id) || getResult) {
            // A name that another organization under the same resolved id already uses is rejected
            // before anything is returned or sent.
            if (ContactRelation.hasParentOfName(getActivity(), id, text,
                    UserInfo.getInstance().getUserId())) {
                showShortToast(R.string.edit_organization_name_same_name_existed);
                return;
            }
            
            if (getResult) {
                Intent data = new Intent();
                data.putExtra("organization_name", text);
                finishWithResult(data);
            } else {
                ContactManager rm = new ContactManager(getActivity());
                // The progress dialog appears only when sendContactSingle reports that the request
                // was started.
                if (rm.sendContactSingle(organizationId, text,
                        new WeakResultCallback(this))) {
                    showProgressMessage(getString(R.string.submitting_data));
                }
            }
        }
    }
    
    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (!isAdded())
            return;
        
        switch (result.getRequest().getId()) {
        // Only request 770 is handled. The progress dialog is dismissed on both outcomes, and an
        // error code of 1 counts as a successful save.
        case 770:
            dismissProgress();
            if (result.getErrorCode() == 1) {
                showLongToast(R.string.edit_organization_name_save_successful);
                AppMsgManager.getInstance(getActivity().getApplicationContext());
                UserInfo.getInstance().getUserId();
                AppMsgManager.isSupported();
                finishWithResult(null);
            } else {
                showLongToast(R.string.edit_organization_name_err_save_failed);
            }
            break;

        default:
            break;
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Bundle args = getArguments();
        // getArguments() is used without a null check, so this fragment must be created through
        // newInstance.
        organizationId = args.getString("organization_id");
        getResult = args.getBoolean("get_result", false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        UiUtils.setTextViewRes(view, R.string.edit_organization_name_title);
        getEditor().setHint(
                getString(R.string.hint_input_what,
                        getString(R.string.edit_organization_name_title)));
    }
}
