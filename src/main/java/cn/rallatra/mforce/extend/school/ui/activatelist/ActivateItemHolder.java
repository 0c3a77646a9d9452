/*
 * Caches a list row's key, value and crown views for reuse.
 */
package cn.rallatra.mforce.extend.school.ui.activatelist;

import android.widget.ImageView;
import android.widget.TextView;

public final class ActivateItemHolder {
	public TextView keyView;
	public TextView valueView;
	public ImageView crownView;
}
