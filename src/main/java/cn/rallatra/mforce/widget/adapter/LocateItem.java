/*
 * Row with a locate icon that shows the user name from the "node" answer when there is one. With
 * no such answer and showPosition set, it shows the name of the message's supplement position
 * instead. The row is hidden when neither source yields a value.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import cn.soldalix.mforce.R;

public class LocateItem extends DrawableTextItem {

    public LocateItem() {
        super();
    }

    @Override
    protected int getDrawableRes() {
        return R.drawable.ic_card_locate;
    }

    @Override
    protected void deactivate() {
        WidgetEnvironment host = getHost();
        ContactUser user = QuestionUtils.findQuestionByKey(host, "node");
        // Card mode applies only when there is no "node" user and the showPosition property is
        // true.
        boolean isCard = user == null 
                && WidgetHelper.isTrueProperty(getProperty(), "showPosition");
        String text;
        boolean empty;
        if (isCard) {
            text = null;
            empty = true;
            MqttMessage app = host.getAppInfo();
            if (app != null) {
                Position p = app.getSupplement();
                if (p != null) {
                    text = p.getName();
                    empty = false;
                }
            }
        } else {
            if (user != null) {
                text = user.getUserName();
                empty = false;
            } else {
                text = null;
                empty = true;
            }
        }

        // Empty means no source was found; a found source with a null name still shows, as empty
        // text.
        if (empty) {
            setContentVisibility(View.GONE);
        } else {
            setContentVisibility(View.VISIBLE);
            if (text == null) {
                text = "";
            }
            setLabeledValue(text);
        }
    }
}
