/*
 * Second registration step: it loads the available service packages, lets the user tick several in
 * a multi-choice list, and submits registration with the ticked package ids plus the account
 * details from the fragment arguments. Loading starts in onActivityCreated, and its reply arrives
 * in onDelayedResult as request id 9; a failed load shows a reload row that starts the load again.
 * Registration itself runs in RegisterBaseFragment. On success, handleRegisterResponse shows a tip
 * dialog and schedules LoginRetryRunnable three seconds later, which logs in with token2 and the
 * stored mobile number and password.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.PackageItem;
import cn.rallatra.mforce.logic.transport.data.PackageList;
import cn.rallatra.mforce.logic.transport.data.PackagesResponse;
import cn.rallatra.mforce.logic.transport.data.PimTokenResp;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class ChooseServicePkgFragment extends RegisterBaseFragment implements View.OnClickListener {

    /**
     * Built again on each successful load; onClick reads the item list back from it to turn
     * checked rows into package ids.
     */
    private ServicePkgAdapter<PackageItem> adapter;
    
    private ListView listView;
    
    /**
     * Inflated from a ViewStub on the first failed load and reused after that, because a stub can
     * be inflated only once.
     */
    private View reloadView;
    
    /**
     * Package-private so that LoginRetryRunnable can dismiss it after the delayed login attempt.
     */
    AlertDialog dialog;
    
    
    /**
     * Server message for the tip dialog; handleRegisterResponse turns a null message into an empty
     * string before storing it.
     */
    private String message2;
    
    /**
     * Token from the registration reply, which LoginRetryRunnable passes to login.
     */
    String token2;
    
    /**
     * The loading progress appears only when getServicePackages accepted the request; the reply
     * comes back through onDelayedResult as request id 9.
     */
    private void registerBindReceiver() {
        if (new UserManager(getActivity()).getServicePackages(
                new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.loading_data));
        }
    }
    
    private void showServicePackages(List<PackageItem> packages) {
        // A null or empty list leaves the list view untouched, so no adapter is set and no rows
        // appear.
        if (packages != null && !packages.isEmpty()) {
            adapter = new ServicePkgAdapter<PackageItem>(getActivity());
            adapter.setItems(packages);
            listView.setAdapter(adapter);
            int size = packages.size();
            for (int i = 0; i < size; i++) {
                PackageItem packageItem = packages.get(i);
                // Only items that are both preselected and enabled ("1") start checked. Checked
                // positions include header rows, so with one header the item at index 0 is checked
                // at list position 1.
                if (packageItem.isSelected() && "1".equals(packageItem.getStatus())) {
                    listView.setItemChecked(listView.getHeaderViewsCount() + i, true);
                }
            }
        }
    }
    
    /**
     * The dialog is built and locked on the first call only; later calls reuse it with the current
     * message.
     */
    private synchronized void showTipDialog() {
        if (dialog == null) {
            dialog = UiUtils.createDialog(getActivity());
            UiUtil.lockDialog(dialog);
        }
        dialog.setTitle(R.string.tip);
        dialog.setMessage(message2);
        dialog.show();
    }

    @Override
    protected final void onLoginSuccess(Intent intent) {
        // The base class starts the login screen and sends the finish broadcast; this fragment
        // then also closes its own host.
        super.onLoginSuccess(intent);
        getActivity().finish();
    }

    @Override
    protected final void handleRegisterResponse(PimTokenResp data) {
        token2 = data.getPimInfo().getToken();
        
        String message = data.getMsg();
        
        message2 = message == null ? "" : message;
        
        showTipDialog();
        // The tip stays up for three seconds before LoginRetryRunnable tries to log in; the
        // Handler posts to the looper of the calling thread.
        new Handler().postDelayed(new LoginRetryRunnable(this), 3000L);
    }

    @Override
    protected final boolean onModifyPasswordRequired(String oldPassword) {
        // Opens the login screen with the mobile number and the old password, then closes
        // registration and returns true.
        String account = getArguments().getString("mobile");
        startActivity(Login.createAccountIntent(getActivity(), account, oldPassword));
        getActivity().finish();
        return true;
    }

    @Override
    protected final void onDelayedResult(Result res) {
        super.onDelayedResult(res);
        // Results can arrive after the fragment is detached, and then no view is touched.
        if (isAdded()) {
            dismissProgress();
            
            Request request = res.getRequest();
            switch (request.getId()) {
                case 9:
                    List<PackageItem> packages = null;
                    boolean dataLoaded = false; 
                    PackagesResponse data = null;
                    // The load counts as done only for status 2 with code 1; any other status or
                    // code takes the reload path below.
                    if (2 == res.getStatus()) {
                        data = (PackagesResponse) res.getData();
                        int code = data.getCode();
                        if (1 == code) {
                            PackageList list = data.getPackagesInfo();
                            if (list != null) {
                                List<PackageItem> all = list.getPkges();
                                if (all != null && !all.isEmpty()) {
                                    packages = new ArrayList<PackageItem>();
                                    // Items with status "0" are dropped and all others kept. For
                                    // example, statuses "1", "0" and "2" keep the "1" and "2"
                                    // items, and the adapter shows the "2" item disabled.
                                    for (PackageItem packageItem : all) {
                                        if (!"0".equals(packageItem.getStatus())) {
                                            packages.add(packageItem);
                                        }
                                    }
                                }
                                showServicePackages(packages);
                            }
                            // Set even when the package list is missing, so a successful reply
                            // with no packages shows neither rows nor the reload row.
                            dataLoaded = true;
                        }
                    }
                    
                    if (!dataLoaded) {
                        if (reloadView == null) {
                            ViewStub reloadStub = (ViewStub) getView().findViewById(R.id.reload);
                            reloadView = reloadStub.inflate();
                            if (reloadView != null) {
                                reloadView.setOnClickListener(this);
                            }
                        }
                        
                        if (reloadView != null) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        
                        String defaultMsg = getString(R.string.load_data_failed);
                        // Takes the server message when a reply object exists, and falls back to
                        // load_data_failed when there is none or its message is empty.
                        String msg = data == null ? defaultMsg : data.getMsg();
                        if (StringUtil.isEmpty(msg)) {
                            msg = defaultMsg;
                        }
                        showShortToast(msg);
                    }
                    break;
                    
              default:
                  break;
            }
        }
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Package loading waits until the activity exists, because UserManager is built from it.
        registerBindReceiver();
    }
    
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
          case R.id.title_left_btn:
              getActivity().onBackPressed();
              break;
              
          case R.id.title_right_btn: {
              int[] checkedPositions = UiUtil.getCheckedPositions(listView);
              // With nothing checked, the user gets a toast and no request is sent.
              if (checkedPositions == null || checkedPositions.length <= 0) {
                  showShortToast(R.string.register_choose_service_pkg_err_choose_none);
                  return;
              }
              List<PackageItem> packages = adapter.getItems();
              ArrayList<String> pkg_ids = new ArrayList<String>();
              // Each checked position indexes the adapter's item list, and the item ids become the
              // strings sent as pkg_ids.
              for (int pos : checkedPositions) {
                  pkg_ids.add(String.valueOf(packages.get(pos).getId()));
              }
              Bundle bundle = getArguments();
              String account = bundle.getString("mobile");
              String verifyCode = bundle.getString("vCode");
              String companyName = bundle.getString("companyName");
              String companyShortName = bundle.getString("companyShortName");
              String password = bundle.getString("password");
              // Name, avatar and avatarDefine are sent as null and type as 0; the registering flag
              // in registerAccount ignores a second tap while a request is pending.
              registerAccount(account, verifyCode, password, null, null, companyName, companyShortName, pkg_ids, null, 0);
              break;
          }
          
          case R.id.reload_item:
              // The reload row is hidden before the load is sent again; another failure makes it
              // visible again.
              if (reloadView != null) {
                  reloadView.setVisibility(View.GONE);
              }
              registerBindReceiver();
              break;
              
          default:
              break;
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_choose_service_pkg, container, false);
    }
    
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed so its window does not outlive the view. The field stays set, so
        // a later showTipDialog reuses the same dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.register_choose_service_pkg_title);
        
        TextView leftBtn = UiUtils.setupTitleLeftBack(view, this);
        leftBtn.setText(R.string.cancel);
        
        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
        
        listView = (ListView) view.findViewById(R.id.list);
        // Lets focusable children of a row take focus; multiple choice mode keeps a checked state
        // per row, which the adapter's CheckableView rows display.
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        View headerView = view.findViewById(R.id.tip);
        // The tip view moves from the layout into the list as a header, so it gets list layout
        // params with the warn_height dimension as its height.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.warn_height));
        headerView.setLayoutParams(lp);
        ((ViewGroup) headerView.getParent()).removeView(headerView);
        // The view is detached from its layout parent first, because a view can have only one
        // parent; passing false makes the header unselectable.
        listView.addHeaderView(headerView, null, false);
    }
    
}
