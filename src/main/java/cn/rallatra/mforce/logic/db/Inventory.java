package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * One stock row (product line) of an app message, in the Inventory table (InviteUris.baseUri):
 * the product, the amounts before and after (-1 when unknown), the expired amount, the price, the
 * operator and the group rule it is listed under. Unset fields are skipped on write.
 */
public final class Inventory extends BaseDao {

    private static final Uri uri = InviteUris.baseUri;

    /**
     * fromCursor reads by position.
     */
    private static final String[] columns = {
            "_id", "userId", "appId", "msgId", "inventoryId", "msgTimeId", "productId",
            "productName", "previousAmount", "amount", "type", "expiredAmount", "status",
            "groupRule", "data", "operator", "operatorUserId", "price", "ext", "time"
    };

    private static final String[] inventoryIdColumns = { "inventoryId" };

    /**
     * This drops rows with status '0' or 'd' from every live query. The IS NULL arm is needed
     * because NOT IN against a null status is not true in SQL, and those rows would vanish. The
     * string starts with AND so it can be appended to a where clause.
     */
    private static final String LIVE = " AND (status NOT IN ('0','d') OR status IS NULL)";

    private String appId;

    private String msgId;

    private String inventoryId;

    private String msgTimeId;

    private String productId;

    private String productName;

    /**
     * -1 marks unset for the amounts and the price. fromCursor maps SQL null to -1 and fillValues
     * skips -1, so a real amount or price of -1 cannot be stored.
     */
    private long previousAmount = -1L;

    private long amount = -1L;

    private String type;

    private long expiredAmount = -1L;

    private String status;

    private String groupRule;

    private String data;

    private String operator;

    private String operatorUserId;

    private float price = -1.0f;

    private String extension;

    private String time;

    private static Inventory fromCursor(Cursor c) {
        Inventory item = new Inventory();
        item.setId(c.getLong(0));
        item.setUserId(c.getString(1));
        item.appId = c.getString(2);
        item.msgId = c.getString(3);
        item.inventoryId = c.getString(4);
        item.msgTimeId = c.getString(5);
        item.productId = c.getString(6);
        item.productName = c.getString(7);
        item.previousAmount = c.isNull(8) ? -1L : c.getLong(8);
        item.amount = c.isNull(9) ? -1L : c.getLong(9);
        item.type = c.getString(10);
        item.expiredAmount = c.isNull(11) ? -1L : c.getLong(11);
        item.status = c.getString(12);
        item.groupRule = c.getString(13);
        item.data = c.getString(14);
        item.operator = c.getString(15);
        item.operatorUserId = c.getString(16);
        item.price = c.isNull(17) ? -1.0f : c.getFloat(17);
        item.extension = c.getString(18);
        item.time = c.getString(19);
        return item;
    }

    /**
     * All rows of the cursor, or null for none; the cursor is closed.
     */
    private static ArrayList<Inventory> readList(Cursor c) {
        ArrayList<Inventory> list = null;
        try {
            // No rows gives null, not an empty list; every finder below passes this on.
            if (getRowCount(c) > 0) {
                list = new ArrayList<Inventory>();
                while (c.moveToNext()) {
                    list.add(fromCursor(c));
                }
            }
        } finally {
            closeCursor(c);
        }
        return list;
    }

    /**
     * The message's live rows in stored order.
     */
    public static ArrayList<Inventory> findByMsgId(Context context, String appId, String msgId,
            String userId) {
        // _id ascending is insertion order.
        return readList(queryRowsOrdered(context, uri, columns,
                "appId=? AND msgId=? AND userId=?" + LIVE, new String[] { appId, msgId, userId },
                "_id ASC"));
    }

    public static ArrayList<Inventory> findByMsgIdOrdered(Context context, String userId,
            String msgId, String appId, String orderBy) {
        // orderBy goes into the query as given, so it must be a valid order clause over
        // Inventory's columns.
        return readList(queryRowsOrdered(context, uri, columns,
                "appId=? AND msgId=? AND userId=?" + LIVE, new String[] { appId, msgId, userId },
                orderBy));
    }

