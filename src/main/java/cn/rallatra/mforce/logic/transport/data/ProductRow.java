/*
 * Mutable product row with id, name and a data string, all stored as given with no checks.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class ProductRow {
    public final String getProductId() {
        return productId;
    }

    public final void setProductId(String id) {
        this.productId = id;
    }

    public final String getProductName() {
        return productName;
    }

    public final void setProductName(String name) {
        this.productName = name;
    }

    public final String getData() {
        return this.data;
    }

    public final void setData(String item) {

        this.data = item;
    }

    private String productId;
    private String productName;
    /**
     * data is an opaque string; this class neither parses nor validates it.
     */
    private String data;
}
