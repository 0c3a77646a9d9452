package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * Progress of a MessageSender request told as text: onMediaUploaded with the message as it is
 * handed over (its media already carry their addresses), onProgress with the waiting text, then
 * onFinished on a reply or onFailed.
 */
public interface SendProgressListener {

    void onMediaUploaded(MqttMessage message);

    void onProgress(String message);

    void onFinished();

    void onFailed();
}
