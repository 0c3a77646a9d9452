/*
 * Shows the message's praise count beside a praise icon. The row is hidden when the message is
 * missing or the count string is empty.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.soldalix.mforce.R;

public class PraiseCountCard extends DrawableTextItem {

    public PraiseCountCard() {
        super();
    }

    @Override
    protected final int getDrawableRes() {
        return R.drawable.ic_card_praise_count;
    }

    @Override
    protected final void deactivate() {
        final MqttMessage msgApp = getHost().getAppInfo();
        final String praiseCount = msgApp != null ? msgApp.getPraise() : null;
        if (StringUtil.isEmpty(praiseCount)) {
            setContainerVisibility(View.GONE);
        } else {
            setContainerVisibility(View.VISIBLE);
            setValueText(praiseCount);
        }
    }
}
