/*
 * Orders chat messages newest first by the GMT time held in each item's attachment.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Comparator;
import java.util.Date;

final class DescendingDateComparator implements Comparator{
	private Context context;
	
	public DescendingDateComparator(Context context) {
		super();
		this.context = context;
	}

	public final int compare(Object o1, Object o2) {
		ChatMessage i1 = (ChatMessage) o1;
		ChatMessage i2 = (ChatMessage) o2;
		
		Date date1 = TimeFormatUtil.parseGmtTime(i1.getAttachment());
		Date date2 = TimeFormatUtil.parseGmtTime(i2.getAttachment());
		// A later date returns -1, so with times 200 and 100 the 200 item sorts ahead; equal times
		// return 0.
		if (date1.getTime()> date2.getTime()) {
			return -1;
        } else if (date1.getTime() < date2.getTime()) {
        	return 1;
        }
        return 0;
	}
}
