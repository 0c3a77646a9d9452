/*
 * Bundle of item data lists: the items plus their relations to apps, to other items and to users,
 * and item metadata. parse builds it from JSON; only the items list can be replaced afterwards.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

import java.util.List;

public class ItemInfo extends BaseResp {

    /**
     * No exception is caught here, so malformed JSON reaches the caller as Gson's
     * JsonSyntaxException.
     */
    public static ItemInfo parse(String json) {
        ItemInfo ret = GsonHolder.getGsonExcludeStatic().fromJson(json, ItemInfo.class);
        return ret;
    }

    public final List<AppItemRelation> getAppItemRelations() {
        return appItemRelations;
    }

    public final void setItems(List<Item> value) {
        items = value;
    }

    public final List<Item> getItems() {
        return items;
    }

    public final List<ItemRelation> getItemRelations() {
        return itemRelations;
    }

    public final List<ProductUserRelation> getProductUserRelations() {
        return productUserRelations;
    }

    public final List<ItemMetaData> getItemMetaDatas() {
        return itemMetaDatas;
    }

    /**
     * Each list stays null when its key is missing from the JSON, so check before iterating.
     */
    private List<AppItemRelation> appItemRelations;
    private List<Item> items;
    private List<ItemRelation> itemRelations;
    private List<ProductUserRelation> productUserRelations;
    private List<ItemMetaData> itemMetaDatas;
}
