/*
 * Derives a row's time in milliseconds from the GMT time string in its attachment, and exposes
 * that time as the item id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Date;

public final class ItemTimeProvider extends ItemDataAdapter{
	private Context context;
	public ItemTimeProvider(Context context) {
		this.context = context;
	}

	@Override
	public final long getTime(ChatMessage item){
		String attachment = item.getAttachment();
		// Stays 0 when the attachment is empty or does not parse.
		long time = 0;
		if(!StringUtil.isEmpty(attachment)){
			Date tmpDate = TimeFormatUtil.parseGmtTime(attachment);
			if(tmpDate!=null){
				time = tmpDate.getTime();
			}
		}
		return time;
	}
	
	@Override
	public final long getItemId(Object item) {
		return getTime( (ChatMessage)item);
	}
}
