/*
 * Response holding its rows as a raw Gson JsonArray, left for the caller to read.
 */
package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonArray;

public class JsonRowData extends BaseResp {

    private JsonArray rows;

    public final JsonArray getRows() {
        return this.rows;
    }
}
