/*
 * Edits the name of one business item, or creates a new item, and can also delete an existing
 * item. The mode comes from the arguments: "edit" plus a serialized "row" means editing, and
 * otherwise "app_id" and "company_id" seed a new item. Saving and deleting both send a one-element
 * list through BusinessManager.uploadExperienceList, differing only in the status they set. When
 * the reply for request 3329 comes back, onDelayedResult merges the returned item into the locally
 * cached reply options, shows a toast and closes on success.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.BusinessManager;
import cn.rallatra.mforce.logic.ReplyListUpload;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.BusinessItem;
import cn.rallatra.mforce.logic.transport.data.BusinessItemsResp;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class EditItemNameFragment extends EditDeletableFragment 
    implements View.OnClickListener {
    
    public static EditItemNameFragment newInstance(Bundle args) {
        EditItemNameFragment fragment = new EditItemNameFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (!isAdded())
            return;
        dismissProgress();
        
        boolean successful = false;
        String msg = null;
        
        switch (result.getRequest().getId()) {
        case 3329:
            FragmentActivity activity = getActivity();
            // The code treats status 2 with response code 1 as success. Only the first returned
            // row is merged, under the same content key the request was sent with, so the local
            // cache mirrors the server change.
            if (result.getStatus() == 2) {
                BusinessItemsResp ret = (BusinessItemsResp) result.getData();
                if (ret != null && ret.getCode() == 1) {
                    List<BusinessItem> items = ret.getRows();
                    if (items != null && !items.isEmpty()) {
                        BusinessItem entity = items.get(0);
                        if (entity != null) {
                            ReplyListUpload req = (ReplyListUpload) result.getRequest().getData();
                            List<BusinessItem> allItems = BusinessManager.loadReplyOptions(activity, req.getContent());
                            BusinessManager.saveReplyOptions(activity, merge(allItems, entity), req.getContent());
                        }
                    }
                }
            }
            
            // The same status and code checks are repeated to pick the toast. A server message
            // wins over the generic success or failure string, even when the call succeeded.
            if (result.getStatus() == 2) {
                BusinessItemsResp ret = (BusinessItemsResp) result.getData();
                if (ret != null) {
                    msg = ret.getMsg();
                    if (ret.getCode() == 1) {
                        successful = true;
                    }
                }
            }
            if (!StringUtil.isEmpty(msg)) {
                showShortToast(msg);
            } else {
                showLongToast(successful ? R.string.action_successful : R.string.action_failed);
            }
            
            // The soft keyboard is hidden before the fragment closes, while its edit text is still
            // attached.
            if (successful) {
                UiUtil.hideSoftInput(getActivity(), getEditView().getEditText());
                finishWithResult(null);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    protected final void onRightButtonClick() {
        // Input is trimmed, so a name of only spaces is rejected with the tip toast.
        String text = getEditView().getEditText().getText().toString().trim();
        if (StringUtil.isEmpty(text)) {
            showShortToast(getTip());
            return;
        }
        
        BusinessItem entity;
        // In edit mode the parsed row is reused, so its id and other fields go back unchanged
        // apart from status and name.
        if (this.entity != null) {
            entity = this.entity;
        } else {
            entity = new BusinessItem();
            entity.setAppId(appId);
            entity.setCompanyId(companyId);
            String userId = UserInfo.getInstance().getUserId();
            if (!StringUtil.isEmpty(userId)) {
                // An empty or non-numeric user id just leaves the creator unset instead of failing
                // the save.
                try {
                    entity.setCreator(Long.parseLong(userId));
                } catch (NumberFormatException e) {
                }
            }
        }
        // Status "1" is sent for every save. merge treats any status other than "0" or "d" as a
        // live item to keep.
        entity.setStatus("1");
        entity.setName(text);
        
        ArrayList<BusinessItem> items = new ArrayList<BusinessItem>();
        items.add(entity);
        BusinessManager cm = new BusinessManager(getActivity());
        // The progress dialog is shown only when the upload call returns true, meaning a request
        // was actually started.
        if (cm.uploadExperienceList(items, UserInfo.getInstance().getUserId(),
                new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.submitting_data));
        }
    }
    
    /**
     * Filled only in create mode, from the "app_id" and "company_id" arguments, and left null when
     * they are missing or not numeric.
     */
    private Long appId;
    private Long companyId;
    /**
     * Set only in edit mode. onDeleteConfirmed relies on it being non-null, and the delete button
     * is made visible only in that mode.
     */
    private BusinessItem entity;
    
    @Override
    protected final void onDeleteConfirmed() {
        ArrayList<BusinessItem> items = new ArrayList<BusinessItem>();
        entity.setStatus("d"); // Make sure status is "d"
        items.add(entity);
        BusinessManager cm = new BusinessManager(getActivity());
        if (cm.uploadExperienceList(items, UserInfo.getInstance().getUserId(),
                new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.submitting_data));
        }
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        CountEditTextView editView = getEditView();
        // Names are capped at 40 characters by the counting edit view.
        editView.setMaxLength(40);
        
        EditText text = editView.getEditText();
        Bundle args = getArguments();
        // The "edit" flag defaults to false, so a missing flag or a null Bundle both give create
        // mode with the delete button hidden.
        if (args != null && args.getBoolean("edit", false)) {
            entity = BusinessItem.parse(args.getString("row"));
            String temp = entity.getName();
            text.setText(temp != null ? temp : "");
            text.setSelection(text.length());
            getDeleteButton().setVisibility(View.VISIBLE);
        } else {
            getDeleteButton().setVisibility(View.GONE);
            String temp;
            if (args != null) {
                temp = args.getString("app_id");
                if (!StringUtil.isEmpty(temp)) {
                    try {
                        appId = Long.parseLong(temp);
                    } catch (NumberFormatException e) {
                    }
                }
                temp = args.getString("company_id");
                if (!StringUtil.isEmpty(temp)) {
                    try {
                        companyId = Long.parseLong(temp);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        
        UiUtils.focusEditTextDelayed(this, text);
    }
    
    /**
     * Returns the cached list with one item applied, matched by id, where a null id counts as 0.
     * Only the first match is used. For example, with ids [5, 7], an item with id 7 and status "d"
     * gives [5], and an item with id 9 and status "1" gives [5, 7, 9].
     */
    static List<BusinessItem> merge(List<BusinessItem> items, BusinessItem item) {
        boolean inList = false;
        String status = item.getStatus();
        long id = item.getId() != null ? item.getId() : 0;
        BusinessItem inListItem = null;
        if (items != null && !items.isEmpty()) {
            for (BusinessItem it : items) {
                Long itemId = it.getId();
                if (itemId != null && itemId == id) {
                    inList = true;
                    inListItem = it;
                    break;
                }
            }
        }
        // An unmatched item with status "0" or "d" is not added. In that case the input list
        // itself, possibly null, is returned by the last line.
        if (!inList) {
            if (!"0".equals(status) && !"d".equals(status)) {
                List<BusinessItem> temp = new ArrayList<BusinessItem>();
                if (items != null && !items.isEmpty()) {
                    temp.addAll(items);
                }
                temp.add(item);
                return temp;
            }
        } else {
            // a deleted or disabled item is dropped from the list
            List<BusinessItem> temp = new ArrayList<BusinessItem>();
            // A copy is rebuilt in the same order, with the matched entry swapped for the new item
            // or left out when the new status is "0" or "d".
            for (BusinessItem it : items) {
                if (it != inListItem) {
                    temp.add(it);
                } else if (!"0".equals(status) && !"d".equals(status)) {
                    temp.add(item);
                }
            }
            return temp;
        }
        return items;
    }
}
