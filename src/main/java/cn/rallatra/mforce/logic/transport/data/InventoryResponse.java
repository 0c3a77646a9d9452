package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

import java.util.List;

/**
 * Content of the reply to an item-details (3007) message: {"items":[{"id":..,"inventory":..}]}.
 */
public class InventoryResponse {
    private List<InventoryRecord> items;

    /**
     * Malformed JSON throws, as Gson does.
     */
    public static InventoryResponse parse(String json) {
        return GsonHolder.getGsonExcludeStatic().fromJson(json, InventoryResponse.class);
    }

    /**
     * null when the reply has no "items" key, since Gson then leaves the field unset.
     */
    public final List<InventoryRecord> getItems() {
        return items;
    }
}
