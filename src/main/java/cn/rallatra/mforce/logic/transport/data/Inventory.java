/*
 * One inventory record for a product: current, previous and expired amounts, operator, price,
 * type, grouping, time and free-form data, on top of BaseEntity's id, status and timestamps. Every
 * quantity and price is kept as a string and handed back unparsed. fromJson builds instances from
 * JSON, while the setters let callers fill only part of the record by hand: operator id, data,
 * grouping, product id and product name.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

/**
 * 库存记录
 *
 */
public class Inventory extends BaseEntity {
    private final static String TAG = "Inventory";
    private String productId;
    private String productName;
    /**
     * amount, previousAmount and expiredAmount are strings; comparing them numerically needs
     * parsing by the caller.
     */
    private String amount;
    private String previousAmount;
    private String operator;
    private String operatorId;
    private String expiredAmount;
    private String data;
    /**
     * msgId, time, type, extension, price and setTimeId have getters only, so they are set only
     * reflectively, for example by Gson.
     */
    private String msgId;
    private String grouping;
    private String time;
    private String type;
    private String extension;
    private String price;
    private String setTimeId;


    /**
     * Logs the exception and returns null when parsing fails; null or empty input also gives null,
     * so the result must be null-checked.
     */
    public static Inventory fromJson(final String data) {
        Inventory object = null;
        try {
            object = GsonHolder.getGsonExcludeStatic().fromJson(data, Inventory.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return object;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setOperatorId(final String operatorId) {
        this.operatorId = operatorId;
    }

    public final String getExtension() {
        return this.extension;
    }

    /**
     * data is a free-form string stored as given, with no format check.
     */
    public final void setData(final String data) {
        this.data = data;
    }

    public final String getPrice() {
        return this.price;
    }

    public final void setGrouping(final String grouping) {
        this.grouping = grouping;
    }

    public final String getOperatorId() {
        return this.operatorId;
    }

    public final void setProductId(final String productId) {
        this.productId = productId;
    }

    public final String getOperator() {
        return this.operator;
    }

    public final void setProductName(final String productName) {
        this.productName = productName;
    }

    public final String getData() {
        return this.data;
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final String getSetTimeId() {
        return this.setTimeId;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final String getProductName() {
        return this.productName;
    }

    public final String getPreviousAmount() {
        return this.previousAmount;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getType() {
        return this.type;
    }

    public final String getExpiredAmount() {
        return this.expiredAmount;
    }

    public final String getGrouping() {
        return this.grouping;
    }
}
