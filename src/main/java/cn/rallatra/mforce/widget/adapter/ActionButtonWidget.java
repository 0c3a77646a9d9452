/*
 * Decides when this action button is shown and, on click, sends a type "3002" message that carries
 * either position records or changed table rows for the host's current app message. onViewBound
 * reads the mode from the property through PositionMapWidget. It hides the button for other users,
 * for missing app info, for type "7" messages, or when the work is already recorded. onClick then
 * uses that mode to either extend the position list kept in the message extension or merge table
 * rows with mergeTableItems. Sends go through loadData, and onResult refreshes the host once a
 * request id comes back.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.logic.transport.data.PositionList;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.data.TableRecord;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 按钮控件
 */
public class ActionButtonWidget extends BaseButtonItem {

    /**
     * Position type read from the property when the view is bound; "In", "Out" and "table" each
     * select a click behaviour, and any other value only runs the base click.
     */
    private String mode;

    /**
     * Builds the table to send by comparing the stored app message table with the freshly copied
     * one, matching rows by product id. Only rows whose data string changed are kept, plus copy
     * rows with no match. For example, stored A="x", B="y" and copy A="z", C give A with "z" and
     * C, while B is dropped. Returns null when copy is null or nothing differs.
     */
    private static Table mergeTableItems(final MqttMessage appInfo, final MqttMessage copy) {
        if (copy == null) {
            return null;
        }

        Table result = null;
        Table table1 = appInfo != null ? appInfo.getTable() : null;
        Table table2 = copy.getTable();
        // With no stored rows, the whole copied table is sent as is.
        if (table1 == null || table1.getData() == null || table1.getData().isEmpty()) {
            result = copy.getTable();
        } else if (table2 == null || table2.getData() == null || table2.getData().isEmpty()) {
            // An empty copy table is returned unchanged, so the caller sees no data and only
            // refreshes.
            result = table2;
        } else {
            List<String> newData = new ArrayList<String>();

            List<String> list1 = table1.getData();
            if (list1 == null || list1.isEmpty()) {
                result = table2;
            } else {
                List<String> list2 = table2.getData();
                if (list2 == null || list2.isEmpty()) {
                    result = table2;
                } else {
                    for (String item1 : list1) {
                        // 遍历原始项目，修改原始项目
                        TableRecord r1 = TableRecord.fromJson(item1);
                        if (r1 != null) {
                            String productId = r1.getProductId();
                            // 原始数据字符串
                            String originalStr = r1.getData();
                            for (String item2 : list2) {
                                // 遍历参数项目
                                TableRecord r2 = TableRecord.fromJson(item2);
                                if (r2 != null && productId.equals(r2.getProductId())) {
                                    // 从表中删除已经处理过的记录
                                    list2.remove(item2);
                                    // 仅判断data字段是否有差异
                                    String newStr = r2.getData();
                                    if (!originalStr.equals(newStr)) {
                                        r1.setData(r2.getData());
                                        newData.add(r1.toJson());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Copy rows whose product id never matched a stored row are added as their raw
                    // JSON strings.
                    if (!list2.isEmpty()) {
                        newData.addAll(list2);
                    }
                    // If every match had identical data and no extra rows remained, result stays
                    // null, e.g. stored A="x" and copy A="x".
                    if (!newData.isEmpty()) {
                        result = new Table();
                        result.setData(newData);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Parses the message extension as a position list and reports whether any position has the
     * given type; an empty or unparsable extension counts as no record. appInfo must not be null.
     */
    private static boolean containsRecord(String positionType, MqttMessage appInfo) {
        boolean result = false;
        String extension = appInfo.getExtension();
        if (!StringUtil.isEmpty(extension)) {
            PositionList positionList = PositionList.fromJson(extension);
            if (positionList == null) {
                result = false;
            } else {
                List<Position> list = positionList.getPositions();
                if (list == null || list.isEmpty()) {
                    result = false;
                } else {
                    for (Position item : list) {
                        if (positionType.equals(item.getPositionType())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected final void onViewBound(View view) {
        Button button = (Button) view;
        bindButton(button, getProperty());
        view.setOnClickListener(this);

        mode = PositionMapWidget.getPositionType(getProperty());

        // Only the user named by the latest "to" value may use the button; later checks can hide
        // it further, but nothing here makes it visible again.
        final String userId = QuestionUtils.findLatestValue(getHost(), "to");
        if (!StringUtil.equalsNonNull(UserInfo.getInstance().getUserId(), userId)) {
            setVisible(button, false);
        }

        final MqttMessage appInfo = getHost().getAppInfo();
        if (appInfo == null) {
            setVisible(button, false);
        } else {
            String appInfoType = appInfo.getType();
            // "In"/"Out" modes hide once a position of that same type is in the extension; "table"
            // mode needs schedule times and hides once an "Out" position exists.
            if ("7".equals(appInfoType)) {
                setVisible(button, false);
            } else if ("In".equals(mode)
                    || "Out".equals(mode)) {
                if (containsRecord(mode, appInfo)) {
                    setVisible(button, false);
                }
            } else if ("table".equals(mode)) {
                List<ScheduleItem> schedules = appInfo.getTimes();
                if (schedules == null || schedules.isEmpty()) {
                    setVisible(button, false);
                } else {
                    if (containsRecord("Out", appInfo)) {
                        setVisible(button, false);
                    }
                }
            }
        }
    }

    @Override
    public final void onResult(final MessageSender sender, final String error, final String id) {
        // A non-empty request id means the send was accepted, so the host reloads; otherwise the
        // base class handles the error.
        if (!StringUtil.isEmpty(id)) {
            WidgetHelper.notifyRefresh(getHost());
        } else {
            super.onResult(sender, error, id);
        }
    }

    @Override
    public void onClick(View view) {
        final WidgetEnvironment host = getHost();
        MqttMessage msg = new MqttMessage();
        msg.setId(host.getMsgId());
        msg.setAppId(host.getAppId());
        msg.setFromUserId(UserInfo.getInstance().getUserId());
        msg.setType("3002");
        NetworkUtils2.prepareMessage(msg);

        if ("In".equals(mode) || "Out".equals(mode)) {
            final MqttMessage appInfo = host.getAppInfo();
            PositionList positionList = new PositionList();
            String extension = appInfo.getExtension();
            if (!StringUtil.isEmpty(extension)) {
                PositionList current = PositionList.fromJson(extension);
                if (current != null) {
                    positionList = current;
                }
            }

            // 设置附加位置
            Position locationPosition = null;
            // setLoading(true) must succeed before the menu content is copied; when it doesn't,
            // only positions already in the extension are sent.
            if (host.setLoading(true)) {
                MqttMessage newMessage = host.getMenuHelper().copyMessageContent();
                locationPosition = newMessage.getSupplement();
            }

            List<Position> list = positionList.getPositions();
            if (list == null) {
                list = new ArrayList<Position>();
            }
            if (locationPosition != null) {
                list.add(locationPosition);
                positionList.setPositions(list);
            }

            // With no positions at all nothing is sent and super.onClick is skipped; only a
            // refresh is requested.
            if (list.isEmpty()) {
                WidgetHelper.notifyRefresh(getHost());
                return;
            } else {
                // 设置最终的扩展信息
                extension = positionList.toJson();
                msg.setExtension(extension);
                loadData(msg);
            }
        } else if ("table".equals(mode)) {
            final MqttMessage appInfo = host.getAppInfo();
            // If loading can't start, nothing is sent and the click falls through to
            // super.onClick.
            if (host.setLoading(true)) {
                MqttMessage newMessage = host.getMenuHelper().copyMessageContent();
                Table table = mergeTableItems(appInfo, newMessage);

                // 设置覆盖后的表格数据，如果没有任何新增或修改，直接返回
                if (table == null || table.getData() == null || table.getData().isEmpty()) {
                    WidgetHelper.notifyRefresh(getHost());
                    return;
                } else {
                    msg.setTable(table);
                    loadData(msg);
                }
            }

        }

        // Reached after a send, or for modes other than In, Out and table.
        super.onClick(view);
    }
}
