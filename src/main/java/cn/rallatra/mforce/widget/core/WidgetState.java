/*
 * Holds the message a form is working on and the table items its children read. The message starts
 * empty, carrying only the environment's message id and app id, until it is replaced.
 */
package cn.rallatra.mforce.widget.core;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.common.table.TableItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 记录Widget运行过程中的数据，提供给子Widget读取
 */
public final class WidgetState {

    // 当前消息体
    private MqttMessage messageContent;

    /**
     * A weak reference, so getWidgetList returns null once the list's owner drops it or it is
     * collected.
     */
    private WeakReference<List<TableItem>> widgetsRef;

    WidgetState(WidgetEnvironment home) {
        messageContent = new MqttMessage();
        messageContent.setId(home.getMsgId());
        messageContent.setAppId(home.getAppId());
    }

    public final MqttMessage getMessageContent() {
        return messageContent;
    }

    final void setMessageContent(MqttMessage messageContent) {
        this.messageContent = messageContent;
    }

    public final void setWidgetList(List<TableItem> widgetList) {
        this.widgetsRef = new WeakReference<>(widgetList);
    }

    /**
     * If copying throws, the shared instance itself is returned, so callers may then be changing
     * the live message.
     */
    public final MqttMessage copyMessageContent() {
        MqttMessage copy = null;
        try {
            copy = messageContent.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            copy = messageContent; //ignore error
        }
        return copy;
    }

    public final List<TableItem> getWidgetList() {
        return this.widgetsRef != null ? this.widgetsRef.get() : null;
    }
}
