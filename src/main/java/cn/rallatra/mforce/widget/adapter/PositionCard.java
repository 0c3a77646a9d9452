/*
 * Shows the create time of the first position entry whose type equals direction(), read from the
 * message's extension JSON. Without a message or schedule times, the row shows the placeholder
 * string from titleResId and is not clickable. The row also stays disabled when no time was found
 * and either the status is "7" or the current user is not the latest "to" value from ContactUtils.
 * Otherwise it shows the time text, shows the arrow and opens the property's behavior on click.
 * PositionOutCard overrides the icon, the direction and the placeholder.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.logic.transport.data.PositionList;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.util.Date;
import java.util.List;

public class PositionCard extends SingleLineFormItem {

    @Override
    protected int getExtraIconRes() {
        return R.drawable.ic_card_position_in;
    }
    
    /**
     * Matched against each entry's getPositionType. PositionOutCard returns "Out".
     */
    protected String direction() {
        return "In";
    }
    
    /**
     * String resource shown as the placeholder whenever the row is disabled.
     */
    protected int titleResId() {
        return R.string.un_input_position_in;        
    }

    @Override
    protected final void deactivate() {
        final MqttMessage mMsg = getHost().getAppInfo();
        // A missing message and an empty schedule list lead to the same disabled placeholder
        // state.
        if (mMsg == null) {
            setArrowVisible(false);
            setChildClickListener(null);
            setValueResource(titleResId());
        } else {
            List<ScheduleItem> scheduleItemLst = mMsg.getTimes();
            if (scheduleItemLst == null || scheduleItemLst.isEmpty()) {
                setArrowVisible(false);
                setChildClickListener(null);
                setValueResource(titleResId());
            } else {
                final String extensionData = mMsg.getExtension();
                final Context context = getHost().getContext();
                String timeText = null;
                // 如果有坐标位置信息
                if (!StringUtil.isEmpty(extensionData)) {
                    PositionList posiList = PositionList.fromJson(extensionData);
                    if (posiList != null) {
                        List<Position> posis = posiList.getPositions();
                        if (posis != null && !posis.isEmpty()) {
                            // Only the first entry with a matching type is used, even when its
                            // create time is empty, because the break ends the scan there.
                            for (Position posi : posis) {
                                // 只有类型与direction()一致的才显示时间
                                if (direction().equals(posi.getPositionType())) {
                                    String timeString = posi.getCreateTime();
                                    if (!StringUtil.isEmpty(timeString)) {
                                        Date lastPosiTime = TimeFormatUtil.parseGmtTime(timeString);
                                        timeText = TimeFormatUtil.formatDateTime(lastPosiTime);
                                        // A time that cannot be formatted becomes an empty string,
                                        // which the check below treats as no time.
                                        if (timeText == null) {
                                            timeText = "";
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                
                // For example, on a message whose status is not "7", the current user who matches
                // the latest "to" gets a clickable row even with an empty value, while any other
                // user with no time sees the placeholder.
                if ("7".equals(mMsg.getStatus()) 
                        || !StringUtil.equalsNonNull(UserInfo.getInstance().getUserId(), 
                                ContactUtils.findLatestValue(getHost(), "to"))) {
                    if (StringUtil.isEmpty(timeText)) {
                        setArrowVisible(false);
                        setChildClickListener(null);
                        setValueResource(titleResId());
                        return;
                    }
                }
                
                setValueText(timeText != null ? timeText : "");                
                setArrowVisible(true);
                // The card is its own click listener, so taps reach onClick below.
                setChildClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens whatever behavior the widget's property defines, passing null as the extra
        // argument.
        WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), null);
    }

}
