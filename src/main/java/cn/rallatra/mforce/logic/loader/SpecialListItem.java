/*
 * Contact subclass for list entries made by ListItemHelper.addSpecialItem. Its extra int order is
 * filled by those calls with a drawable resource id.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.mforce.logic.db.Contact;

public final class SpecialListItem extends Contact {
	private int order;

	public final void setOrder(int order) {
		this.order = order;
	}

	public final int getOrder() {
		return order;
	}
}
