/*
 * List of product rows read by parse and written by toJson, with rows replaceable through setRows.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class ProductListResp {

    /**
     * Only JsonSyntaxException is caught and turned into null without logging; other runtime
     * errors from Gson still propagate.
     */
    public static ProductListResp parse(String json) {
        ProductListResp ret = null;
        try {
            ret = GsonHolder.getGsonExcludeStatic().fromJson(json, ProductListResp.class);
        } catch (JsonSyntaxException e) {
            // malformed JSON yields null
        }
        return ret;
    }

    public final ArrayList<ProductRow> getRows() {
        return this.rows;
    }

    public final void setRows(ArrayList<ProductRow> rows) {

        this.rows = rows;
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, ProductListResp.class);
    }

    /**
     * rows stays null if its key is absent.
     */
    private ArrayList<ProductRow> rows;
}
