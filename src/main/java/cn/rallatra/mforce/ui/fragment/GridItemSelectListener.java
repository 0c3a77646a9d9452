/*
 * Installed on the member grid by AreaInfoFragment.onDataPrepared; the boolean from
 * onGridItemSelect goes back to the grid, true only when the tap opened a contact at index 2.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * Forwards member grid clicks to onGridItemSelect.
 */
final class GridItemSelectListener implements MemberGridListener {

	final AreaInfoFragment fragment;

	GridItemSelectListener(AreaInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onMemberClick(MemberGridView parent, int position,
			View view, Object object) {
		return this.fragment.onGridItemSelect(position, object);
	}
}
