/*
 * Product row that extends ProductInfo with extra string fields and a sort order; TableBuilder
 * fills it from cursor columns before wrapping it for display. setTitle and setProductId are
 * aliases that write ProductInfo's name and info id through setName and setInfoId.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.db.ProductInfo;

public final class ItemRow extends ProductInfo {
    private String categoryName;
    private String groupKey;
    /**
     * TableBuilder stores either the row's group key or the name of the source row it was joined
     * under.
     */
    private String inventoryId;
    /**
     * TableBuilder puts the raw status code from the cursor here.
     */
    private String remark;
    /**
     * Holds either the localized should-input text or an empty string, chosen by TableBuilder from
     * the status.
     */
    private String statusCode;
    private String titleText;
    private String stockKey;
    private String productCode;
    /**
     * Stays -1 until set; TableBuilder sets 0 on the related product rows it loads.
     */
    private long sortOrder = -1L;


    public final long getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public final String getTitleText() {
        return titleText;
    }

    public final void setStockKey(String stockKey) {
        this.stockKey = stockKey;
    }

    public final String getStockKey() {
        return stockKey;
    }

    public final void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public final String getProductCode() {
        return productCode;
    }

    public final void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public final String getInventoryId() {
        return inventoryId;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public final String getStatusCode() {
        return statusCode;
    }

    public final void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public final String getGroupKey() {
        return groupKey;
    }

    public final void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final void setTitle(String title) {
        setName(title);
    }

    public final void setProductId(String productId) {
        setInfoId(productId);
    }
}
