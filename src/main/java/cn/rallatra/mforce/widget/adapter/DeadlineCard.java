/*
 * Shows the current user's end time for this message as a formatted date, in a row that is not
 * clickable and has no arrow.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MessageTime;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * 截止时间card
 * 
 */
public class DeadlineCard extends SingleLineFormItem {
    
    private MessageTime endTime;    

    @Override
    protected final int getExtraIconRes() {
        return R.drawable.ic_card_datetime;
    }
    
    @Override
    protected final boolean isChildClickable() {
        return false;
    }

    @Override
    protected final void deactivate() {
        final WidgetEnvironment env = getHost();
        final String msgId = env.getMsgId();
        final String myId = UserInfo.getInstance().getUserId();
        
        // Looks up the MessageTime record of type end for this message and user, and keeps it in
        // endTime.
        endTime = MessageTime.findByMsgAndType(env.getContext(), msgId, myId, "end");
        
        if (endTime != null) {
            final String timeText = endTime.getTime();
            // With no record or empty text, setValueText is not called, so any value text set
            // earlier stays in place.
            if (!StringUtil.isEmpty(timeText)) {            
                setValueText(TimeFormatUtil.formatDateMillis(TimeFormatUtil.getTimeMillis(timeText)));
            }
        }
        
        // The arrow is hidden on every path, whether or not a time was found.
        setArrowVisible(false);
    }

}
