package cn.rallatra.mforce.widget.core;

import android.content.Context;
import android.os.Bundle;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * What a widget sees of the tree it lives in. WidgetEnvironment is the one implementation, and
 * Widget.getHost returns it.
 */
public interface WidgetHost {

    Context getContext();

    String getAppId();

    String getMsgId();

    String getBehaviorId();

    Bundle getArguments();

    MqttMessage getAppInfo();

    String getCurrentOrg();

    WidgetState getMenuHelper();

    boolean setLoading(boolean loading);

    void sendMessage(Widget sender, int type, Object data);
}
