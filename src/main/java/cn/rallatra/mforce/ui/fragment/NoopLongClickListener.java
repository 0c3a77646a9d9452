/*
 * Returns false so a long press is not consumed.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

final class NoopLongClickListener implements View.OnLongClickListener {
	NoopLongClickListener() {
	}

	@Override
	public final boolean onLongClick(View v) {
		return false;
	}
}
