/*
 * Response wrapper returning useStatistics as an unparsed Gson JsonArray for the caller to walk.
 */
package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonArray;

public class UsageStatResponse extends BaseResp{
    private JsonArray useStatistics;

    public final JsonArray getUseStatistics() {
        return useStatistics;
    }
}
