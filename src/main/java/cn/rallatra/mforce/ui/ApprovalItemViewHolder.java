/*
 * Holds the row views that OrderApprovalAdapter looks up once in createView and then fills in
 * bindView.
 */
package cn.rallatra.mforce.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class ApprovalItemViewHolder implements ViewHolder {

	public View groupView;

	public CheckBox checkBox;

	public TextView textView;

}
