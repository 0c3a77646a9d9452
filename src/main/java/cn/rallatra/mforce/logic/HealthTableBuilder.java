/*
 * Builds one table row per contact of an organisation and project, filling each row's result from
 * a matching JSON record in a Table. Record strings are parsed into Inventory objects. Each
 * contact then takes the first remaining record whose operator id equals its contact id. Returns
 * null when there are no contacts.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.Inventory;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.widget.common.table.TableItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class HealthTableBuilder extends ContextHolder {

    public HealthTableBuilder(Context context) {
        super(context);
    }

    /**
     * resultsSet and its data may be null or empty. Rows are still built in that case, just with
     * no result value.
     */
    public static ArrayList<TableItem> buildHealthRows(Context context, String orgId,
                                                       String projectId, String taskId, String nodeId, Table resultsSet) {
        ArrayList<TableItem> rows = null;
        ArrayList<Contact> contacts = Contact.listContactsByOrg(context, orgId, projectId);
        if (contacts != null && !contacts.isEmpty()) {
            ArrayList<Inventory> resultsArr = null;
            List<String> data = null;
            if (resultsSet != null) {
                data = resultsSet.getData();
                if (data != null && !data.isEmpty()) {
                    resultsArr = new ArrayList<Inventory>();
                    Gson gson = GsonHolder.getGsonExcludeStatic();
                    Inventory result = null;
                    // A string that fails to parse is logged and skipped, so one bad record does
                    // not drop the others.
                    for (String item : data) {
                        // Reset on each pass so a failed parse cannot reuse the previous record.
                        result = null;
                        try {
                            result = gson.fromJson(item, Inventory.class);
                        } catch (Exception e) {
                            AppLogger.logError("HealthManager",
                                "getRowDataByClassId fromJson error", e);
                        }
                        if (result != null) {
                            resultsArr.add(result);
                        }
                    }
                }
            }
            RowData rowData = null;
            String operatorId = "";
            // Rows follow the order of contacts returned by Contact.listContactsByOrg. A contact
            // with no matching record keeps a null result value.
            for (Contact op : contacts) {
                operatorId = op.getContactId();
                rowData = new RowData();
                rowData.setCategoryId(taskId);
                rowData.setProductName(nodeId);
                rowData.setFieldKey(operatorId);
                rowData.setDisplayName(op.getName());
                if (resultsArr != null && !resultsArr.isEmpty()) {
                    for (Inventory result : resultsArr) {
                        if (StringUtil.equalsNonNull(operatorId, result.getOperatorId())) {
                            rowData.setResultValue(result.getData());
                            // 从集合中移除，后续不需要再次查询
                            resultsArr.remove(result);
                            // Breaking right after the removal is required, because continuing a
                            // for-each loop over a list just modified would throw
                            // ConcurrentModificationException. The removal also stops a second
                            // contact with the same id from claiming the same record.
                            break;
                        }
                    }
                }
                // Created lazily, so the method returns null rather than an empty list when there
                // are no contacts.
                if (rows == null) {
                    rows = new ArrayList<TableItem>();
                }
                rows.add(new TableRowAdapter(context, rowData));
            }
        }
        return rows;
    }

}
