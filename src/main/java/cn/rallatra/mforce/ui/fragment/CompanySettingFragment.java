/*
 * A company settings menu whose balance row is filled asynchronously. When the user has a company
 * account, onViewCreated asks BillingManager for the balance. The reply reaches onDelayedResult as
 * request 1026, which shows the first balance and keeps the list for the row's click. If loading
 * fails, the row's listener is removed so tapping it does nothing. The gift card row opens a text
 * editor under code 0, and an OK result there calls GroupRequestManager.dismissGroup on the
 * company account.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.BillingManager;
import cn.rallatra.mforce.logic.GroupRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.AccountBalance2;
import cn.rallatra.mforce.logic.transport.data.BillsResp;
import cn.rallatra.mforce.ui.AccountBalance;
import cn.rallatra.mforce.ui.BusinessManage;
import cn.rallatra.mforce.ui.CompanyInfo;
import cn.rallatra.mforce.ui.ReCharge;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * Company settings menu: balance, charge, gift card, business and company information.
 */
public final class CompanySettingFragment extends ProgressDialogFragment implements View.OnClickListener {
    private View balanceItem;
    private TextView balanceView;
    /**
     * Balances from the last successful 1026 reply; only the first one is shown or passed on. It
     * is null until loaded and again after onDestroyView.
     */
    private List<AccountBalance2> balances;

    public static CompanySettingFragment newInstance() {
        CompanySettingFragment f = new CompanySettingFragment();
        return f;
    }


    /**
     * Only request 1026 is handled. Success needs status 2, response code 1 and a non-empty
     * balance list. A bad status or code shows the error through NetworkUtils2, while code 1 with
     * no balances fails without a message.
     */
    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (!isAdded()) {
            return;
        }

        dismissProgress();

        Request request = result.getRequest();
        int id = request.getId();

        boolean success = false;
        BillsResp resp = null;
        int status = result.getStatus();
        switch (id) {
            case 1026:
                if (2 == status) {
                    resp = (BillsResp) result.getData();
                    if (resp != null && 1 == resp.getCode()) {
                        this.balances = resp.getBalances();
                        if (this.balances != null && !this.balances.isEmpty()) {
                            AccountBalance2 balance = this.balances.get(0);
                            this.balanceView.setText(getString(R.string.billing_details_balance,
                                    String.valueOf(balance.getBalance())));
                            success = true;
                        }
                    } else {
                        NetworkUtils2.showResultError(getActivity(), result);
                    }
                } else {
                    NetworkUtils2.showResultError(getActivity(), result);
                }

                // Any failure, including code 1 with an empty list, removes the row's click
                // listener.
                if (!success && this.balanceItem != null) {
                    this.balanceItem.setOnClickListener(null);
                }
                break;
        }
    }

    /**
     * On OK for code 0, and only while the balance row is visible, dismissGroup is called with the
     * user's company account, and a progress message appears if it starts. With no account, the
     * balance row's listener is removed instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 0:
                if (this.balanceItem.getVisibility() == View.VISIBLE) {
                    String parent = UserManager.getUserAccount(getActivity(), UserInfo.getInstance().getUserId());
                    if (parent != null) {
                        GroupRequestManager groupRequestManager = new GroupRequestManager(getActivity());
                        if (groupRequestManager.dismissGroup(parent, new WeakResultCallback(this))) {
                            showProgressMessage(getString(R.string.loading_data));
                        }
                    } else if (balanceItem != null) {
                        this.balanceItem.setOnClickListener(null);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.title_left_btn: {
                getActivity().onBackPressed();
                break;
            }

            case R.id.info_item: {
                startActivity(CompanyInfo.createIntent(getActivity()));
                break;
            }

            case R.id.business_item: {
                startActivity(BusinessManage.createIntent(getActivity()));
                break;
            }

            case R.id.gift_card: {
                FragmentActivity activity = getActivity();
                // The editor gets the title, the error text for empty input and the hint; its
                // result returns to onActivityResult as code 0.
                startActivityForResult(SingleTextEditor.newByteFreeIntent(activity,
                                getString(R.string.company_setting_action_gift_card),
                                getString(R.string.recharge_gift_card_err_empty_txt),
                                getString(R.string.recharge_gift_card_hint_txt)),
                        0);
                break;
            }

            case R.id.charge: {
                startActivity(ReCharge.newIntent(getActivity()));
                break;
            }

            case R.id.balance_item: {
                // The balance screen opens only once a balance has loaded; the text is formatted
                // here and passed to it as a ready string.
                if (this.balances != null && !this.balances.isEmpty()) {
                    AccountBalance2 balance = this.balances.get(0);
                    final String detail = getString(R.string.billing_details_balance, balance.getBalance());
                    startActivity(AccountBalance.createIntentWithBalance(getActivity(), detail));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.company_setting, container, false);
    }

    /**
     * Drops the loaded balances with the view, so a recreated view waits for a new reply before
     * the balance row opens anything.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.balances = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(view, R.string.company_setting_title);
        TextView left = UiUtils.setupTitleLeftBack(view, this);
        left.setText(R.string.back);

        balanceItem = view.findViewById(R.id.balance_item);
        balanceView = (TextView) balanceItem.findViewById(R.id.balance);
        balanceItem.setOnClickListener(this);
        view.findViewById(R.id.charge).setOnClickListener(this);
        view.findViewById(R.id.gift_card).setOnClickListener(this);
        view.findViewById(R.id.business_item).setOnClickListener(this);
        view.findViewById(R.id.info_item).setOnClickListener(this);

        // The balance row shows the first balance (request 1026) once it is loaded.
        String parent = UserManager.getUserAccount(getActivity(), UserInfo.getInstance().getUserId());
        // Without a company account, no request is sent; the row keeps its listener but has no
        // balances, so clicking it does nothing.
        if (parent != null && new BillingManager(getActivity()).requestBalance(parent, new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.loading_data));
        }
    }
}
