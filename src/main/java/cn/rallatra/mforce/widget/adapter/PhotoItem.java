/*
 * Lets the user pick a position record for a pending id and shows that record's creation time as
 * the widget's value. Child event 1010 supplies the id; a click with no id only shows the
 * add-confirm text, otherwise it opens the configured behavior with request code 3035. A picked
 * result stores the record, shows its time and sends the pending id to the host with tag 1015.
 * When a new, different id arrives while a record is held, the host gets tag 1017 and the shown
 * time is cleared.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;

public class PhotoItem extends InputHintWidget implements View.OnClickListener {
    /**
     * Record from the prepared message or the last picker result; it is passed back to the picker
     * as JSON.
     */
    private Position passbackRecord;
    /**
     * Id from the last child event 1010; while it is empty the picker cannot open.
     */
    private String pendingId;
    private String emptyMessage;

    public PhotoItem() {
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // Only a fresh view is inflated and reads emptyMessage; recycled views are returned
        // unchanged.
        if (view == null) {
            view = super.loadView(view, inflater, container);
            WidgetNode property = getProperty();
            emptyMessage = WidgetHelper.getAddConfirm(property);
        }

        return view;
    }
    /**
     * 返回数据
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param intent 返回的数据
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        switch (requestCode) {
            case 3035: {
                // Any returned extra marks input, even if parsing then fails.
                if (intent.hasExtra("widget_passback_button_output")) {
                    hasInput = true;
                    String data = intent.getStringExtra("widget_passback_button_output");

                    if (!StringUtil.isEmpty(data)) {
                        MqttMessage message = MqttMessage.parse(data);

                        // Only a parsed message with a supplement updates state and breaks out, so
                        // the superclass also sees the result. An empty, unparsable or
                        // supplement-less payload returns without calling it.
                        if (message != null && message.getSupplement() != null) {
                            passbackRecord = message.getSupplement();
                            String timestamp = passbackRecord.getCreateTime();
                            WidgetEnvironment host = getHost();
                            host.getContext();
                            String timestampString = TimeFormatUtil.formatDateTime(TimeFormatUtil.parseGmtTime(timestamp));
                            setValueText(timestampString);
                            // The host gets tag 1015 with the current pendingId.
                            host.sendMessage(this, 1015, pendingId);
                            break;
                        }
                    }

                    return;
                }

                // A result without the extra still reaches the superclass.
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected final void onChildEvent(Widget child, int tag, Object value) {
        if (1010 == tag) {
            String id = (String) value;

            // Changing from one non-empty id to a different one while a record is held sends 1017
            // and clears the time, though the record stays. For example, ids a then b with a
            // record send 1017, while a then a, a first id, or no record only update pendingId.
            if (!StringUtil.isEmpty(pendingId) && !pendingId.equals(id) && passbackRecord != null) {
                getHost().sendMessage(this, 1017);
                setValueText(null);
            }

            pendingId = id;
        }

        super.onChildEvent(child, tag, value);
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        super.onPrepare(state);
        MqttMessage information = state.getMessageContent(); //信息内容
        // A null supplement clears the record and leaves the shown text unchanged.
        Position position = information.getSupplement();
        passbackRecord = position;

        if (passbackRecord != null) {
            //设置对话框的内容
            String timestamp = passbackRecord.getCreateTime();
            WidgetEnvironment host = getHost();
            host.getContext();
            String timestampString = TimeFormatUtil.formatDateTime(TimeFormatUtil.parseGmtTime(timestamp));
            setValueText(timestampString);
        }
    }

    public final Position getRecord() {
        return passbackRecord;
    }

    @Override
    public void onClick(View view) {
        if (StringUtil.isEmpty(pendingId)) {
            WidgetEnvironment host = getHost();
            WidgetHelper.showMessage(host, emptyMessage);
        } else {
            WidgetEnvironment host = getHost();
            Bundle arguments = new Bundle();

            if (passbackRecord != null) {
                arguments.putString("extra_position", passbackRecord.toJson());
            }

            WidgetNode node = getProperty();
            // The result comes back to onActivityResult under request code 3035.
            WidgetHelper.openBehaviorFromProperty(node, host, arguments, 3035);
        }
    }
}
