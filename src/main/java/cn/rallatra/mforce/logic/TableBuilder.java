/*
 * Static builders that turn inventory and product queries, or the JSON table of an MQTT message,
 * into flat lists of TableItem for table widgets. Three loaders group rows in first-seen order
 * with a LinkedHashMap and then emit a header item per group followed by that group's rows, so
 * list order encodes the grouping. Two loaders wrap rows in ManagerGridCallback, link each child
 * to the preceding header, count totals and selections, and drop headers left without children.
 * The loaders return null rather than an empty list when their source has no rows.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.logic.db.ProductRelation;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.soldalix.mforce.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableBuilder extends ContextHolder {

    /**
     * Reads columns 0 to 4 of the inventory cursor into RawRecord objects in one pass, then wraps
     * each in a MemberGridCallback in a second pass. Column 4 is read as an int and stored as its
     * decimal text, so 7 becomes "7". Returns null when the cursor is null or has no rows, and
     * closes the cursor on both paths.
     */
    public static ArrayList<TableItem> loadRowsFromCursor(Context ctx, String userId, String msgId, String appId) {
        Cursor cursor = ProductInfo.queryInventoryCursor(ctx, userId, msgId, appId);
        ArrayList<TableItem> result;
        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<RawRecord> records = new ArrayList<RawRecord>();
            while (cursor.moveToNext()) {
                RawRecord record = new RawRecord();
                records.add(record);
                record.code = cursor.getString(0);
                record.name = cursor.getString(1);
                record.unit = cursor.getString(2);
                record.category = cursor.getString(3);
                record.quantity = String.valueOf(cursor.getInt(4));
            }
            result = new ArrayList<TableItem>();
            for (RawRecord record : records) {
                result.add(new MemberGridCallback(record));
            }
            // records is only scratch storage; the wrappers hold the RawRecord objects themselves,
            // so clearing the list does not empty the rows.
            records.clear();
            BaseDao.closeCursor(cursor);
        } else {
            BaseDao.closeCursor(cursor);
            result = null;
        }
        return result;
    }


    /**
     * Picks the query from the arguments: a null msgId loads all of the user's rows for appId;
     * with a msgId, an empty key loads that message's rows sorted by inventoryId ascending, and a
     * non-empty key is passed to findByType. The rows are then bucketed by getGroupRule in
     * first-seen order and flattened, so rules A, B, A give [header A, row1, row3, header B,
     * row2].
     */
    public static ArrayList<TableItem> loadGroupedItems(Context ctx, String userId,
                                                        String msgId, String appId, String key) {
        ArrayList<Inventory> inventoryList;
        if (msgId == null) {
            inventoryList = Inventory.findByAppAndUser(ctx, userId, appId);
        } else if (StringUtil.isEmpty(key)) {
            inventoryList = Inventory.findByMsgIdOrdered(ctx, userId, msgId, appId,
                    "inventoryId ASC");
        } else {
            inventoryList = Inventory.findByType(ctx, userId, msgId, appId, key);
        }

        ArrayList<TableItem> result = null;
        if (inventoryList != null && !inventoryList.isEmpty()) {
            result = new ArrayList<TableItem>();
            LinkedHashMap groupMap = new LinkedHashMap();
            for (Inventory item : inventoryList) {
                String groupRule = item.getGroupRule();
                ArrayList group;
                if (!groupMap.containsKey(groupRule)) {
                    group = new ArrayList();
                    groupMap.put(groupRule, group);
                } else {
                    group = (ArrayList) groupMap.get(groupRule);
                }
                group.add(item);
            }
            // Clears the list returned by the query; the rows live on in groupMap until they are
            // copied into the result.
            inventoryList.clear();
            if (!groupMap.isEmpty()) {
                for (Object entryObject : groupMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObject;
                    // The key parameter is reused to hold each group's rule, since its original
                    // value is no longer needed after the query.
                    key = (String) entry.getKey();
                    ArrayList group = (ArrayList) entry.getValue();
                    if (group != null && !group.isEmpty()) {
                        // A group whose rule StringUtil.isEmpty accepts gets no header, so its
                        // rows directly follow the previous group's rows.
                        if (!StringUtil.isEmpty(key)) {
                            result.add(new FixedValueSource(key));
                        }
                        for (Object item : group) {
                            result.add(new ProductRowValues((Inventory) item));
                        }
                    }
                }
            }
            groupMap.clear();
        }
        return result;
    }

    /**
     * Returns null at once when appId is empty. Otherwise it keeps only join rows with a non-empty
     * group key in column 3 and builds an ItemRow of type "2" for each: name from column 2, info
     * id from 1, group key from 4, product code from 5, status from 6 (stored as the remark),
     * stock key from 7, and inventory id set to the column 3 key.
     */
    public static ArrayList<TableItem> loadCursorItems(Context ctx, String userId, String msgId, String appId, boolean showRequired) {
        ArrayList<TableItem> result = null;

        if (!StringUtil.isEmpty(appId)) {

            Cursor cursor = Inventory.queryProductJoin(ctx, msgId, appId, userId);
            if (cursor != null) {
                ArrayList items = new ArrayList();
                int count = cursor.getCount();
                if (count > 0) {
                    LinkedHashMap groups = new LinkedHashMap();
                    while (cursor.moveToNext()) {
                        String groupKey = cursor.getString(3);
                        if (!StringUtil.isEmpty(groupKey)) {
                            ArrayList group;
                            if (!groups.containsKey(groupKey)) {
                                group = new ArrayList();
                                groups.put(groupKey, group);
                            } else {
                                group = (ArrayList) groups.get(groupKey);
                            }
                            ItemRow row = new ItemRow();
                            row.setName(cursor.getString(2));
                            row.setInfoId(cursor.getString(1));
                            row.setType("2");
                            row.setGroupKey(cursor.getString(4));
                            row.setProductCode(cursor.getString(5));
                            row.setStockKey(cursor.getString(7));
                            String status = cursor.getString(6);
                            row.setRemark(status);
                            // With showRequired set, the four listed status codes get the
                            // localized widget_should_input text as their status code; any other
                            // status, and every row when showRequired is false, gets an empty
                            // status code.
                            if (showRequired) {
                                if ("1_1".equals(status)
                                        || "2_1".equals(status)
                                        || "3_1".equals(status)
                                        || "4_1".equals(status)) {
                                    row.setStatusCode(ctx
                                            .getString(R.string.widget_should_input));
                                } else {
                                    row.setStatusCode("");
                                }
                            } else {
                                row.setStatusCode("");
                            }
                            row.setInventoryId(groupKey);
                            group.add(row);
                        }
                    }
                    // When every cursor row had an empty group key, the cursor is closed here
                    // before the early return, because the close further down is skipped.
                    if (groups.isEmpty()) {
                        cursor.close();
                        return null;
                    }
                    for (Object entryObject : groups.entrySet()) {
                        Map.Entry entry = (Map.Entry) entryObject;
                        String key = (String) entry.getKey();
                        ArrayList group = (ArrayList) entry.getValue();
                        if (!StringUtil.isEmpty(key) && group != null
                                && !group.isEmpty()) {
                            // Each group is flattened as one header ItemRow of type "1" named by
                            // the key, followed by its rows, so keys K1 and K2 give [K1, a, b, K2,
                            // c].
                            ItemRow parent = new ItemRow();
                            parent.setName(key);
                            parent.setType("1");
                            items.add(parent);
                            items.addAll(group);

                        }
                    }
                    groups.clear();
                }
                cursor.close();
                if (!items.isEmpty()) {
                    result = new ArrayList<TableItem>();

                    // Section headers without any child rows are dropped.
                    ManagerGridCallback parent = null;
                    for (Object itemObject : items) {
                        ItemRow item = (ItemRow) itemObject;
                        // Each item is wrapped with the flag true; whether a wrapper counts as a
                        // header is decided by its isSectionHeader.
                        ManagerGridCallback row = new ManagerGridCallback(item, ctx, true);
                        if (row.isSectionHeader()) {
                            if (parent != null && parent.getTotal() <= 0) {
                                result.remove(parent);
                            }
                            parent = row;
                            result.add(row);
                        } else {
                            // A child seen before any header gets a null parent and is counted on
                            // no header.
                            row.setParent(parent);
                            if (parent != null) {
                                parent.incrementTotal();
                            }
                            result.add(row);
                            // A child counts as selected when column 4 gave it a non-empty group
                            // key; three children with keys "x", "" and "y" leave their header at
                            // total 3 and selected 2.
                            if (!StringUtil.isEmpty(item
                                    .getGroupKey()) && parent != null) {
                                parent.incrementSelected();
                            }
                        }
                    }

                    // The last header needs this separate check because no later header triggers
                    // its removal inside the loop.
                    if (parent != null && parent.getTotal() <= 0) {
                        result.remove(parent);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resolves productId to related product ids and reads their child rows (id, type, name) as
     * source rows. It then loads the rows for the distinct source ids and places each one after
     * the source whose id equals its category. Returns null when there are no related ids, the
     * first cursor is null, or a cursor yields no rows.
     */
    public static ArrayList<TableItem> loadJoinedItems(Context ctx, String userId, String productId,
                                                       HashMap<String, String> varry, boolean showRequired, boolean need) {
        ArrayList<TableItem> result = null;

        ArrayList productList = ProductRelation.findProductIds(ctx, userId,
                new String[]{productId});
        if (productList != null && !productList.isEmpty()) {
            Cursor cursor = ProductInfo.queryChildCursor(ctx, userId,
                    (String[]) productList.toArray(new String[productList.size()]));
            if (cursor != null) {
                ArrayList items = new ArrayList();
                ArrayList idList = new ArrayList();
                while (cursor.moveToNext()) {
                    ItemRow item = new ItemRow();
                    items.add(item);
                    item.setInfoId(cursor.getString(0));
                    item.setType(cursor.getString(1));
                    item.setName(cursor.getString(2));
                    String id = item.getInfoId();
                    // Duplicate ids are passed to the second query once, while the source rows
                    // themselves keep their duplicates.
                    if (!idList.contains(id)) {
                        idList.add(id);
                    }
                }
                cursor.close();
                if (idList.isEmpty()) {
                    return null;
                }
                cursor = ProductInfo.queryRelatedCursor(ctx, userId,
                        (String[]) idList.toArray(new String[idList.size()]));
                if (cursor != null) {
                    ArrayList rows = new ArrayList();
                    while (cursor.moveToNext()) {
                        ItemRow row = new ItemRow();
                        rows.add(row);
                        row.setInfoId(cursor.getString(0));
                        row.setType(cursor.getString(1));
                        row.setName(cursor.getString(2));
                        row.setCategoryName(cursor.getString(3));
                        String status = cursor.getString(4);
                        row.setRemark(status);
                        // Related rows get sort order 0 instead of the -1 default, an empty title
                        // text, and -1.0 in place of a zero price, so 3.5 stays 3.5 but 0 becomes
                        // -1.0.
                        row.setSortOrder(0L);
                        if (cursor.getFloat(5) == 0.0F) {
                            row.setPrice(-1.0F);
                        } else {
                            row.setPrice(cursor.getFloat(5));
                        }
                        row.setTitleText("");
                        // Same status rule as in loadCursorItems: only the four listed codes get
                        // the required text, and only while showRequired is set.
                        if (showRequired) {
                            if ("1_1".equals(status) || "2_1".equals(status)
                                    || "3_1".equals(status)
                                    || "4_1".equals(status)) {
                                row.setStatusCode(ctx
                                        .getString(R.string.widget_should_input));
                            } else {
                                row.setStatusCode("");
                            }
                        } else {
                            row.setStatusCode("");
                        }
                    }
                    cursor.close();
                    if (rows.isEmpty()) {
                        return null;
                    }
                    // Each source row is followed by the rows whose category is its id.
                    ArrayList joined = new ArrayList();
                    // For a source with id "10" and name "Fruit" and rows with categories "10" and
                    // "11", joined becomes [source, row1], with row1's inventory id set to
                    // "Fruit"; the "11" row matches no source and is dropped. A row whose category
                    // matches several sources is added once per match, as the same object.
                    for (Object sourceObject : items) {
                        ItemRow source = (ItemRow) sourceObject;
                        joined.add(source);
                        String id = source.getInfoId();
                        String name = source.getName();
                        for (Object targetObject : rows) {
                            ItemRow target = (ItemRow) targetObject;
                            if (StringUtil.equalsNonNull(target
                                    .getCategoryName(), id)) {
                                target.setInventoryId(name);
                                joined.add(target);
                            }
                        }
                    }

                    result = new ArrayList<TableItem>();
                    ManagerGridCallback parent = null;
                    for (Object itemObject : joined) {
                        ItemRow item = (ItemRow) itemObject;
                        // Here the wrapper flag comes from need, whereas loadCursorItems always
                        // passes true.
                        ManagerGridCallback row = new ManagerGridCallback(item,
                                ctx, need);
                        if (row.isSectionHeader()) {
                            if (parent != null && parent.getTotal() <= 0) {
                                result.remove(parent);
                            }
                            parent = row;
                            result.add(row);
                        } else {
                            row.setParent(parent);
                            if (parent != null) {
                                parent.incrementTotal();
                            }
                            result.add(row);
                            String id = item.getInfoId();
                            // Selection comes from varry: a child whose info id is a key there
                            // takes the mapped value as its group key and raises its header's
                            // selected count. Children absent from varry, or every child when
                            // varry is null, stay unselected.
                            if (varry == null
                                    || !varry.containsKey(id)) continue;
                            item.setGroupKey(varry.get(id));
                            if (parent != null) {
                                parent.incrementSelected();
                            }
                        }
                    }

                    // As in loadCursorItems, the final header needs this separate check.
                    if (parent != null && parent.getTotal() <= 0) {
                        result.remove(parent);
                    }
                    rows.clear();
                } else {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Wraps each of the user's products in an ItemRowValues after setting its inventory from map,
     * keyed by info id: a mapped "12" gives 12, and a missing id or a null map gives 0. A mapped
     * value that is not a valid long makes Long.parseLong throw NumberFormatException, which
     * aborts the whole load.
     */
    public static ArrayList<TableItem> loadPriceItems(Context ctx, String userId, HashMap<String, String> map) {
        ArrayList<TableItem> result = null;
        ArrayList<ProductInfo> productList = ProductInfo.queryByUserId(ctx, userId);
        if (productList != null && !productList.isEmpty()) {

            result = new ArrayList<TableItem>(productList.size());
            for (ProductInfo item : productList) {
                String id = item.getInfoId();
                if (map != null && map.containsKey(id)) {
                    item.setInventory(Long.parseLong(map.get(id)));
                } else {
                    item.setInventory(0L);
                }
                result.add(new ItemRowValues(item));
            }
            // Clears the query's list; the ProductInfo objects live on inside the wrappers.
            productList.clear();

        }
        return result;
    }

    /**
     * Parses each string in the message table's data as a JSON object and groups the objects by
     * their "grouping" field in first-seen order. It emits a FixedValueSource header for each
     * non-empty key, followed by a JsonRow for each element. Returns null when the message has no
     * table or its data list is null or empty.
     */
    public static ArrayList<TableItem> loadJsonRows(MqttMessage message) {
        ArrayList<TableItem> result = null;
        Table table = message.getTable();
        if (table != null) {
            List<String> rawList = table.getData();
            if (rawList != null && !rawList.isEmpty()) {

                result = new ArrayList<TableItem>();
                JsonParser parser = new JsonParser();
                // Rows without a "grouping" field stay in the previous row's group.
                String key = "";
                // Rows before the first "grouping" field are filed under the key ""; entries {},
                // {grouping:A}, {}, {grouping:B} give groups "":[r1], A:[r2, r3], B:[r4].
                LinkedHashMap<String, ArrayList<JsonElement>> groups = new LinkedHashMap<String, ArrayList<JsonElement>>();
                for (String s : rawList) {
                    // A string that is not valid JSON makes parse throw, and a value that is not
                    // an object makes getAsJsonObject throw, so one bad entry aborts the whole
                    // list.
                    JsonElement je = parser.parse(s);
                    JsonObject obj = je.getAsJsonObject();
                    if (obj.has("grouping")) {
                        key = obj.get("grouping").getAsString();
                    }

                    if (!groups.containsKey(key)) {
                        groups.put(key, new ArrayList<JsonElement>());
                    }

                    ArrayList<JsonElement> group = groups.get(key);
                    if (group == null) {
                        group = new ArrayList<JsonElement>();
                        groups.put(key, group);
                    }
                    group.add(je);
                }
                rawList.clear();
                if (!groups.isEmpty()) {
                    for (Map.Entry<String, ArrayList<JsonElement>> entry : groups.entrySet()) {
                        key = entry.getKey();
                        ArrayList<JsonElement> group = entry.getValue();
                        if (group != null && !group.isEmpty()) {

                            if (!StringUtil.isEmpty(key)) {
                                result.add(new FixedValueSource(key));
                            }
                            for (Object item : group) {
                                if (((JsonElement) item).isJsonObject()) {
                                    result.add(new JsonRow(
                                            ((JsonElement) item)
                                                    .getAsJsonObject()));
                                }
                            }
                        }
                    }
                    groups.clear();
                }
            }
        }
        return result;
    }


    /**
     * Passes null to ContextHolder; every builder here is static, so callers never need an
     * instance.
     */
    protected TableBuilder() {
        super(null);
    }
}
