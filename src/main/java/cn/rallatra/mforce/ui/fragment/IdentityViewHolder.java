/*
 * Caches the child views of one identity row so recycled rows are bound without repeated
 * findViewById.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

public final class IdentityViewHolder {
	public ContactIcon icon;

	public TextView name;

	public TextView positionName;

	public TextView orgName;

	public TextView mobileNum;

	public ImageView notify;

	public ImageView arrow;
}
