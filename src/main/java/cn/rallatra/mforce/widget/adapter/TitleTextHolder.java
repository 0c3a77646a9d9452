/*
 * Tag cached on an inflated title view, so its TextView is looked up only once.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

final class TitleTextHolder {
	
	final VcListAdapter adapter;
	
	TextView titleText;

	TitleTextHolder(VcListAdapter adapter) {
		this.adapter = adapter;
	}

}
