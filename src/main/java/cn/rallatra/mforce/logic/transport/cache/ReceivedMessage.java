package cn.rallatra.mforce.logic.transport.cache;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * The paho message MqttManager.publish sends: the UTF-8 JSON bytes of a project MqttMessage, plus
 * that message and the listener to tell once the broker has it (deliveryComplete).
 */
final class ReceivedMessage extends org.eclipse.paho.client.mqttv3.h {
    private MqttMessage payload;
    private PayloadListener listener;

    ReceivedMessage(byte[] data) {
        super(data);
    }

    final MqttMessage getPayload() {
        return payload;
    }

    final void setPayload(MqttMessage payload) {
        this.payload = payload;
    }

    final PayloadListener getListener() {
        return listener;
    }

    final void setListener(PayloadListener listener) {
        this.listener = listener;
    }
}
