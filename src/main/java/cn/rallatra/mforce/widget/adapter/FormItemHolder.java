/*
 * Holds the container, key and value views of a form row so FormItemAdapter can rebind them.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public class FormItemHolder implements ViewHolder {

	public View childContainer;
	public TextView keyView;
	public TextView valueView;

}
