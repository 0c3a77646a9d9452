/*
 * A button that, when a click passes its checks, creates and submits a record with code 7 and
 * opens the FillReason screen for that record's id. deactivate hides the button while the host's
 * app message has status 7 and shows it otherwise. A click goes on only when isAllowed returns
 * false for the property and an app message with a status other than 7 exists. If that message has
 * schedule times, it must also carry extension JSON with an active In and an active Out position,
 * plus a non-empty table.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.logic.transport.data.PositionList;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.ui.FillReason;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

import java.util.List;

public class FillReasonButtonWidget extends BaseButtonItem {
    private Button actionButton;

    public FillReasonButtonWidget() {
    }

    /**
     * 判断是否包含记录状态
     */
    private static boolean containsActiveRecord(List<Position> positionList, String positionType) {
        // Returns true at the first position of the given type whose status is neither 0 nor d, so
        // an empty list gives false. A null status passes the status test, because equals is
        // called on the literals, while positionType must not be null.
        for (Position position : positionList) { //其中有一个position的status不为0 和 d 且 type 和 positType一致
            String status = position.getStatus();

            if (!"0".equals(status) && !"d".equals(status) && positionType.equals(position.getPositionType())) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected final void onViewBound(View view) {
        // The bound view must be a Button, and this widget is its click listener.
        actionButton = (Button) view;
        bindButton(actionButton, getProperty());
        actionButton.setOnClickListener(this);
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment host = getHost(); //获取小部件的容器
        MqttMessage message = host.getAppInfo();
        String extAppStatus = null;

        if (message != null) {
            extAppStatus = message.getStatus();
        }

        // Any status other than 7, or no app message at all, makes the button visible again.
        if ("7".equals(extAppStatus)) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, whatever the checks below decide.
        super.onClick(view);
        WidgetNode property = getProperty();

        if (!isAllowed(property)) {
            WidgetEnvironment host = getHost();
            MqttMessage appMessage = host.getAppInfo();

            if (appMessage != null && !"7".equals(appMessage.getStatus())) {
                boolean permitFillReason = true;
                List<ScheduleItem> times = appMessage.getTimes();

                // 没有时间安排时直接允许填写原因
                if (times != null && !times.isEmpty()) {
                    // When times exist, any missing piece (empty extension, unparsable JSON, no
                    // positions, no active In or Out position, or an empty table) blocks the
                    // reason screen without telling the user.
                    String extension = appMessage.getExtension();

                    if (StringUtil.isEmpty(extension)) {
                        permitFillReason = false;
                    } else {
                        PositionList positionList = PositionList.fromJson(extension);

                        if (positionList == null) {
                            permitFillReason = false;
                        } else {
                            List<Position> positions = positionList.getPositions();

                            if (positions == null || positions.isEmpty()) {
                                permitFillReason = false;
                            } else {
                                if (!containsActiveRecord(positions, "In")
                                        || !containsActiveRecord(positions, "Out")) {
                                    permitFillReason = false;
                                } else {
                                    Table table = appMessage.getTable();

                                    if (table == null || table.getData() == null || table.getData().isEmpty()) {
                                        permitFillReason = false;
                                    }
                                }
                            }
                        }
                    }
                }

                if (permitFillReason) {
                    String title = WidgetHelper.getTitle(property);
                    // The record is created and submitted before the screen opens; its id links
                    // the FillReason screen to it, and the property's title becomes the screen
                    // title.
                    MqttMessage information = WidgetHelper.createAndSubmitRecord(host, "7");
                    String recordId = information.getId();
                    WidgetHelper.startIntentFromWidget(host,
                            FillReason.createIntent(host.getContext(),
                                    recordId, title));
                }
            }
        }
    }
}
