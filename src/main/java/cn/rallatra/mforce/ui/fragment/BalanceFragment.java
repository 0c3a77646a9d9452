/*
 * Shows the signed-in user's account balance as a list header above a list of bill records, and
 * opens a detail screen when a record is tapped. onViewCreated builds the header and adapter
 * first. onActivityCreated then fills the balance from the launch intent or requests it, and
 * always requests the bills. Both server replies come back through onDelayedResult, which matches
 * each one by request id and updates the header text or the adapter.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.BillingManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserPrefs;
import cn.rallatra.mforce.logic.transport.data.AccountBalance2;
import cn.rallatra.mforce.logic.transport.data.BillRecord;
import cn.rallatra.mforce.logic.transport.data.BillsResp;
import cn.rallatra.mforce.ui.BillingDetail;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.List;

public final class BalanceFragment extends ProgressDialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Lives inside the list header inflated in onViewCreated, so it is null until that runs; both
	 * onActivityCreated and the 1026 reply write to it.
	 */
	private TextView balanceView;

	private BalanceListAdapter billingAdapter;

	public BalanceFragment() {
	}

	/**
	 * Only the "extra_balance" string is copied; if the intent lacks it, the arguments stay empty
	 * and onActivityCreated fetches the balance from the server instead.
	 */
	public static BalanceFragment newInstance(Intent intent) {
		BalanceFragment fragment = new BalanceFragment();
		Bundle args = new Bundle();
		if (intent.hasExtra("extra_balance")) {
			args.putString("extra_balance", intent.getStringExtra("extra_balance"));
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected final void onDelayedResult(Result msg) {
		super.onDelayedResult(msg);
		// Once the fragment is detached, getActivity() can be null, so a late reply is dropped
		// before any view or error dialog is touched.
		if (!isAdded()) {
			return;
		}
		dismissProgress();
		switch (msg.getRequest().getId()) {
		// bill records
		case 1024: {
			if (msg.getStatus() == 2) {
				BillsResp resp = (BillsResp) msg.getData();
				if (resp != null && 1 == resp.getCode()) {
					List<BillRecord> bills = resp.getBills();
					if (bills != null && !bills.isEmpty()) {
						billingAdapter.setItems(bills);
						billingAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
			NetworkUtils2.handleError(getActivity(), msg);
		}
			break;
		// account balance
		case 1026: {
			if (msg.getStatus() == 2) {
				BillsResp resp = (BillsResp) msg.getData();
				if (resp != null && 1 == resp.getCode()) {
					List<AccountBalance2> balances = resp.getBalances();
					if (balances != null && !balances.isEmpty()) {
						// Only the first balance entry is shown, even if the server returns
						// several.
						AccountBalance2 balance = balances.get(0);
						balanceView.setText(String.valueOf(balance.getBalance()));
					}
					break;
				}
			}
			NetworkUtils2.handleError(getActivity(), msg);
		}
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		if (args != null && args.containsKey("extra_balance")) {
			balanceView.setText(args.getString("extra_balance"));
		}
		else {
			String userName = UserPrefs.getUserName(getActivity(), UserInfo.getInstance()
					.getUserId());
			if (userName != null) {
				BillingManager task = new BillingManager(
						getActivity());
				if (task.requestBalance(userName,
						new WeakResultCallback(this))) {
					showProgressMessage(getString(R.string.loading_data));
				}
			}
		}
		
		// The bills are fetched in both branches above, so when the balance is also requested, two
		// requests are in flight at once.
		String userName = UserPrefs.getUserName(getActivity(),
				UserInfo.getInstance().getUserId());
		if (!StringUtil.isEmpty(userName)) {
			BillingManager task = new BillingManager(getActivity());
			if (task.requestBills(userName, new WeakResultCallback(this))) {
				showBlockingProgress(getString(R.string.loading_data));
			} 
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn: {
			getActivity().onBackPressed();
		}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_list_view, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count the header, so position 0 is the header. Subtracting the header
		// count gives the adapter index; with one header, position 3 maps to bill 2.
		if (parent instanceof ListView) {
			BillRecord item = (BillRecord) billingAdapter
					.getItem(position - ((ListView) parent).getHeaderViewsCount());
			if (item != null) {
				String id2 = item.getId();
				// The title is built by filling the record's description and amount into the
				// billing_details_description format string.
				String title = getString(R.string.billing_details_description,
						item.getDescription(), item.getAmount());
				Intent intent = BillingDetail.createIntent(
						getActivity(), title, id2, item.getType());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		UiUtils.setTextViewRes(rootView, R.string.company_setting_action_balance);
		
		Button backButton = UiUtils.setupTitleLeftBack(rootView, this);
		backButton.setText(R.string.back);

		ListView listView = (ListView) rootView.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		LayoutInflater inflater = getLayoutInflater(savedInstanceState);
		View header = inflater.inflate(R.layout.total_balance, listView, false);
		balanceView = (TextView) header.findViewById(R.id.balance);
		// the account balance is shown as the list header
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Passing false makes the header non-selectable, so taps on the balance area do not reach
		// onItemClick.
		listView.addHeaderView(header, null, false);
		// Header and footer are added before setAdapter, which older ListView versions require.
		UiUtils.addBottomPaddingFooter(inflater, listView);

		billingAdapter = new BalanceListAdapter(getActivity());
		listView.setAdapter(billingAdapter);
	}
}
