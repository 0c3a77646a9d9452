/*
 * Shows a height from the message's extension JSON as a single form row. The row is hidden unless
 * the extension type is "0", the JSON parses to a body measure and the height is non-zero.
 * deactivate does the checks and sets the icon, then showHeight formats the value; subclasses can
 * change the icon through getHeightIconRes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.BodyMeasure;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class GrowthHeightItem extends SingleLineFormItem {

	@Override
	protected void deactivate() {
		final WidgetEnvironment host = getHost();
		final MqttMessage message = host.getAppInfo();
		final String type = message.getExtensionType();
		setArrowVisible(false);
		if (!"0".equals(type)) {
			setChildVisibility(View.GONE);
			return;
		}
		String json = message.getExtension();
		if (StringUtil.isEmpty(json)) {
			setChildVisibility(View.GONE);
			return;
		}

		BodyMeasure bodyMeasure = BodyMeasure.fromJson(json);
		if (bodyMeasure == null) {
			setChildVisibility(View.GONE);
			return;
		}
		setChildVisibility(View.VISIBLE);
		final Context context = host.getContext();
		ContactCard.setLeftDrawable(context, getKeyView(), getHeightIconRes());
		showHeight(bodyMeasure, context);
	}

	protected void showHeight(BodyMeasure bodyMeasure, final Context context) {
		float cm = bodyMeasure.getHeight();

		// A zero height counts as absent and hides the row.
		if (cm == 0) {
			setChildVisibility(View.GONE);
		} else {
			setChildVisibility(View.VISIBLE);

			int ceil = 0;
			// Drops the decimal when the value is whole to two places. For example, 170.0 gives
			// 17000 % 100 == 0 and is shown as "170", while 170.5 gives 50 and is shown as
			// "170.5".
			if (cm * 100 % 100 == 0) {
				ceil = (int) Math.ceil(cm);
			}
			
			final String height = (ceil > 0) ? String.format(
					context.getString(R.string.growth_height_format),
					String.valueOf(ceil)) : String.format(
					context.getString(R.string.growth_height_format),
					String.valueOf(cm));

			setValueText(height);
		}
	}

	@Override
	protected boolean isValueRightAligned() {
		return false;
	}

	@Override
	protected boolean shouldResetLeftMargin() {
		return true;
	}

	protected int getHeightIconRes() {
		return R.drawable.ic_card_grow_height;
	}
}
