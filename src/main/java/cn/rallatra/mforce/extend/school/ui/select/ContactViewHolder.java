package cn.rallatra.mforce.extend.school.ui.select;

import android.widget.ImageView;

import cn.rallatra.mforce.ui.fragment.PersonViewHolder;

/**
 * Holder for person rows. vipIcon is bound in createView only for type 13 rows.
 */
public final class ContactViewHolder extends PersonViewHolder {

	public ImageView vipIcon;

	protected ContactViewHolder() {
	}

}
