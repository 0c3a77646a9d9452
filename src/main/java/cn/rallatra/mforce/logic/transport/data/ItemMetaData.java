/*
 * Read-only key and value entry tied to a product by productId, with metaType beside the raw obj
 * text; nothing here decodes obj.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class ItemMetaData extends StatusBase {
    public String getId() {
        return id;
    }


    public String getMetaType() {
        return metaType;
    }


    public String getObj() {
        return obj;
    }


    public String getLastModifyTime() {
        return lastModifyTime;
    }


    public String getProductId() {
        return productId;
    }


    public String getKey() {
        return key;
    }


    public String getCreateTime() {
        return createTime;
    }

    /**
     * createTime and lastModifyTime are kept as the received strings, with no date parsing.
     */
    private String id;
    private String key;
    private String productId;
    private String obj;
    private String metaType;
    private String createTime;
    private String lastModifyTime;
}
