package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.ui.ContactInfo2;

/**
 * Takes a row's view type and title from the template found for the item's key: the view type
 * defaults to 1 and the title to null when no template exists.
 */
public abstract class MappedItemAdapter<T> extends ValueBinder<T> {
	@Override
	public final int getItemViewType(T item) {
		ContactInfo2 itemInfo = findTemplate(getItemKey(item));
		return itemInfo != null ? itemInfo.getType() : 1;
	}

	@Override
	public final String getItemTitle(T item) {
		ContactInfo2 itemInfo = findTemplate(getItemKey(item));
		return itemInfo != null ? itemInfo.getAvatar() : null;
	}
}
