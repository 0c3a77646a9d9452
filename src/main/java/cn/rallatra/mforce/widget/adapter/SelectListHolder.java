/*
 * Row holder that adds the check box which SelectListAdapter shows and ticks.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.CheckBox;

public final class SelectListHolder extends FormItemHolder {
	public CheckBox checkBox;
}
