/*
 * View holder with a root view, a title and a description.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

final class SimpleViewHolder implements ViewHolder {
	View view;
	TextView title;
	TextView desc;
}
