package cn.rallatra.mforce.logic.transport.data;

/**
 * One filled row of a product table form (amount and, where the table has one, unit price of a
 * product), sent as JSON in the table data.
 */
public class ProductAmountData {
    private String id;
    private String productId;
    private String productName;
    private String grouping;
    private long amount;
    private float price;

    public final void setId(String id) {
        this.id = id;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }

    public final void setGrouping(String grouping) {
        this.grouping = grouping;
    }

    public final void setAmount(long amount) {
        this.amount = amount;
    }

    public final void setPrice(float price) {
        this.price = price;
    }
}
