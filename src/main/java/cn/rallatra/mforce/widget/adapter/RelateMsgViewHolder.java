/*
 * Holds the views of one related-message row; RelateMsgAdapter.createView fills it once and
 * bindView reads it back, so the views are not looked up again.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.NotifyNumberView;

public final class RelateMsgViewHolder implements ViewHolder {
	public View container;
	 public ContactIcon icon;

     public TextView title;
     public TextView content;
     public NotifyNumberView notifyNumber;

}
