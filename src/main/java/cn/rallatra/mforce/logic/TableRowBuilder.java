/*
 * Turns the JSON strings in a message's Table into table rows grouped by their grouping field, and
 * collects distinct data strings across messages. buildTableRows parses each string as a JSON
 * object and puts it under the last grouping value seen, keeping groups in first-seen order. It
 * emits a header row before each named group. collectUniqueValues walks a message's content
 * message list, or the message itself when that list is empty. It adds each data string not
 * already present.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.soldalix.mforce.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class TableRowBuilder {

    /**
     * Returns null when the message has no Table, and a single hidden placeholder row when the
     * Table has no data. Otherwise it returns header and JSON rows. Every data string must parse
     * to a JSON object, since a malformed or non-object string throws.
     */
    public static ArrayList<TableItem> buildTableRows(Context context, MqttMessage appMsg) {
        Table dataSet = appMsg.getTable();
        ArrayList<TableItem> rows = null;
        ArrayList<JsonElement> groupRow = null;
        JsonParser parser = null;
        // Declared outside the loop, so an item without a grouping key joins the group of the last
        // earlier item that had one. Items that come before any grouping fall into the
        // empty-string group.
        String grouping = "";
        if (dataSet == null) {
            rows = null;
        } else {
            List<String> dataList = dataSet.getData();
            rows = new ArrayList<TableItem>();
            if (dataList != null && !dataList.isEmpty()) {
                parser = new JsonParser();
                // LinkedHashMap keeps groups in the order their first item appeared, which fixes
                // the order of sections in the output.
                LinkedHashMap<String, ArrayList<JsonElement>> groups = new LinkedHashMap<String, ArrayList<JsonElement>>();
                JsonObject obj = null;
                for (String dataItem : dataList) {
                    JsonElement element = parser.parse(dataItem);
                    obj = element.getAsJsonObject();
                    if (obj.has("grouping")) {
                        grouping = obj.get("grouping").getAsString();
                    }
                    // Non-empty groupings get a bucket here, and the empty grouping gets one from
                    // the null check below. Example: items with grouping A, none, then B give
                    // group A holding the first two items and group B holding the third.
                    if (!StringUtil.isEmpty(grouping) && !groups.containsKey(grouping)) {
                        groups.put(grouping, new ArrayList<JsonElement>());
                    }
                    groupRow = groups.get(grouping);
                    if (groupRow == null) {
                        groupRow = new ArrayList<JsonElement>();
                        groups.put(grouping, groupRow);
                    }
                    if (element.isJsonObject()) {
                        groupRow.add(element);
                    }
                }
                if (!groups.isEmpty()) {
                    Set<java.util.Map.Entry<String, ArrayList<JsonElement>>> groupsEntries = groups
                        .entrySet();
                    for (java.util.Map.Entry<String, ArrayList<JsonElement>> entry : groupsEntries) {
                        grouping = entry.getKey();
                        groupRow = entry.getValue();
                        if (groupRow != null && !groupRow.isEmpty()) {
                            // The empty-string group gets no header, so its rows appear directly.
                            // Each named group gets a FixedValueSource header carrying the
                            // grouping text.
                            if (!StringUtil.isEmpty(grouping)) {
                                rows.add(new FixedValueSource(grouping));
                            }
                            for (JsonElement item : groupRow) {
                                if (item.isJsonObject()) {
                                    rows.add(new JsonRow(item.getAsJsonObject()));
                                }
                            }
                        }
                    }
                    groups.clear();
                }
            } else {
                // With a Table but no data, the list holds one ConstantColumn with the
                // no_field_work text, set invisible. Callers therefore receive a non-empty list
                // rather than null.
                String defaultValue = context.getString(R.string.no_field_work);
                ConstantColumn row = new ConstantColumn(defaultValue);
                row.setVisible(false);
                rows.add(row);
            }

        }
        return rows;
    }

    /**
     * Adds into and returns the same valuesDistinct list, which must be non-null. Existing entries
     * are kept, and new values keep their order of first appearance. Because of contains, each add
     * costs time linear in the list size.
     */
    public static ArrayList<String> collectUniqueValues(
        ArrayList<String> valuesDistinct, MqttMessage appMsg) {
        List<String> valuesList = null;
        // When this list is non-empty, the outer message's own Table is not read.
        List<MqttMessage> mfandroidMsgList = appMsg.getMfAndroidContentMessageList();
        if (mfandroidMsgList != null && !mfandroidMsgList.isEmpty()) {
            for (MqttMessage msg : mfandroidMsgList) {
                valuesList = getValueList(msg);
                if (valuesList != null && !valuesList.isEmpty()) {
                    for (String value : valuesList) {
                        // 区分列表中是否已存在相同值
                        if (!valuesDistinct.contains(value)) {
                            valuesDistinct.add(value);
                        }
                    }
                }
            }
        } else {
            valuesList = getValueList(appMsg);
            if (valuesList != null && !valuesList.isEmpty()) {
                for (String value : valuesList) {
                    // 区分列表中是否已存在相同值
                    if (!valuesDistinct.contains(value)) {
                        valuesDistinct.add(value);
                    }
                }
            }
        }
        return valuesDistinct;
    }

    /**
     * Returns a new list copying the Table's data strings. Returns null when the message has no
     * Table or its data is null or empty.
     */
    private static List<String> getValueList(MqttMessage mfandroidMsg) {
        List<String> valuesList;
        Table dataSet;
        List<String> data;
        dataSet = mfandroidMsg.getTable();
        valuesList = null;
        if (dataSet != null) {
            data = dataSet.getData();
            List<String> items = new ArrayList<String>();
            if (data != null && !data.isEmpty()) {
                for (String item : data) {
                    items.add(item);
                }
                valuesList = items;
            }
        }
        return valuesList;
    }

}
