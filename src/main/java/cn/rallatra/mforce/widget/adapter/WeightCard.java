package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.BodyMeasure;
import cn.soldalix.mforce.R;

/**
 * Weight row of a growth card ("cardWeightShow"): the GrowthHeightItem row, showing the weight of
 * the measure instead of the height.
 */
public class WeightCard extends GrowthHeightItem {

	@Override
	protected void showHeight(BodyMeasure bodyMeasure, final Context context) {
		float kg = bodyMeasure.getWeight();

		// A zero weight hides the row rather than showing 0.
		if (kg == 0) {
			// Only the child row hides; the card itself stays.
			setChildVisibility(View.GONE);
		} else {
			setChildVisibility(View.VISIBLE);
			// Whole weights drop the fraction: 20.0 shows as "20", while 20.5 stays "20.5".
			String value = (kg * 100 % 100 == 0) ? String.valueOf((int) Math.ceil(kg))
					: String.valueOf(kg);
			// The format resource adds the surrounding text; value holds only the number.
			setValueText(context.getString(R.string.growth_weight_format, value));
		}
	}
}
