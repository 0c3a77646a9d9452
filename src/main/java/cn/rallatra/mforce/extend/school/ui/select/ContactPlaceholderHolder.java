/*
 * Holder that adds nothing to CountViewHolder; both contact adapters create it for contact types
 * 2, 6, 7 and 11.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import cn.rallatra.mforce.ui.fragment.CountViewHolder;

public final class ContactPlaceholderHolder extends CountViewHolder {

	protected ContactPlaceholderHolder() {
	}

}
