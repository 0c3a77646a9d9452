/*
 * Shows the product table for one order message, whose id comes from the arguments, and turns
 * history off for this screen.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.UserInfo;

public final class OrderDetailFragment extends ProductTableFragment implements View.OnClickListener {

	public static OrderDetailFragment newInstance(String msgId) {
		final Bundle args = new Bundle();
		args.putString("msgId", msgId);

		final OrderDetailFragment fragment = new OrderDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private String msgId;

	@Override
	protected final Boolean isHistoryEnabled() {
		return false;
	}

	@Override
	protected final void loadItems() {
		// Rows are loaded for the inherited app id, this message id and the current user.
		setItems(TableBuilder.loadRowsFromCursor(getActivity(), getAppId(), msgId, UserInfo.getInstance().getUserId()));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The arguments must have been set, as newInstance does; otherwise getArguments returns
		// null and this line throws.
		msgId = args.getString("msgId");
	}
}