    /**
     * The message's live rows of one type.
     */
    public static ArrayList<Inventory> findByType(Context context, String userId, String msgId,
            String appId, String type) {
        return readList(queryRowsOrdered(context, uri, columns,
                "appId=? AND msgId=? AND type=? AND userId=?" + LIVE,
                new String[] { appId, msgId, type, userId }, "inventoryId ASC"));
    }

    /**
     * All live rows of the app.
     */
    public static ArrayList<Inventory> findByAppAndUser(Context context, String userId, String appId) {
        return readList(queryRowsOrdered(context, uri, columns, "appId=? AND userId=?" + LIVE,
                new String[] { appId, userId }, "inventoryId ASC"));
    }

    /**
     * The message's live rows filed under a group rule (e.g. a check category).
     */
    public static ArrayList<Inventory> findByMsgIdAndProduct(Context context, String appId,
            String msgId, String userId, String groupRule) {
        return readList(queryRowsOrdered(context, uri, columns,
                "appId=? AND msgId=? AND groupRule=? AND userId=?" + LIVE,
                new String[] { appId, msgId, groupRule, userId }, "_id ASC"));
    }

    /**
     * The message's live rows written by one operator (contact).
     */
    public static ArrayList<Inventory> findByOperatorUser(Context context, String appId,
            String msgId, String userId, String operator) {
        return readList(queryRowsOrdered(context, uri, columns,
                "appId=? AND msgId=? AND operator=? AND userId=?" + LIVE,
                new String[] { appId, msgId, operator, userId }, "_id ASC"));
    }

    /**
     * The message's live rows of one product.
     */
    public static ArrayList<Inventory> findByProduct(Context context, String appId, String msgId,
            String userId, String productId) {
        return readList(queryRowsOrdered(context, uri, columns,
                "appId=? AND msgId=? AND productId=? AND userId=?" + LIVE,
                new String[] { appId, msgId, productId, userId }, "_id ASC"));
    }

