/*
 * Read-only link from a product id to a user id, with the link's own id and creation time, filled
 * from JSON.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class ProductUserRelation extends StatusBase {

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    private String id;
    private String createTime;
    private String productId;
    private String userId;
}
