/*
 * Shows the name of a place attached to the host's message under a card. deactivate hides the
 * container when there is no message, no Position supplement or an empty place name. Otherwise it
 * shows the container with the name.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class PositionFoot extends Widget {
	private TextView positionView;
	private View containerView;

	@Override
	protected final View loadView(
			View oldView, 
			LayoutInflater inflater,
			ViewGroup systemParent) {
		
		final View v;
		if (oldView == null) {
			v = inflater.inflate(R.layout.foot_position_item, 
					systemParent, false);
			// Both views are found only on a fresh inflation; a reused view is returned without
			// new lookups.
			containerView = v.findViewById(R.id.widget_child_container);
			positionView = (TextView) v.findViewById(R.id.foot_position);
		} else {
			v = oldView;
		}
		
        return v;
	}

	@Override
	protected final void deactivate() {
		// Runs on every deactivate with no loaded flag, so visibility and text follow the current
		// message each time.
		WidgetEnvironment env  = getHost();
		
		MqttMessage appInfo = env.getAppInfo();
		if (appInfo == null) {
			containerView.setVisibility(View.GONE);
		} else {
			Position p = appInfo.getSupplement();
			if (p == null) {
				containerView.setVisibility(View.GONE);
				return;
			}
			String positionName = p.getName();
			boolean isEmpty = StringUtil.isEmpty(positionName);
			if (isEmpty) {
				containerView.setVisibility(View.GONE);
				return;
			}
			
			containerView.setVisibility(View.VISIBLE);
			positionView.setText(positionName == null ? "" : positionName);
		}
	}

}
