/*
 * Drives an action card for an information report attached to the message. deactivate decides
 * whether the card shows a status text and can be tapped, using the message's table data, type
 * "7", schedule times and whether the current user is the latest "to" recipient. onClick checks
 * the "In" position rule, then opens the configured behavior with the node id, the table JSON and
 * an editable flag computed from the same inputs.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.logic.transport.data.PositionList;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.List;

public class CardNetworkReport extends ActionCard {

    /**
     * 检查通知单的位置列表中是否包含指定类型的位置；没有时间或类型为"7"时直接返回true
     * 
     * @param appInfo 通知单
     * @param type 位置类型，如"In"或"Out"
     */
    private static boolean isNodeAllowed(MqttMessage appInfo, String type) {
        if (appInfo == null) {
            return false;
        }
        List<ScheduleItem> items = appInfo.getTimes();
        // An empty schedule allows any type before type "7" or the extension is looked at.
        if (items == null || items.isEmpty()) {
            return true;
        }

        if ("7".equals(appInfo.getType())) {
            return true;
        }
        String extension = appInfo.getExtension();
        if (StringUtil.isEmpty(extension)) {
            return false;
        }
        PositionList l = PositionList.fromJson(extension);
        if (l == null) {
            return false;
        }
        List<Position> nodes = l.getPositions();
        if (nodes == null || nodes.isEmpty()) {
            return false;
        }
        // Example: positions typed "In" and "Out" allow both; positions with only "In" allow "In"
        // and reject "Out".
        for (Position position : nodes) {
            if (type.equals(position.getPositionType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the current user id equals the latest "to" value, as compared by
     * StringUtil.equalsNonNull.
     */
    private boolean isRecipient() {
        WidgetEnvironment host = getHost();
        String to = QuestionUtils.findLatestValue(host, "to");
        return StringUtil.equalsNonNull(UserInfo.getInstance().getUserId(), to);
    }

    @Override
    protected final int getExtraIconRes() {
        return R.drawable.ic_card_network_report;
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment host = getHost();

        MqttMessage appInfo = host.getAppInfo();
        MqttMessage current = host.getAppInfo();
        Table table = current == null ? null : current.getTable();
        // Any table row counts as already filled in; that branch sets the has-input text and keeps
        // the card tappable.
        boolean hasInputReport = table != null && table.getData() != null
                && !table.getData().isEmpty();

        if (hasInputReport) {
            setValueText(host.getContext().getString(R.string.has_input));
        }
        // 有时间时禁用点击并显示未填报
        else if ((appInfo != null && "7".equals(appInfo.getType())) || !isRecipient()) {
            List<ScheduleItem> items = appInfo == null ? null
                    : appInfo.getTimes();
            // Reached only for type "7" or non-recipients; the card is locked only when the
            // message also has schedule times, otherwise it falls through and stays tappable.
            boolean isForwardedCancelled = appInfo != null && items != null
                    && !items.isEmpty();
            if (isForwardedCancelled) {
                setChildClickListener(null);
                setArrowVisible(false);
                setValueResource(R.string.un_input_information_table);
                return;
            }
        }

        setChildClickListener(this);
        setArrowVisible(true);
    }

    @Override
    public void onClick(View v) {
        MqttMessage appInfo = getHost().getAppInfo();
        // When no "In" position exists, the configured confirm message is shown instead of opening
        // the report.
        if (!isNodeAllowed(appInfo, "In")) {
            String addConfirm = WidgetHelper.getAddConfirm(getProperty());
            WidgetHelper.showMessage(getHost(), addConfirm);
            return;
        }

        final ContactUser area1 = QuestionUtils.findQuestionById(appInfo,
                "node");
        String information_product_id = area1 != null ? area1.getUserId()
                : null;
        // Without a node id, nothing opens.
        if (StringUtil.isEmpty(information_product_id)) {
            return;
        }

        final Bundle properties = new Bundle();
        properties.putString("information_product_id",
                information_product_id);

        String information_product_data = "";
        if (appInfo != null) {
            Table table = appInfo.getTable();

            information_product_data = table == null ? ""
                    : table.toJson();
        }
        properties.putString("information_product_data",
                information_product_data);

        // For a recipient, with a type other than "7" and schedule times present, isNodeAllowed(…,
        // "Out") is true exactly when an "Out" position exists. So editable means no "Out"
        // position yet. Example: a recipient, a type other than "7", times present and only "In"
        // positions gives true.
        boolean editable = isRecipient()
                && appInfo != null
                && !"7".equals(appInfo.getType())
                && appInfo.getTimes() != null
                && !appInfo.getTimes().isEmpty()
                && !isNodeAllowed(appInfo, "Out");
        properties.putBoolean("editable", editable);

        WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(),
                properties);
    }

}
