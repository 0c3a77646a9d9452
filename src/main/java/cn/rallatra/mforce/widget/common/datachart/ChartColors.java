package cn.rallatra.mforce.widget.common.datachart;

import android.graphics.Color;

/**
 * 表盘颜色
 * 
 */
public final class ChartColors {
	/**
	 * 颜色调色板
	 */
	public static final int[] PALETTE = {
	// 序号1的颜色
	Color.parseColor("#DC8887"),
	// 序号2的颜色
	Color.parseColor("#CD89B3"),
	// 序号3的颜色
	Color.parseColor("#899CCA"),
	// 序号4的颜色
	Color.parseColor("#93CCD2"),
	// 序号5的颜色
	Color.parseColor("#D086B1"),
	// 序号6的颜色
	Color.parseColor("#B3D28A"),
	// 序号7的颜色
	Color.parseColor("#E3CD8B"),
	// 序号8的颜色
	Color.parseColor("#A689B9") };
}
