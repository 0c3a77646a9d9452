/*
 * Lets the user pick a position record through another behavior screen and shows that record's
 * creation time as the widget's value. Picking is gated by awaitingSelection, which child events
 * 1016 and 1017 turn on and off; while it is off, a click only shows the add-confirm text read
 * from the widget's property in loadView. onPrepare and onActivityResult both take the Position
 * from a message's supplement, keep it in passbackRecord and format its GMT creation time for
 * display. getRecord hands that record to other code.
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

public class AttachmentItem extends InputHintWidget implements View.OnClickListener {
    /**
     * Record taken from the prepared message or the last picker result; it is sent to the picker
     * as JSON on the next click and stays null until one exists.
     */
    private Position passbackRecord;
    private String emptyMessage;
    /**
     * Turned on by child event 1016 and off by 1017; it decides whether a click opens the picker
     * or only shows emptyMessage.
     */
    private boolean awaitingSelection;

    public AttachmentItem() {
        awaitingSelection = false;
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // Only a fresh view is inflated and reads the add-confirm text; a recycled view is
        // returned as is and keeps the earlier emptyMessage.
        if (view == null) {
            view = super.loadView(view, inflater, container);
            WidgetNode property = getProperty();
            emptyMessage = WidgetHelper.getAddConfirm(property);
        }

        return view;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled result or one without an intent goes straight to the superclass.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            switch (requestCode) {
                case 3036: {
                    // Result of this widget's own picker request, code 3036. Any returned extra
                    // marks the widget as edited, even if its payload then fails to parse.
                    if (intent.hasExtra("widget_passback_button_output")) {
                        hasInput = true;
                        String position = intent.getStringExtra("widget_passback_button_output");

                        // An empty or unparsable payload returns here without calling the
                        // superclass. A parsed message breaks out so the superclass sees the
                        // result too, even when its supplement is null and the shown text stays as
                        // it was.
                        if (!StringUtil.isEmpty(position)) {
                            MqttMessage information = MqttMessage.parse(position);
                            if (information != null) {
                                passbackRecord = information.getSupplement();
                                if (passbackRecord != null) {
                                    String timestamp = passbackRecord.getCreateTime();
                                    WidgetEnvironment host = getHost();
                                    host.getContext();
                                    // The record's createTime is parsed as GMT and reformatted for
                                    // display, the same conversion onPrepare uses.
                                    String timestampString = TimeFormatUtil.formatDateTime(TimeFormatUtil.parseGmtTime(timestamp));
                                    setValueText(timestampString);
                                }
                                break;
                            }
                        }

                        return;
                    }

                    break;
                }

                // Any other request code is handled only by the superclass.
                default: {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
            }

            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected final void onChildEvent(Widget child, int tag, Object value) {
        switch (tag) {
            case 1016: {
                if (!awaitingSelection) {
                    awaitingSelection = true;
                }

                break;
            }

            case 1017: {
                // Event 1017 clears the shown time and disarms selection, but passbackRecord is
                // kept and is passed along again once selection is armed.
                setValueText(null);
                awaitingSelection = false;
                break;
            }
        }

        // Both events, and any other tag, are still forwarded to the superclass.
        super.onChildEvent(child, tag, value);
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        super.onPrepare(state);
        // A null supplement clears passbackRecord and leaves the value text unchanged.
        MqttMessage information = state.getMessageContent();
        Position position = information.getSupplement();
        passbackRecord = position;

        if (passbackRecord != null) {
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
        // Until a 1016 event arrives the picker cannot open, and the user sees the add-confirm
        // text instead.
        if (!awaitingSelection) {
            WidgetEnvironment host = getHost();
            WidgetHelper.showMessage(host, emptyMessage);
        } else {
            WidgetEnvironment host = getHost();
            Bundle arguments = new Bundle();

            // Without a record the picker gets an empty bundle.
            if (passbackRecord != null) {
                arguments.putString("extra_position", passbackRecord.toJson());
            }

            WidgetNode node = getProperty();
            // The picker's result comes back to onActivityResult under request code 3036.
            WidgetHelper.openBehaviorFromProperty(node, host, arguments, 3036);
        }
    }
}
