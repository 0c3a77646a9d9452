/*
 * Shows the account count and package description for the signed-in user's business and lets the
 * user open the package change screen. onActivityCreated looks up the user's account and starts a
 * request through GroupRequestManager. onDelayedResult handles result id 1027: it fills the two
 * labels and stores the description and the comma-joined package ids. Clicking the package row
 * starts BusinessPkgChange with those two values under request code 0, and onActivityResult copies
 * the updated values back. pkgName and pkgIds are the state shared by the result handler, the
 * click handler and the returned result.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.GroupRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.BusinessInfo;
import cn.rallatra.mforce.logic.transport.data.BusinessInfoResp;
import cn.rallatra.mforce.logic.transport.data.UserPackage;
import cn.rallatra.mforce.ui.BusinessPkgChange;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public final class BusinessManageFragment extends ProgressDialogFragment implements View.OnClickListener {
    
    private LinearLayout pkgItem;
    private TextView accountText;
    private TextView pkgText;
    
    /**
     * These hold the description shown as the package name and the comma-joined package ids. Both
     * are passed to the change screen and replaced by what it returns.
     */
    private String pkgName;
    private String pkgIds;
    
    public static BusinessManageFragment newInstance() {
        return new BusinessManageFragment();
    }
    
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (!isAdded()) {
            return;
        }
        
        dismissProgress();
        final Request request = result.getRequest();
        final int status = result.getStatus();
        switch (request.getId()) {
            case 1027: {
                boolean succeed = false;
                BusinessInfoResp resp = null;
                // resp is assigned inside the condition, and only when status is 2. For any other
                // status resp stays null, so the failure branch falls back to the default message.
                if (2 == status && (resp = (BusinessInfoResp) result.getData()) != null && 1 == resp.getCode()) {
                    
                    final BusinessInfo businessInfo = resp.getBusinessInfo();
                    // A null BusinessInfo leaves succeed false, so a code 1 response without info
                    // is still reported as a failure.
                    if (businessInfo != null) {
                        final long accounts = businessInfo.getAccountAmount();
                        final String desc = businessInfo.getDescription();
                        final List<UserPackage> pkgs = businessInfo.getUserPackages();
                        StringBuilder sb = new StringBuilder();
                        // Joins the package ids with commas and no trailing comma. For ids 3, 7
                        // and 9, indexes 0 and 1 take the second branch and append "3," and "7,",
                        // and the last index takes the first branch, giving 3,7,9. One package
                        // gives just its id, and a null or empty list gives an empty string.
                        if (pkgs != null && !pkgs.isEmpty()) {
                            int count = pkgs.size();
                            for (int i = 0; i < count; i++) {
                                
                                if (count == 1 || i == count - 1) {
                                    sb.append(String.valueOf(pkgs.get(i).getPkgId()));
                                }
                                if (count > 1 && i < count - 1) {
                                    sb.append(String.valueOf(pkgs.get(i).getPkgId()));
                                    sb.append(",");
                                }
                            }
                        }
                        this.pkgIds = sb.toString();
                        
                        // The account count is filled into the business_manage_account_count
                        // format string.
                        accountText.setText(getString(R.string.business_manage_account_count, accounts));
                        
                        // The package row gets a click listener only when the description is
                        // non-empty. Without a description, the change screen cannot be opened
                        // from here.
                        if (!StringUtil.isEmpty(desc)) {
                            this.pkgName = desc;
                            pkgText.setText(desc);
                            pkgItem.setOnClickListener(this);
                        }
                        succeed = true;
                    }
                }
                if (!succeed) {
                    final String defaultError = getString(R.string.load_data_failed);
                    String msg = defaultError;
                    // The server message is shown when there is one; otherwise load_data_failed is
                    // shown.
                    if (resp == null || StringUtil.isEmpty(resp.getMsg())) {
                        msg = defaultError;
                    }
                    else {
                        msg = resp.getMsg();
                    }
                    showShortToast(msg);
                }
            }
            break;
        }
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        final GroupRequestManager groupManager = new GroupRequestManager(getActivity());
        // A null account is replaced by an empty string before the request. The non-blocking
        // progress message appears only when archiveGroup returns true.
        String account = UserManager.getUserAccount(getActivity(), UserInfo.getInstance().getUserId());
        if (account == null) {
            account = "";
        }
        if (groupManager.archiveGroup(account, new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.loading_data));
        }
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK go straight to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 0 is the one onClick uses to start BusinessPkgChange. The extra keys
            // are the same ones BusinessPkgChangeFragment puts in the intent it passes to
            // finishWithResult.
            case 0: {
                pkgIds = data.getStringExtra("pkg_ids");
                pkgName = data.getStringExtra("business_pkg_list_title");
                pkgText.setText(pkgName);
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_manage, container, false);
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.business_manage_title);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        
        pkgItem = (LinearLayout) view.findViewById(R.id.busness_pkg_item);
        accountText = (TextView) view.findViewById(R.id.account);
        pkgText = (TextView) view.findViewById(R.id.busness_pkg);
    }
    
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn: {
                getActivity().onBackPressed();
            }
            break;
            // Passes the stored description and ids to BusinessPkgChange.createIntent, and the
            // answer comes back through onActivityResult with request code 0.
            case R.id.busness_pkg_item: {
                startActivityForResult(
                        BusinessPkgChange.createIntent(getActivity(), pkgName, pkgIds),
                        0);
            }
            break;
        }
    }
}
