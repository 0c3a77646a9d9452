/*
 * Plain mutable record for one table row: a category id, a product name, a field key, a display
 * name and a result value. HealthTableBuilder fills it with the task id, node id, contact id,
 * contact name and matched result. TableRowAdapter reads it back to produce cell text.
 */
package cn.rallatra.mforce.logic;

public final class RowData {

    private String categoryId;
    private String productName;
    private String fieldKey;
    private String displayName;
    private String resultValue;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getResultValue() {
        return resultValue;
    }

    public void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }

}
