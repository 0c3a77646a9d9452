/*
 * Caches the header views of one inflated tag section, so getView looks them up only once and then
 * rebinds the icon, name, time and description per item.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class EventTagHolder {
	
	public EventTagHolder(EventListAdapter owner) {
		this.owner = owner;
	}

	public ImageView tagIcon;
	
	public CircleImageView roteIcon;
    
    public TextView contentText;
    
    public TextView titleText;
    
    public View tagRight;
    
    public TextView descText;
    
    final EventListAdapter owner;
}
