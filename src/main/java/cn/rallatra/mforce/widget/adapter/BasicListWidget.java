/*
 * Joins ActivityViewHolder with the ViewHolder interface and adds no members of its own.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.ui.view.ActivityViewHolder;

public final class BasicListWidget extends ActivityViewHolder implements ViewHolder {

}
