/*
 * Adapts an ItemRow to a table row. It answers cell text by column name and keeps edited cells per
 * position in a SparseArray, which takes precedence over most computed columns. Section-header
 * rows (item type "1") keep counts of their children and of selected children, and when showTitle
 * is set their name is formatted with those counts. A second group of methods exposes the same
 * values under other names, each delegating to a primary method.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.util.SparseArray;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.soldalix.mforce.R;

public final class ManagerGridCallback implements ItemSource, TableItem {
    private ItemRow item;
    private Context context;
    private boolean showTitle;
    /**
     * Created lazily by setCellText and keyed by cell position, not by column name.
     */
    private SparseArray<String> values;

    private int total;
    /**
     * Stays within 0..total because incrementSelected and decrementSelected guard both ends; total
     * only grows.
     */
    private int selected;
    private ManagerGridCallback parent;

    public ManagerGridCallback(ItemRow item, Context context, boolean showTitle) {
        this.item = item;
        this.context = context;
        this.showTitle = showTitle;
    }


    @Override
    public String getId() {
        return item.getInfoId();
    }

    @Override
    public String getCellText(int position, String columnName, boolean topic) {
        String value = null;
        if ("name".equals(columnName) || "productName".equals(columnName)) {
            value = getUnit();
        } else if (values != null && values.indexOfKey(position) >= 0) {
            value = values.get(position);
        }else if("operator".equals(columnName)){
            value = item.getGroupKey();
        }else if("valueType".equals(columnName) && !topic || "valueType".equals(columnName)){
            value = item.getInfoId();
            if(StringUtil.isEmpty(value))
                value = item.getTitleText();
        }else if("price".equals(columnName)){
            float price = item.getPrice();
            // A price of exactly -1 shows as an empty cell; any other price is shown as written,
            // for example 2.5 shows as "2.5".
            if(price == -1f){
                value = "";
            }else{
                value = String.valueOf(price);
            }
        }else if("amount".equals(columnName)){
            value = String.valueOf(item.getInventory());
        }else if("previousAmount".equals(columnName)){
            value = String.valueOf(item.getSortOrder());
        }
        return value;
    }

    @Override
    public void setCellText(int position, String columnName, String text) {
        if (values == null) {
            values = new SparseArray<String>();
        }
        values.put(position, text);
    }

    public void setParent(ManagerGridCallback parent) {
        this.parent = parent;
    }

    @Override
    public String getCode() {
        return item.getInfoId();
    }

    @Override
    public String getUnit() {
        String unit = item.getName();
        // section headers show how many of their entries are selected
        if (isSectionHeader() && showTitle) {
            // The item name, selected count and total are passed as format arguments to the
            // widget_information_title string resource. For example, with selected 2 and total 5,
            // both counts appear in the header title.
            unit = context.getString(R.string.widget_information_title, unit,
                    selected, total);
        }
        return unit;
    }

    @Override
    public String getSpec() {
        return null;
    }

    @Override
    public boolean isSectionHeader() {
        return "1".equals(item.getType());
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * The item is dropped too, so any later getter that reads item throws NullPointerException.
     * Call this only when the row is being discarded.
     */
    @Override
    public void clearCells() {
        item = null;
        if (values != null) {
            values.clear();
            values = null;
        }
    }

    @Override
    public String getProductCode() {
        return item.getProductCode();
    }

    @Override
    public String getTitle() {
        return getUnit();
    }

    @Override
    public String getStatusCode() {
        return item.getStatusCode();
    }

    public String getStockKey() {
        return item.getStockKey();
    }

    @Override
    public String getValue() {
        return item.getGroupKey();
    }

    public ItemRow getItem() {
        return item;
    }

    public void incrementTotal() {
        total++;
    }

    public void incrementSelected() {
        // Capped at total: with total 3 and selected 3, a further call leaves selected at 3.
        if (selected < total)
            selected++;
    }

    public void decrementSelected() {
        if (selected > 0)
            selected--;
    }

    public int getTotal() {
        return total;
    }

    public ManagerGridCallback getParent() {
        return parent;
    }

    // ---- the same values under the names the information table uses ----

    /**
     * The row's unique key in the table: its code.
     */
    public String getKey() {
        return getCode();
    }

    /**
     * The kind of value the row takes: its product code.
     */
    public String getType() {
        return getProductCode();
    }

    /**
     * The limit of the value: its stock key.
     */
    public String getOperatorId() {
        return getStockKey();
    }

    public boolean isGroup() {
        return isSectionHeader();
    }

    public ManagerGridCallback getGroup() {
        return getParent();
    }

    public void setGroup(ManagerGridCallback group) {
        setParent(group);
    }

    public ItemRow getItemRow() {
        return getItem();
    }

    public int getChildCount() {
        return getTotal();
    }

    public void addChild() {
        incrementTotal();
    }

    public void increaseFilledCount() {
        incrementSelected();
    }

    /**
     * The source id a related row belongs to (its category name).
     */
    public String getCategory() {
        return item.getCategoryName();
    }

    /**
     * The row's status code, as stored with it.
     */
    public String getRemark() {
        return item.getRemark();
    }

    public void decreaseFilledCount() {
        decrementSelected();
    }
}
