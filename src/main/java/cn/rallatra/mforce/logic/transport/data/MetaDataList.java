/*
 * Wraps a list of FieldMeta in metaDatas and converts the whole list to and from JSON with
 * GsonHolder's Gson.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;
import java.util.List;

public class MetaDataList {
    private List<FieldMeta> metaDatas;

    /**
     * Unlike ImContent.fromJson, this does not catch parse errors; Gson's exception reaches the
     * caller.
     */
    public static MetaDataList fromJson(String json) {
        return GsonHolder.getGsonExcludeStatic().fromJson(json, MetaDataList.class);
    }

    public final List<FieldMeta> getMetaDatas() {
        return metaDatas;
    }

    public final void setMetaDatas(List<FieldMeta> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, MetaDataList.class);
    }
}
