/*
 * Wraps a list of Item2 entries and converts it to and from JSON with the shared Gson instance.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;
import java.util.List;

public class ItemList {
	private List<Item2> items;

	/**
	 * Exceptions are not caught here, so malformed JSON reaches the caller as a Gson exception.
	 */
	public static ItemList fromJson(final String json) {
		return GsonHolder.getGsonExcludeStatic().fromJson(json,
				ItemList.class);
	}

	public final List<Item2> getItems() {
		return this.items;
	}

	public final void setItems(final List<Item2> items) {
		this.items = items;
	}

	public final String toJson() {
		return GsonHolder.getGsonExcludeStatic().toJson(this, ItemList.class);
	}
}
