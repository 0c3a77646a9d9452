/*
 * Response wrapper around one ItemInfo, read from JSON by parse and written back by toJson; parse
 * lets JsonSyntaxException through.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

public class ItemResp extends BaseResp {

    public static ItemResp parse(String json) {
        ItemResp ret = GsonHolder.getGsonExcludeStatic().fromJson(json, ItemResp.class);
        return ret;
    }

    public final ItemInfo getItemInfo() {
        return itemInfo;
    }

    public final void setItemInfo(ItemInfo item) {
        itemInfo = item;
    }

    /**
     * ItemResp.class is passed as the type, so only fields known to ItemResp and its supertypes
     * are written.
     */
    public final String toJson() {
        String result = GsonHolder.getGsonExcludeStatic().toJson(this, ItemResp.class);
        return result;
    }

    private ItemInfo itemInfo;
}
