package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * Title row of a course card ("vkeCardTitleShow"): the card's text row filled with the message
 * title instead of its content, without the icon.
 */
public class CourseTitlePanel extends EditableTextCardWidget {

    @Override
    protected final boolean isIconVisible() {
        return false;
    }

    @Override
    protected final void deactivate() {
        MqttMessage appInfo = getHost().getAppInfo();
        String title = appInfo != null ? appInfo.getTitle() : null;
        // The title fills both arguments of showValue. With no message, both are null.
        showValue(title, title);
    }
}
