/*
 * Hosts an app widget window. The newInstance overloads put the app id, message id, behavior id
 * and an optional external app id into arguments. When the widget view is added, the title-bar
 * left buttons are wired to open the user app menu, and a connection/data status strip is inserted
 * between the window caption and the body. On error the fragment pops the back stack.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.ui.view.ConnectStatusView;
import cn.rallatra.mforce.ui.view.DataStatusView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetFragment;
import cn.soldalix.mforce.R;

public class WindowFragment extends WidgetFragment implements View.OnClickListener {

	/**
	 * Stores app_msg_id as an explicit null.
	 */
	public static WindowFragment newInstance(String appId, String appBehaviorId) {
		Bundle args = new Bundle();
		args.putString("app_id", appId);

		args.putString("app_msg_id", null);
		args.putString("app_behavior_id", appBehaviorId);

		WindowFragment f = new WindowFragment();
		f.setArguments(args);
		return f;
	}
    /**
     * appManualName is stored under "external_app_id".
     */
    public static WindowFragment newInstance(String appId, String appBehaviorId, String appManualName) {
        Bundle args = new Bundle();
        args.putString("app_id", appId);

        args.putString("app_msg_id", null);
        args.putString("app_behavior_id", appBehaviorId);
        args.putString("external_app_id", appManualName);

        WindowFragment f = new WindowFragment();
        f.setArguments(args);
        return f;
    }
	public static WindowFragment newInstance(String appId, String appMsgId, String appBehaviorId, Bundle extras) {
		Bundle args = new Bundle();
		args.putString("app_id", appId);

		args.putString("app_msg_id", appMsgId);
		args.putString("app_behavior_id", appBehaviorId);

		// putAll copies every extra, so an extra with the key app_id, app_msg_id or
		// app_behavior_id replaces the value set above.
		if (extras != null && !extras.isEmpty()) {
			if (extras.containsKey("external_app_id")) {
				args.putString("external_app_id", extras.getString("external_app_id"));
			}
			args.putAll(extras);
		}

		WindowFragment f = new WindowFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Inserts the status strip at index childCount−1 and anchors it below the caption. The body is
	 * then re-anchored below status_view and above the footer. hasScroll decides whether the
	 * scroll view or the plain children container gets the new layout.
	 */
	private void addStatusViews(boolean hasScroll, LayoutInflater inflater, RelativeLayout container) {
		View statusContainer = inflater.inflate(R.layout.connect_status_and_data_status, container,
				false);
		ConnectStatusView connectStatus = (ConnectStatusView) statusContainer
				.findViewById(R.id.connect_status);
		connectStatus.setFragment(this);

		DataStatusView dataStatus = (DataStatusView) statusContainer
				.findViewById(R.id.data_status);
		dataStatus.setFragment(this);

		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		statusParams.addRule(RelativeLayout.BELOW, R.id.widget_window_caption);
		container.addView(statusContainer, container.getChildCount() - 1, statusParams);

		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		bodyParams.addRule(RelativeLayout.BELOW, R.id.status_view);
		bodyParams.addRule(RelativeLayout.ABOVE, R.id.widget_window_footer);
		if (hasScroll) {
			container.findViewById(R.id.widget_scroll).setLayoutParams(bodyParams);
		} else {
			container.findViewById(R.id.widget_children).setLayoutParams(bodyParams);
		}
	}

	@Override
	protected final void onWidgetViewAdded(View base) {
		final View childView = UiUtils.findTitleLeftButton(base);
		if (childView != null) {
			childView.setOnClickListener(this);
		}
		// The image button is given the title_left_btn id so the single case in onClick handles it
		// too.
		View leftImageButton = base.findViewById(R.id.title_left_img_btn);
		if (leftImageButton != null) {
			leftImageButton.setId(R.id.title_left_btn);
			leftImageButton.setOnClickListener(this);
		}

		View title = base.findViewById(R.id.title_bar);
		View container = base.findViewById(R.id.widget_window);
		// Layouts without a title bar or window container get the button wiring but no status
		// strip.
		if (title == null || container == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// A widget_scroll view in the layout decides which body view addStatusViews re-anchors.
		if (base.findViewById(R.id.widget_scroll) != null) {
			addStatusViews(true, inflater, (RelativeLayout) container);
		} else {
			addStatusViews(false, inflater, (RelativeLayout) container);
		}

	}

	@Override
	protected final void finishWithError() {
		getFragmentManager().popBackStack();
	}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Hides the soft keyboard before attaching the app menu.
            case R.id.title_left_btn:
            	UiUtil.hideSoftInput(getActivity(), v);
                UserAppListFragment.attachMenu(this);
                break;
        }
    }
}
