/*
 * Caches a panel cell's button and caption between binds.
 */
package cn.rallatra.mforce.widget.common.imfooter;

import android.widget.ImageButton;
import android.widget.TextView;

public final class PanelItemHolder {
	public ImageButton button;
	
	public TextView text;
}
