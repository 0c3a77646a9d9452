/*
 * Holder for a single title text view.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

final class TitleHolder {
	TextView title;

	TitleHolder() {
	}
}
