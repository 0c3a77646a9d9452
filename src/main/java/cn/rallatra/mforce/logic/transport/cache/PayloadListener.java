package cn.rallatra.mforce.logic.transport.cache;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * Told when a message published through MqttManager.publish has been delivered to the broker.
 */
public interface PayloadListener {
    void onPayload(MqttMessage message);
}
