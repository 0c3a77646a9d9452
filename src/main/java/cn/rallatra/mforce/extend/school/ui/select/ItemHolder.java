/*
 * Caches the views that TextItemAdapter.createView finds, so bindView can set text without looking
 * them up again.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class ItemHolder implements ViewHolder {
	public View childContainer;
	public TextView keyText;
}
