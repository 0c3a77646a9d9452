package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

final class TitleHolder {
	TextView title;

	private TitleHolder() {
	}

	/**
	 * The byte argument is unused and only selects this non-private constructor.
	 */
	TitleHolder(byte marker) {
		this();
	}
}
