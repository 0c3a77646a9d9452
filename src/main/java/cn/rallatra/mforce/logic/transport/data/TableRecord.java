/*
 * One record of table data with two groups of fields: key, title, value, category, remark and
 * group title; and id, product, grouping, operator, price, amount and free-form data. Instances
 * are built by hand through the setters or parsed by fromJson, and toJson writes them back with
 * the shared Gson instance.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

public class TableRecord {
    private String key;
    private String title;
    private String value;
    private String category;
    private String remark;
    private String groupTitle;

    private final static String TAG = "Table.Data";
    private String id;
    private String data;
    private String productId;
    private String productName;
    private String grouping;
    /**
     * operatorId and price are boxed and stay null until setOperatorId or setPrice boxes a
     * primitive into them.
     */
    private Long operatorId;
    private Float price;
    private String operator;
    /**
     * amount is a string even though setAmount takes a long.
     */
    private String amount;

    /**
     * Logs and returns null when Gson throws; null or empty input also yields null.
     */
    public static TableRecord fromJson(final String data) {
        TableRecord object = null;
        try {
            object = GsonHolder.getGsonExcludeStatic().fromJson(data, TableRecord.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return object;
    }

    public final String getGrouping() {
        return this.grouping;
    }

    /**
     * Boxes the float, so setPrice(9.5f) makes the field Float 9.5, which is written as a JSON
     * number.
     */
    public final void setPrice(final float price) {
        this.price = Float.valueOf(price);
    }

    public final void setOperatorId(final long operatorId) {
        this.operatorId = Long.valueOf(operatorId);
    }

    public final void setOperator(final String operator) {
        this.operator = operator;
    }

    public final String getProductId() {
        return this.productId;
    }

    /**
     * Formats the long as decimal text: setAmount(120) stores "120", and a negative value keeps
     * its sign, so -5 becomes "-5".
     */
    public final void setAmount(final long amount) {
        this.amount = String.valueOf(amount);
    }

    public final void setGrouping(final String grouping) {
        this.grouping = grouping;
    }

    public final String getProductName() {
        return this.productName;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final String getData() {
        return this.data;
    }

    public final void setProductId(final String productId) {
        this.productId = productId;
    }

    /**
     * Writes both field groups; fields never set stay null.
     */
    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, TableRecord.class);
    }

    public final void setProductName(final String productName) {
        this.productName = productName;
    }

    public final void setData(final String data) {
        this.data = data;
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    /**
     * category and remark have no getters; outside this class they can be read back only from the
     * toJson output.
     */
    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getGroupTitle() {
        return groupTitle;
    }
}
