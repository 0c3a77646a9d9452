/*
 * Hosts a list of child widgets inside a card. The inflated root becomes the children container.
 * Every child except the four full-width card types and nested card lists gets a right padding on
 * its container before the base class attaches it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

/**
 * 卡片内的子组件列表
 */
public class CardListWidget extends ChildrenWidget {

	@Override
	protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup parent) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.widget_view_list_in_card, parent, false);
			setChildrenContainer((ViewGroup) rootView);
		}
		return rootView;
	}

	@Override
	protected final void addChildView(View container, final Widget child) {
		// 这些子组件自行处理右边距
		if (!(child instanceof FullWidthCardItem) && !(child instanceof FullWidthCardSection)
				&& !(child instanceof FullWidthCardPanel) && !(child instanceof FullWidthCardBlock)
				&& !(child instanceof CardListWidget)) {
			ContactCard.setRightPadding(container, container.getContext());
		}
		super.addChildView(container, child);
	}
}
