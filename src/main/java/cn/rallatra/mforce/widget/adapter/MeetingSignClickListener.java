/*
 * Click handler for the registration button: asks its owner to build and send a status "7" sign
 * request, then passes that message to loadData.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

final class MeetingSignClickListener implements View.OnClickListener {

    private MeetingSignButton owner;
    MeetingSignClickListener(MeetingSignButton owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        MqttMessage message = owner.buildSignRequest("7");
        owner.loadData(message);
    }
}
