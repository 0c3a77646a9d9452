/*
 * On a tap in the product list, passes the tapped ProductInfo to the owner's selectListener, then
 * records the position in owner.selectedIndex and forwards it to owner.bottom.setSelected;
 * selectListener must already be set.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.db.ProductInfo;

/**
 * 业态选择点击处理.
 * 
 * 
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	final LineChartAllView owner;

	ItemClickListener(LineChartAllView owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 切换业态
		ProductInfo productInfo = (ProductInfo) adapterView.getAdapter().getItem(position);

		owner.selectListener.onItemChanged(productInfo);
		owner.selectedIndex = position;
		owner.bottom.setSelected(position);
	}
}
