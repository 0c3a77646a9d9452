/*
 * Installed on the manager grid by AreaInfoFragment.onDataPrepared; the grid position becomes the
 * index, so in AreaEditFragment 0 opens the picker and 2 opens the contact.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * Forwards manager grid clicks to onGridItemClick.
 */
final class GridItemClickListener implements MemberGridListener {
	final AreaInfoFragment fragment;

	GridItemClickListener(AreaInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onMemberClick(MemberGridView parent, int position,
			View view, Object object) {
		return this.fragment.onGridItemClick(position, object);
	}
}
