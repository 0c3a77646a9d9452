/*
 * Holds a row's label so ChartItemAdapter can bind recycled rows without another findViewById.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.widget.TextView;

/**
 * 业态视图封装.
 * 
 * 
 */
final class ViewHolder {
	TextView label;
}
