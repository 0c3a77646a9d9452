/*
 * Maps the text input to the message's extension field: reading turns a null extension into an
 * empty string, and writing stores the value unchanged.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public class TextFieldItem extends TextInputItem2 {

    @Override
    protected final String readValue(MqttMessage data) {
        final String value = data.getExtension();
        return value != null ? value : "";
    }

    @Override
    protected final void writeValue(MqttMessage data, String value) {
        data.setExtension(value);
    }
}
