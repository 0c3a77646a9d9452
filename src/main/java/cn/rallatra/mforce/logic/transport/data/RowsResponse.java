/*
 * Response wrapper returning rows as an unparsed Gson JsonArray.
 */
package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonArray;

public class RowsResponse extends BaseResp{
    private JsonArray rows;

    public final JsonArray getRows() {
        return rows;
    }
}
