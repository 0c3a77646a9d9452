/*
 * Section adapter over app messages. It binds the summary and preview texts, using empty strings
 * for null values. A badge with count 1 is shown only when the message's local status is -10.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.db.AppMsg;

public final class TextAndNumberGroupAdapter extends ObjectGroupAdapter<AppMsg> {

    public TextAndNumberGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected final void bindView(int position, ItemViewHolder holder) {
        AppMsg item = getItem(position);
        final String summary = item.getSummary();
        holder.primaryText.setText(summary != null ? summary : "");
        
        final String content = item.getPreview();
        
        holder.secondaryText.setText(content != null ? content : "");
        
        
        // Both branches set the visibility, because a recycled row may still show a badge from an
        // earlier message.
        if(-10 == item.getLocalStatus()){
        	holder.badge.setVisibility(View.VISIBLE);
        	
        	holder.badge.setCount(1);
        }else{
        	holder.badge.setVisibility(View.GONE);
        }
    }
}
