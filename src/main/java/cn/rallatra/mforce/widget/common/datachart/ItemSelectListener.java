/*
 * Follows the same path as ItemClickListener but for selection events: it reports the selected
 * ProductInfo to owner.selectListener, then stores the position and passes it to
 * owner.bottom.setSelected.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.db.ProductInfo;

/**
 * 业态改变显示.
 * 
 * 
 */
final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
	final LineChartAllView owner;

	ItemSelectListener(LineChartAllView owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// 切换业态
		ProductInfo productInfo = (ProductInfo) parent.getAdapter().getItem(position);

		owner.selectListener.onItemChanged(productInfo);
		owner.selectedIndex = position;
		owner.bottom.setSelected(position);
	}

	/**
	 * Losing the selection leaves the owner's index and listener untouched.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
