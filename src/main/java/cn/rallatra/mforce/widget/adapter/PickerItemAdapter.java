/*
 * Resolves each item's view type and title from the contact cached under its item key. The title
 * is that contact's avatar value. With no cached contact it falls back to type 1 and a null title.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.ui.ContactInfo2;

public abstract class PickerItemAdapter<T> extends ReplyItemAdapter<T> {

	@Override
	public final int getItemViewType(T item) {
		String itemKey = getItemKey(item);
		ContactInfo2 template = findTemplate(itemKey);
		if (template != null) {
			return template.getType();
		}
		return 1;
	}

	@Override
	public String getItemTitle(T item) {
		String itemKey = getItemKey(item);
		ContactInfo2 template = findTemplate(itemKey);
		if (template != null) {
			return template.getAvatar();
		}
		return null;
	}
}
