/*
 * Product item record filled from JSON, as in ItemInfo.items. Some fields (id, name, parentId,
 * creatorId, companyId, type) also have setters, so an item can be edited or built locally.
 * Inventory and price stay Strings, so any arithmetic needs the caller to parse them.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class Item extends StatusBase {

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * parentId can be written but has no getter in this class.
     */
    public void setParentId(String val) {
        parentId = val;
    }

    public String getInventory() {
        return inventory;
    }

    public void setId(String val) {
        id = val;
    }

    public String getPrice() {
        return price;
    }

    public void setName(String val) {
        name = val;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String val) {
        creatorId = val;
    }

    public void setCompanyId(String val) {
        companyId = val;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setType(String val) {
        type = val;
    }

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    private String id;
    private String name;
    private String parentId;
    private String inventory;
    private String price;
    private String creatorId;
    private String companyId;
    private String createTime;
    private String lastModifyTime;
    private String type;
}
