/*
 * Builds grid cells through PlaceholderGridAdapter and, for a newly created cell with what equal
 * to 3, sets a RecorderPopupController for the owning MultiMediaWidget as its click listener, but
 * only while external storage is mounted.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.widget.base.grid.PlaceholderGridAdapter;

final class ClickableGridAdapter extends PlaceholderGridAdapter {

	final MultiMediaWidget owner;

	public ClickableGridAdapter(MultiMediaWidget owner) {
		super((byte) 0);
		this.owner = owner;
	}

	@Override
	public final View getView(int position, int what, View view,
			LayoutInflater inflater, ViewGroup container) {

		View row;
		// The listener is attached only when no view is passed in for reuse, so a recycled cell
		// comes back from super.getView without a new controller.
		if (what == 3 && view == null) {
			row = super.getView(position, what, view, inflater, container);
			if (FileUtil.isSdCardMounted()) {
				RecorderPopupController controller = new RecorderPopupController(owner, row);
				row.setOnClickListener(controller);
			}
		} else {
			row = super.getView(position, what, view, inflater, container);
		}

		return row;
	}
}
