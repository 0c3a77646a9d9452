package cn.rallatra.mforce.ui.fragment;

import android.view.View;

final class NoopLongClickListener implements View.OnLongClickListener {
	private NoopLongClickListener() {
	}

	/**
	 * The byte argument is unused and only selects this non-private constructor.
	 */
	NoopLongClickListener(byte marker) {
		this();
	}

	@Override
	public final boolean onLongClick(View v) {
		// Returns false so the long press is not consumed.
		return false;
	}
}
