package cn.rallatra.mforce.logic.transport.data;

/**
 * The last inventory of one product (id = product code), as the item-details reply lists it.
 */
public class InventoryRecord {
    private String id;
    /**
     * Kept as the string the reply sends, not parsed to a number.
     */
    private String inventory;

    public final String getId() {
        return id;
    }

    public final String getInventory() {
        return inventory;
    }
}
