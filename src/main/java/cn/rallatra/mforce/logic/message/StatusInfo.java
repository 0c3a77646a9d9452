/*
 * Parses an approval message from one JSON object: the AddressInfo fields (address dates,
 * recipients, position) plus an id and a status.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class StatusInfo extends AddressInfo {
    private String id;
    private String status;

    /**
     * Returns null if parsing throws; the trace is printed.
     */
    public static StatusInfo parseApproval(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        StatusInfo result = null;
        try {
            result = gson.fromJson(json, StatusInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String getId() {
        return id;
    }

    public final String getStatus() {
        return status;
    }
}
