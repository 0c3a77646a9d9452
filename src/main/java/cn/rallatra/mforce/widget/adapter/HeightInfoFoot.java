/*
 * Shows a height and weight line under a card, read from the JSON extension of the host's message.
 * deactivate hides the whole container when there is no message, no extension, or no BodyMeasure
 * parsed from the JSON. Otherwise it shows the container and formats each non-zero value.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.BodyMeasure;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class HeightInfoFoot extends Widget {

	private TextView heightView;
	private TextView weightView;
	private View containerView;

	@Override
	protected final View loadView(
			View oldView, 
			LayoutInflater inflater,
			ViewGroup systemParent) {
		
		final View v;
		if (oldView == null) {
			v = inflater.inflate(R.layout.foot_height_info, 
					systemParent, false);
			containerView = v.findViewById(R.id.widget_child_container);
			heightView = (TextView) v.findViewById(R.id.grow_height);
			weightView = (TextView) v.findViewById(R.id.grow_weight);
		} else {
			v = oldView;
		}
		
        return v;
	}

	@Override
	protected final void deactivate() {
		// Runs on every deactivate with no loaded flag, so visibility follows the current message
		// each time.
		WidgetEnvironment env  = getHost();
		
		MqttMessage appInfo = env.getAppInfo();
		if (appInfo == null) {
			containerView.setVisibility(View.GONE);
		} else {
			String content = appInfo.getExtension();
			boolean isEmpty = StringUtil.isEmpty(content);
			if (isEmpty) {
				containerView.setVisibility(View.GONE);
				return;
			}
			
			BodyMeasure bm = BodyMeasure.fromJson(content);
			if (bm == null) {
				containerView.setVisibility(View.GONE);
				return;
			}
			
			containerView.setVisibility(View.VISIBLE);
			Context ctx = env.getContext();
			float height = bm.getHeight();
			float weight = bm.getWeight();
			
			// A zero height leaves heightView's text unchanged. Whole numbers drop the decimal:
			// 170.0 times 100 is 17000, which divides by 100, so "170" is shown. 170.5 gives 17050
			// with remainder 50, so "170.5" is shown.
			if (height != 0) {
				float c = height * 100;
				if (c % 100 == 0) {
					heightView.setText(ctx.getString(R.string.growth_height_format, 
							String.valueOf((int) Math.ceil(height))));
				} else {
					heightView.setText(ctx.getString(R.string.growth_height_format, 
							String.valueOf(height)));
				}
			}
			
			// Weight follows the same rule: 12.0 is shown as "12" and 12.25 as "12.25", while zero
			// keeps the current text.
			if (weight != 0) {
				float c = weight * 100;
				if (c % 100 == 0) {
					weightView.setText(ctx.getString(R.string.growth_weight_format, 
							String.valueOf((int) Math.ceil(weight))));
				} else {
					weightView.setText(ctx.getString(R.string.growth_weight_format, 
							String.valueOf(weight)));
				}
			}
		}
	}

}
