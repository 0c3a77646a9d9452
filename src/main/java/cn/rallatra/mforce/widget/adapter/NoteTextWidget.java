/*
 * Binds a text input to the message title, reading a null title as empty text and writing the
 * edited text back as the title.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public class NoteTextWidget extends TextInputItem2 {
    /**
     * 读取值
     *
     * @param message 消息内容
     * @return 字符相应
     */
    @Override
    protected String readValue(MqttMessage message) {
        String title = message.getTitle();
        return title != null ? title : "";
    }

    @Override
    protected void writeValue(MqttMessage message, String value) {
        message.setTitle(value);
    }
}
