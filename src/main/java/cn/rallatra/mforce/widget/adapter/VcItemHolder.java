/*
 * Options holder with the line image, badge view and count text. VcListAdapter sets them in
 * initTag and uses them in onBindTag and onBindOptions.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class VcItemHolder extends ItemActionsHolder {
	
	final VcListAdapter adapter;
	
	public ImageView lineView;
	public View badgeView;
	public TextView countText;
	    
	public VcItemHolder(VcListAdapter adapter) {
		super(adapter);
		this.adapter = adapter;
	}
	
}
