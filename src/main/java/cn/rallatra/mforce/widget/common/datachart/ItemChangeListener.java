package cn.rallatra.mforce.widget.common.datachart;

import cn.rallatra.mforce.logic.db.ProductInfo;

/**
 * 业态改变.
 * 
 * 
 */
public interface ItemChangeListener {
	/**
	 * 业态改变处理.
	 * 
	 * @param productInfo
	 *            新业态
	 */
	void onItemChanged(final ProductInfo productInfo);
}
