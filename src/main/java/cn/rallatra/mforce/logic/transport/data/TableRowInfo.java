package cn.rallatra.mforce.logic.transport.data;

/**
 * One row of a product table form as submitted: the product, the value entered (data) and the
 * operator the row belongs to.
 */
public class TableRowInfo {
    private String productId;
    private String productName;
    private String data;
    private Long operatorId;
    private String operator;

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public final void setOperator(String operator) {
        this.operator = operator;
    }
}
