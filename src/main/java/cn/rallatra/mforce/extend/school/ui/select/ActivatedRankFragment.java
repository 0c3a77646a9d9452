package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.extend.school.data.ActiveInfo;
import cn.rallatra.mforce.extend.school.data.ContactActiveResp;
import cn.rallatra.mforce.extend.school.grades.ContactActiveManager;
import cn.rallatra.mforce.extend.school.ui.activatelist.ActivateListAdapter;
import cn.rallatra.mforce.extend.school.ui.activatelist.ListItemProvider;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.KeyValue;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activation ranking of the school's classes: one row per class with its activated count and
 * total, ordered by rank, the first rank crowned. The school's ranking is asked for with
 * ContactActiveManager.saveEntry (request 4097, the school activation of the user's account);
 * the manager caches the answer in KeyValue under the account id, which is shown first until the
 * fresh answer arrives.
 */
public final class ActivatedRankFragment extends ProgressDialogFragment implements
		View.OnClickListener {

	private ListView listView;
	private View emptyView;
	private ActivateListAdapter adapter;
	private String account;

	public static ActivatedRankFragment newInstance() {
		ActivatedRankFragment f = new ActivatedRankFragment();
		f.setArguments(new Bundle());
		return f;
	}

	/**
	 * The class name, "activated of total", and a crown for rank 1.
	 */
	private ListItemProvider<ActiveInfo> createProvider() {
		return new ListItemProvider<ActiveInfo>() {
			@Override
			public String getKey(ActiveInfo info) {
				return info.getName();
			}

			@Override
			public String getValue(ActiveInfo info) {
				return getString(R.string.activated_number_fmt,
						String.valueOf(info.getActiveCount()),
						String.valueOf(info.getTotal()));
			}

			@Override
			public boolean isCrowned(ActiveInfo info) {
				return info.getRank() == 1;
			}
		};
	}

	/**
	 * Shows the classes of resp ordered by rank (ties keep the answer's order); an answer without
	 * classes shows the empty view.
	 */
	private void showRanking(ContactActiveResp resp) {
		ArrayList<ActiveInfo> items = resp != null ? resp.getActives() : null;
		if (items != null && !items.isEmpty()) {
			items = new ArrayList<ActiveInfo>(items);
			Collections.sort(items, new Comparator<ActiveInfo>() {
				@Override
				public int compare(ActiveInfo a, ActiveInfo b) {
					return a.getRank() < b.getRank() ? -1 : (a.getRank() == b.getRank() ? 0 : 1);
				}
			});
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_empty_list_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.setupTitleLeftBack(view, this);
		UiUtils.setTitleTextOf(view, getString(R.string.activated_situation));

		listView = (ListView) view.findViewById(R.id.list);
		adapter = new ActivateListAdapter(getActivity(), createProvider());
		listView.setAdapter(adapter);

		emptyView = view.findViewById(R.id.empty_item);
		((TextView) view.findViewById(R.id.empty_text)).setText(R.string.activated_empty_title);
		emptyView.setVisibility(View.GONE);

		String userId = UserInfo.getInstance().getUserId();
		account = UserManager.getUserAccount(getActivity(), userId);
		KeyValue cached = account != null
				? KeyValue.findByKey(getActivity(), userId, account) : null;
		if (cached != null) {
			showRanking(ContactActiveResp.parse(cached.getValue()));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (new ContactActiveManager(getActivity()).saveEntry(
				UserInfo.getInstance().getUserId(), account, this)) {
			showProgressMessage(getString(R.string.loading_data));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_btn) {
			getActivity().onBackPressed();
		}
	}

	/**
	 * Only a 4097 answer with code 1 replaces the list; a failed request keeps the cached rows.
	 */
	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		if (!isAdded()) {
			return;
		}
		dismissProgress();
		Request request = result.getRequest();
		if (request != null && request.getId() == 4097) {
			ContactActiveResp resp = (ContactActiveResp) result.getData();
			if (result.getStatus() == 2 && resp != null && resp.getCode() == 1) {
				showRanking(resp);
			} else if (adapter.getCount() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
}