    public static Inventory findById(Context context, String appId, String inventoryId,
            String userId) {
        // No live filter here: rows with status '0' or 'd' are found too.
        Cursor c = queryRows(context, uri, columns, "appId=? AND inventoryId=? AND userId=?",
                new String[] { appId, inventoryId, userId });
        try {
            return hasFirstRow(c) ? fromCursor(c) : null;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Those of inventoryIds already stored for the message, or null.
     */
    public static ArrayList<String> findInventoryIds(Context context, String[] inventoryIds,
            String appId, String msgId, String userId) {
        // There is no live filter, so ids of hidden rows count as stored.
        return queryStringsByIds(context, uri, inventoryIdColumns, "inventoryId", inventoryIds,
                new String[] { "appId", "msgId", "userId" }, new String[] { appId, msgId, userId });
    }

    /**
     * The total amount of the message's live rows; 0 for none.
     */
    public static int sumAmountByMsgId(Context context, String msgId, String userId) {
        // Rows whose amount is 0, negative or null add nothing, and the live filter applies. For
        // example, live amounts 5, 3 and null give 8.
        return getFirstInt(queryRows(context, uri, new String[] { "SUM(amount)" },
                "msgId=? AND amount>0 AND userId=?" + LIVE, new String[] { msgId, userId }));
    }

    /**
     * One row per message (Inventory LEFT JOIN AppMsg LEFT JOIN MsgMember, grouped by message)
     * whose member of this type is listed: the message id, the member's name, the product and
     * the message's summary.
     */
    public static Cursor queryMemberJoin(Context context, String userId, String memberType) {
        // The equalities in the where clause drop rows without a matching AppMsg or MsgMember, so
        // the joins act as inner joins. Only Inventory's status is filtered.
        return queryRowsOrdered(context, InviteUris.inviteUri,
                new String[] { "Inventory.msgId", "MsgMember.userName", "Inventory.productName",
                        "AppMsg.summary" },
                "AppMsg.msgId=Inventory.msgId AND AppMsg.userId=Inventory.userId"
                        + " AND MsgMember.msgId=Inventory.msgId AND MsgMember.userId=Inventory.userId"
                        + " AND MsgMember.memberType=? AND Inventory.userId=?"
                        + " AND (Inventory.status NOT IN ('0','d') OR Inventory.status IS NULL)",
                new String[] { memberType, userId }, null);
    }

    /**
     * The message's rows with their product properties (Inventory LEFT JOIN ProductProperty):
     * 0 _id, 1 productId, 2 productName, 3 inventoryId, 4 group rule, 5 property value (the
     * product code), 6 status, 7 property key.
     */
    public static Cursor queryProductJoin(Context context, String msgId, String appId, String userId) {
        // A product with several properties gives one row per property; one with none gives a row
        // with nulls at 5 and 7. The ordering keeps each group rule's rows together in insertion
        // order.
        return queryRowsOrdered(context, InviteUris.hippUri,
                new String[] { "Inventory._id", "Inventory.productId", "Inventory.productName",
                        "Inventory.inventoryId", "Inventory.groupRule", "ProductProperty.value",
                        "Inventory.status", "ProductProperty.key" },
                "Inventory.appId=? AND Inventory.msgId=? AND Inventory.userId=?"
                        + " AND (Inventory.status NOT IN ('0','d') OR Inventory.status IS NULL)",
                new String[] { appId, msgId, userId }, "Inventory.groupRule, Inventory._id");
    }

    @Override
    public final void fillValues(ContentValues values) {
        // Only set values are written, so an update leaves unset columns as stored. The extension
        // field goes to the ext column.
        String userId = getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
        if (appId != null) {
            values.put("appId", appId);
        }
        if (msgId != null) {
            values.put("msgId", msgId);
        }
        if (inventoryId != null) {
            values.put("inventoryId", inventoryId);
        }
        if (msgTimeId != null) {
            values.put("msgTimeId", msgTimeId);
        }
        if (productId != null) {
            values.put("productId", productId);
        }
        if (productName != null) {
            values.put("productName", productName);
        }
        if (previousAmount != -1L) {
            values.put("previousAmount", previousAmount);
        }
        if (amount != -1L) {
            values.put("amount", amount);
        }
        if (type != null) {
            values.put("type", type);
        }
        if (expiredAmount != -1L) {
            values.put("expiredAmount", expiredAmount);
        }
        if (status != null) {
            values.put("status", status);
        }
        if (groupRule != null) {
            values.put("groupRule", groupRule);
        }
        if (data != null) {
            values.put("data", data);
        }
        if (operator != null) {
            values.put("operator", operator);
        }
        if (operatorUserId != null) {
            values.put("operatorUserId", operatorUserId);
        }
        // The sentinel is compared exactly. A price read back as null becomes -1.0f and is skipped
        // on the next write.
        if (price != -1.0f) {
            values.put("price", price);
        }
        if (extension != null) {
            values.put("ext", extension);
        }
        if (time != null) {
            values.put("time", time);
        }
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getInventoryId() {
        return inventoryId;
    }

    public final void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public final void setMsgTimeId(String msgTimeId) {
        this.msgTimeId = msgTimeId;
    }

    public final String getProductId() {
        return productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getProductName() {
        return productName;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }

    public final long getPreviousAmount() {
        return previousAmount;
    }

    public final void setPreviousAmount(long previousAmount) {
        this.previousAmount = previousAmount;
    }

    public final long getAmount() {
        return amount;
    }

    public final void setAmount(long amount) {
        this.amount = amount;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final long getExpiredAmount() {
        return expiredAmount;
    }

    public final void setExpiredAmount(long expiredAmount) {
        this.expiredAmount = expiredAmount;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getGroupRule() {
        return groupRule;
    }

    public final void setGroupRule(String groupRule) {
        this.groupRule = groupRule;
    }

    public final String getData() {
        return data;
    }

    public final void setData(String data) {
        this.data = data;
    }

    /**
     * The operator (contact) who wrote the row.
     */
    public final String getOperatorId() {
        return operator;
    }

    public final void setOperator(String operator) {
        this.operator = operator;
    }

    public final String getOperatorUserId() {
        return operatorUserId;
    }

    public final void setOperatorUserId(String operatorUserId) {
        this.operatorUserId = operatorUserId;
    }

    public final float getPrice() {
        return price;
    }

    public final void setPrice(float price) {
        this.price = price;
    }

    /**
     * This reads the extension field, which setExtension fills and which is stored as ext.
     */
    public final String getExt() {
        return extension;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String time) {
        this.time = time;
    }
}
