/*
 * View holder for status rows, adding one text view.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

final class StatusItemHolder extends ListItemHolder {
	TextView content;
}
