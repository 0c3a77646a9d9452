/*
 * Read-only link placing a product under a parent id, plus the link's own id.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class ItemRelation extends StatusBase {
    public String getProductId() {
        return productId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    private String productId;
    private String parentId;
    private String id;
}
