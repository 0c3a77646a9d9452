/*
 * Button that submits a copy of the host's message content through a MessageSender that shows a
 * progress dialog, and refreshes the host when the send reports back. The sender is created on the
 * first click and destroyed in onStart, so after each start a fresh one is built with the current
 * host context.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * “确定”按钮控件
 */
public class OkButtonWidget extends BaseButtonItem implements ResultListener2 {

    private MessageSender submitter;

    @Override
    protected final void onViewBound(View view) {
        inflateItem(view, getProperty(), R.drawable.ic_ok);
        view.setOnClickListener(this);
    }

    @Override
    public final void onResult(MessageSender submitter, String errorType, String requestId) {
        WidgetHelper.notifyRefresh(getHost());
    }

    @Override
    protected final void onStart() {
        super.onStart();

        if (submitter != null) {
            submitter.destroy();
            submitter = null;
        }
    }

    @Override
    public void onClick(View view) {
        WidgetEnvironment host = getHost();
        // A false result from setLoading means no copy is taken and nothing is sent.
        if (host.setLoading(true)) {

            // 取得一个新的消息对象用于发送
            MqttMessage msg = host.getMenuHelper().copyMessageContent();

            if (submitter == null) {
                host = getHost();
                Context context = host.getContext();
                submitter = new MessageSender(host, new ProgressDialogCallback(context), this);
            }

            submitter.sendAndNotify(msg, true);
        }
    }
}
