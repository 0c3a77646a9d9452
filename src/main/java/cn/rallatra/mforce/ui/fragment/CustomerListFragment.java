/*
 * Customer selection list that adds an "add customer" button in two places, as a non-selectable
 * list header and inside the empty view. Clicks on a view whose id is list_button open the
 * customer editor; any other id falls through to the parent's click handling.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.mforce.ui.EditCustomer;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 选择客户
 * 
 */
public class CustomerListFragment extends SelectListFragment implements View.OnClickListener {


	/**
	 * Header built in onViewCreated and kept here after it has been added to the list wrapper.
	 */
	private View footerView;
	
	/**
	 * Right padding of the header as inflated, captured once in onViewCreated.
	 */
	private int footerPaddingRight;

	public static CustomerListFragment newInstance(int loaderMode, String[] filterIds, int loaderFlags, String[] initialSelectedIds) {
		Bundle args = new Bundle();
		putSelectArgs(args, loaderMode, filterIds, loaderFlags, initialSelectedIds);

		CustomerListFragment f = new CustomerListFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	protected final void onEmptyViewCreated(View container) {
		// Inflated with no root, so the view gets its layout params only from the addView call
		// below.
		View v = getActivity().getLayoutInflater().inflate(R.layout.list_button_item_with_section_indexer, (ViewGroup) null, false);
		TextView button = (TextView) v.findViewById(R.id.key);
		button.setText(R.string.view_customer_list_action_add);
		v.setOnClickListener(this);
		// A view can have only one parent, so it is detached from any existing parent before it is
		// added; the container must be a ViewGroup or the cast below throws.
		ViewGroup vg = ((ViewGroup) v.getParent());
		if (vg != null) {
			vg.removeView(v);
		}
		((ViewGroup) container).addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected final CharSequence getEmptyText() {
		return getString(R.string.select_customer_empty);
	}

	@Override
	public void onClick(View v) {
		// Only list_button is handled here, and it starts EditCustomer without waiting for a
		// result.
		switch (v.getId()) {
		case R.id.list_button: {
			startActivity(EditCustomer.createIntent(getActivity()));
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 显示特殊标题
		UiUtils.setTextViewRes(view, R.string.select_customer_list_title);
		
		LayoutInflater inflater = getLayoutInflater(savedInstanceState);
		// The list view is passed as root only to resolve layout params; attachToRoot is false
		// because the wrapper adds the view itself.
		View footerView = inflater.inflate(R.layout.list_button_item_with_section_indexer, getListWrapper().getListView(), false);
		TextView button = (TextView) footerView.findViewById(R.id.key);
		button.setText(R.string.view_customer_list_action_add);
		View item = footerView.findViewById(R.id.item);
		footerView.setOnClickListener(this);
		item.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
		// The false flag makes the header non-selectable, so tapping it reaches onClick rather
		// than the list's selection handling.
		getListWrapper().addHeaderView(footerView, false);
		footerPaddingRight = footerView.getPaddingRight();
		this.footerView = footerView;
	}

}
