/*
 * Forwards scroll gestures on the plan pager to the widget's host: a scroll start sends code 1029
 * and a scroll end 1028, as onReload and onRefresh do.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.widget.ui.RefreshListener;

final class PlanPullListener implements RefreshListener {
	final PlanListWidget planWidget;
	PlanPullListener(PlanListWidget widget) {
		planWidget = widget;
	}

	@Override
	public final void onScrollStart() {
		final PlanListWidget p = planWidget;
		p.getHost().sendMessage(p, 1029);
	}

	@Override
	public final void onScrollEnd() {
		final PlanListWidget p = planWidget;
		p.getHost().sendMessage(p, 1028);
	}
}
