/*
 * Declares a callback that receives the view the user selected.
 */
package cn.rallatra.mforce.widget.common.imfooter;

import android.view.View;

public interface PanelClickListener {
	void onSelected(final View v);
}
