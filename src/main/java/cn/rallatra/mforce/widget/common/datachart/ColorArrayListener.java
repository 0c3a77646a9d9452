package cn.rallatra.mforce.widget.common.datachart;

/**
 * 颜色数组监听器.
 */
public interface ColorArrayListener {
	/**
	 * 颜色数组改变.
	 * 
	 * @param colors
	 *            颜色数组
	 */
	void onColorsChanged(final int[] colors);
}
