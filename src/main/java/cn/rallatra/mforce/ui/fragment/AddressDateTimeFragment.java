/*
 * Shows a screen with one list row that carries an address label and two date-time labels, plus a
 * cancel button in the title bar that closes the screen. newInstance stores the three labels as
 * arguments. onViewCreated wires the title buttons and keeps the list view. onActivityCreated,
 * which runs after onViewCreated, reads the labels back and adds the row, so the list field must
 * already be set by then.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.viewlist.AddressDateItem;
import cn.rallatra.mforce.widget.base.viewlist.AddressDateTimeListView;
import cn.soldalix.mforce.R;

/**
 * 地址和日期时间选项列表
 */
public final class AddressDateTimeFragment extends DualPanelFragment implements
		View.OnClickListener {
	
	/**
	 * The three keys written here must match the keys read in onActivityCreated; any label may be
	 * null and is passed to the row unchanged.
	 */
	public static AddressDateTimeFragment newInstance(String addressTitle, String fromDateTitle,
			String toDateTitle) {
		Bundle args = new Bundle();
		args.putString("address_title", addressTitle);
		args.putString("from_date_time_title", fromDateTitle);
		args.putString("to_date_time_title", toDateTitle);
		AddressDateTimeFragment f = new AddressDateTimeFragment();
		f.setArguments(args);
		return f;
	}

	private AddressDateTimeListView addressList;
	
	private String addressTitle;
	private String fromDateTitle;
	private String toDateTitle;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		// Without arguments the three labels stay null, but the row is still added.
		if (args != null) {
			addressTitle = args.getString("address_title");
			fromDateTitle = args.getString("from_date_time_title");
			toDateTitle = args.getString("to_date_time_title");
		}
		
		final AddressDateItem item = new AddressDateItem();
		item.setLabelOne(addressTitle);
		item.setLabelTwo(fromDateTitle);
		item.setLabelThree(toDateTitle);
		// A new row is added each time onActivityCreated runs, using the list found in
		// onViewCreated.
		addressList.addItem(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn: {
			// getActivity() returns null once the fragment is detached, so the back action is
			// skipped while the fragment is not added or is being removed.
			if (isAdded() && !isRemoving()) {
				UiUtil.hideSoftInput(getActivity(), getView());
				getActivity().onBackPressed();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_app_msg_address_date_list, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View.OnClickListener l = this;
		UiUtils.setupTitleLeftBack(view, l).setText(
				R.string.cancel);
		UiUtils.setupTitleRightImageButton(view, l,
				R.drawable.ic_ok);
		// Kept in a field because the row is added later, in onActivityCreated.
		addressList = (AddressDateTimeListView)view.findViewById(R.id.list);
	}
}
