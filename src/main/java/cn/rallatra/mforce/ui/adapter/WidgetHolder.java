/*
 * Final holder type for widget rows, adding nothing to its base.
 */
package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.ui.view.ActivityViewHolder;

public final class WidgetHolder extends ActivityViewHolder {
}
