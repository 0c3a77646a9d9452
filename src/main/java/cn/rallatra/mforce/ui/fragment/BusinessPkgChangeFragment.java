/*
 * Lets the user change which packages belong to the business. The list shows the added packages
 * first, then a title row and the packages not yet added, with the current ones checked.
 * onActivityCreated reads the title and comma-joined ids from the arguments, splits the ids into
 * originalIds and calls UserManager.logoutAsync; result id 9 then fills packages and builds the
 * list. The right title button compares the checked rows with originalIds, shows a dialog naming
 * what will be added and cancelled, and keeps the choice in selectedIds and selectedTitle. A
 * successful result id 1029 makes that choice the new original set and rebuilds the list, and the
 * back button returns the current title and ids.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.GroupRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.PackageItem;
import cn.rallatra.mforce.logic.transport.data.PackageList;
import cn.rallatra.mforce.logic.transport.data.PackagesResponse;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BusinessPkgChangeFragment extends ProgressDialogFragment implements View.OnClickListener {
    
    private TextView tipView;
    private ListView listView;
    /**
     * A new adapter is created by each showPackages call, and onClick reads the rows back from it.
     */
    private PackageListAdapter adapter;
    
    /**
     * Holds the ids from the pkg_ids argument as strings and is replaced by selectedIds after a
     * successful update. Membership in this list decides both the order of the list and which rows
     * start checked.
     */
    private List<String> originalIds;
    private List<PackageItem> packages;
    
    /**
     * Holds the ids checked at the last confirm and is rebuilt on each right-button click. Unlike
     * the other fields, it is package visible.
     */
    List<String> selectedIds;
    
    private String pkgTitle;
    private String pkgIds;
    /**
     * Holds the comma-joined names from the last confirm; they are copied into pkgTitle only when
     * an update succeeds.
     */
    private String selectedTitle;
    
    /**
     * The two argument keys are the same ones onClick puts in the result intent for the back
     * button.
     */
    public static BusinessPkgChangeFragment newInstance(String pkgName, String pkgIds) {
        Bundle args = new Bundle();
        args.putString("business_pkg_list_title", pkgName);
        args.putString("pkg_ids", pkgIds);
        BusinessPkgChangeFragment f = new BusinessPkgChangeFragment();
        f.setArguments(args);
        return f;
    }
    
    // Added packages first, then a section title and the not yet added ones (or an empty marker).
    private List<PackageItem> buildPackageList() {
        final List<PackageItem> items = new ArrayList<PackageItem>();
        // With no loaded packages the result is an empty list, and showPackages then returns
        // without setting an adapter.
        if (packages == null || packages.isEmpty()) {
            return items;
        }
        
        final List<PackageItem> added = new ArrayList<PackageItem>();
        final List<PackageItem> unadd = new ArrayList<PackageItem>();
        for (PackageItem item : packages) {
            // Items whose status is the string 0 are left out entirely, and ids are compared as
            // strings. For example, with originalIds [3] and packages 3 and 5 of status 1 and 6 of
            // status 0, the result is 3, then the title marker, then 5.
            if ("0".equals(item.getStatus())) {
                continue;
            }
            if (originalIds != null && originalIds.contains(String.valueOf(item.getId()))) {
                added.add(item);
            }
            else {
                unadd.add(item);
            }
        }
        items.addAll(added);
        // The title marker and the empty marker are bare PackageItems that differ only in their
        // type string.
        PackageItem titlePkg = new PackageItem();
        titlePkg.setType("unadd_pkg_title");
        items.add(titlePkg);
        
        if (!unadd.isEmpty()) {
            items.addAll(unadd);
        }
        else {
            // When every shown package is already added, a marker of type unadd_pkg_value takes
            // the place of the unadded section.
            PackageItem desemptyPkg = new PackageItem();
            desemptyPkg.setType("unadd_pkg_value");
            items.add(desemptyPkg);
        }
        unadd.clear();
        added.clear();
        return items;
    }
    
    private void showMessageDialog(String message) {
        AlertDialog dialog = UiUtils.createDialog(getActivity());
        dialog.setTitle(R.string.tip);
        // Cancel only closes the dialog, while OK hands control to a DialogOkListener holding this
        // fragment.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogOkListener(this));
        dialog.show();
    }
    
    private void showPackages(List<PackageItem> pkgs) {
        
        // An empty list returns early and keeps the previous adapter.
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }
        adapter = new PackageListAdapter<>(getActivity());
        adapter.setItems(pkgs);
        listView.setAdapter(adapter);
        
        int count = pkgs.size();
        for (int i = 0; i < count; i++) {
            PackageItem pkgItem = pkgs.get(i);
            if (pkgItem != null && originalIds != null && originalIds.contains(String.valueOf(pkgItem.getId()))
                    && "1".equals(pkgItem.getStatus())) {
                // A row is checked only if its id is in originalIds and its status is 1. The
                // position is offset by the header count because the tip view sits above the
                // items, so with one header, item 0 is list position 1.
                listView.setItemChecked(listView.getHeaderViewsCount() + i, true);
            }
        }
    }
    
    /**
     * Joins values with commas and no trailing comma, and is used for both ids and names. For
     * example, [A, B, C] gives A,B,C, and a null or empty list gives an empty string.
     */
    private static String joinIds(List<String> ids) {
        String selectedIds = "";
        if (ids == null || ids.isEmpty()) {
            return selectedIds;
        }
        StringBuilder sb = new StringBuilder();
        int selectedSize = ids.size();
        for (int i = 0; i < selectedSize; i++) {
            if (selectedSize == 1 || i == selectedSize - 1) {
                sb.append(String.valueOf(ids.get(i)));
            }
            if (selectedSize > 1 && i < selectedSize - 1) {
                sb.append(String.valueOf(ids.get(i)));
                sb.append(",");
            }
        }
        return sb.toString();
    }
    
    /**
     * Sends the chosen ids for the user's account through GroupRequestManager.updateMembers. The
     * progress message appears only when that call returns true.
     */
    protected final void submitPackages(List<String> selectedIds) {
        String account = UserManager.getUserAccount(getActivity(), UserInfo.getInstance().getUserId());
        final GroupRequestManager groupManager = new GroupRequestManager(getActivity());
        if (groupManager.updateMembers(account, selectedIds, new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.submitting_data));
        }
    }
    
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        // Stops before touching views if the fragment is no longer added.
        if (!isAdded()) {
            return;
        }
        
        dismissProgress();
        final Request request = result.getRequest();
        final int status = result.getStatus();
        
        // Only the 1029 branch sets resp, so for any other request the shared failure toast after
        // the switch uses the default message.
        BaseResp resp = null;
        boolean succeed = false;
        switch (request.getId()) {
            case 9: {
                PackagesResponse pkgsResp = null;
                // Code 1 counts as success even when getPackagesInfo returns null; in that case
                // the list is left as it was.
                if (2 == status) {
                    pkgsResp = (PackagesResponse) result.getData();
                    if (1 == pkgsResp.getCode()) {
                        final PackageList packList = pkgsResp.getPackagesInfo();
                        if (packList != null) {
                            packages = packList.getPkges();
                            showPackages(buildPackageList());
                        }
                        succeed = true;
                    }
                }
                if (!succeed) {
                    String defaultError = getString(R.string.load_data_failed);
                    showShortToast((pkgsResp == null || StringUtil.isEmpty(pkgsResp.getMsg())) ? defaultError : pkgsResp.getMsg());
                }
            }
            break;
            case 1029: {
                if (2 == status) {
                    resp = (BaseResp) result.getData();
                    if (1 == resp.getCode()) {
                        succeed = true;
                        // originalIds now refers to the list built at the last confirm, and pkgIds
                        // becomes its comma-joined form, so the back button returns the new
                        // selection.
                        originalIds = selectedIds;
                        pkgIds = joinIds(originalIds);
                        
                        // pkgTitle takes the names selected in onClick, so the tip shows the new
                        // selection.
                        pkgTitle = selectedTitle;
                        tipView.setText(getString(R.string.business_pkg_change_tip, pkgTitle));
                        // Rebuilding with the new originalIds moves the newly added packages to
                        // the top and checks them.
                        showPackages(buildPackageList());
                    }
                }
            }
            break;
        }
        if (!succeed) {
            String defaultError = getString(R.string.load_data_failed);
            showShortToast((resp == null || StringUtil.isEmpty(resp.getMsg())) ? defaultError : resp.getMsg());
        }
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        // originalIds is a fixed-size list over the split array. An empty pkg_ids string splits
        // into a single empty id, which matches no package.
        pkgTitle = args.getString("business_pkg_list_title");
        pkgIds = args.getString("pkg_ids");
        originalIds = Arrays.asList(pkgIds.split(","));
        tipView.setText(getString(R.string.business_pkg_change_tip, pkgTitle));
        
        final UserManager userManager = new UserManager(getActivity());
        // Loading starts through logoutAsync with a WeakResultCallback, and the blocking progress
        // is shown only when that call returns true.
        if (userManager.logoutAsync(new WeakResultCallback(this))) {
            showBlockingProgress(getString(R.string.loading_data));
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_pkg_change, container, false);
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.business_pkg_change_title);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
        tipView = (TextView) view.findViewById(R.id.tip);
        listView = (ListView) view.findViewById(R.id.list);
        // Multiple choice mode lets each package row keep its own checked state, which onClick
        // reads back.
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The tip is moved out of its layout and into the list as a non-selectable header. It
        // needs AbsListView.LayoutParams to be a list child, and it must be removed from its
        // current parent before it can be added.
        tipView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) tipView.getParent()).removeView(tipView);
        listView.addHeaderView(tipView, null, false);
    }
    
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn: {
                // Returns the last confirmed title and ids under the keys that
                // BusinessManageFragment.onActivityResult reads.
                String pkgs = pkgIds;
                String name = pkgTitle;
                Intent data = new Intent();
                data.putExtra("business_pkg_list_title", pkgTitle);
                data.putExtra("pkg_ids", pkgs);
                finishWithResult(data);
            }
            break;
            case R.id.title_right_btn: {
                // Each checked position is used directly as an index into the adapter's items, and
                // the id and name are read as strings.
                int[] selected = UiUtil.getCheckedPositions(listView);
                List<PackageItem> packages = adapter.getItems();
                selectedIds = new ArrayList<String>();
                List<String> pkgNames = new ArrayList<String>();
                List<String> addPkgs = new ArrayList<String>();
                List<String> cancelPkgs = new ArrayList<String>();
                
                if (selected != null && selected.length > 0) {
                    for (int index : selected) {
                        String id = String.valueOf(packages.get(index).getId());
                        String name = String.valueOf(packages.get(index).getName());
                        // Checked ids that are not in originalIds are packages to add. Below, ids
                        // that are in originalIds but no longer checked are packages to cancel.
                        // For example, with originalIds [3, 5] and rows 3 and 7 checked, 7 is
                        // added and 5 is cancelled.
                        if (originalIds != null && !originalIds.contains(id)) {
                            addPkgs.add(name);
                        }
                        selectedIds.add(id);
                        pkgNames.add(name);
                    }
                }
                if (packages != null && !packages.isEmpty()) {
                    for (PackageItem pkg : packages) {
                        String id = String.valueOf(pkg.getId());
                        String name = String.valueOf(pkg.getName());
                        if (originalIds != null && originalIds.contains(id) && !selectedIds.contains(id)) {
                            cancelPkgs.add(name);
                        }
                    }
                }
                // The selected names are kept until the update request succeeds.
                selectedTitle = joinIds(pkgNames);
                // With nothing to add or cancel, a toast is shown and no dialog or request
                // follows, but selectedIds and selectedTitle still hold this click's values.
                if (addPkgs.isEmpty() && cancelPkgs.isEmpty()) {
                    showShortToast(R.string.business_pkg_change_choose_empty);
                    return;
                }
                String addPkgsStr = joinIds(addPkgs);
                String cancelPkgsStr = joinIds(cancelPkgs);
                
                // Exactly one of three dialogs is shown: one for both additions and cancellations,
                // one for additions only, or one for cancellations only. Each names the packages
                // comma-joined.
                if (!addPkgs.isEmpty() && !cancelPkgs.isEmpty()) {
                    showMessageDialog(getString(R.string.business_pkg_change_add_and_cancel_pkg_tip, cancelPkgsStr,
                            addPkgsStr));
                }
                else if (!addPkgs.isEmpty()) {
                    showMessageDialog(getString(R.string.business_pkg_change_add_new_pkg_tip, addPkgsStr));
                }
                else if (!cancelPkgs.isEmpty()) {
                    showMessageDialog(getString(R.string.business_pkg_change_cancel_pkg_tip, cancelPkgsStr));
                }
                
            }
            break;
        }
    }
}
