package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * Message preparation under the name some widgets use; see NetworkUtils2.fillHeader.
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    /**
     * Only fills the header; nothing is sent.
     */
    public static void prepare(MqttMessage message) {
        NetworkUtils2.fillHeader(message);
    }
}
