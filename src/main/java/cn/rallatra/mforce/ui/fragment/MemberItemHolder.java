/*
 * Holds the views of one member row so that bindView can fill them without looking them up again.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class MemberItemHolder implements ViewHolder {
	
	 public View childContainer;
	 
	 public TextView keyView;
	 
	 public TextView valueView;
	
}
