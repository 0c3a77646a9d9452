/*
 * Gson-backed data object that adds a timestamp to the fields inherited from AppSchedule, built
 * from JSON text through parse.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.AppSchedule;
import cn.rallatra.mforce.utils.GsonHolder;

public class DataPayload extends AppSchedule {

    private long timestamp;

    @SuppressWarnings("unused")
    public static DataPayload parse(String data) {
        // Static fields are skipped; timestamp and inherited instance fields fill from matching
        // JSON keys.
        return GsonHolder.getGsonExcludeStatic().fromJson(data, DataPayload.class);
    }

    @SuppressWarnings("unused")
    public final long getTimestamp() {
        return timestamp;
    }

    @SuppressWarnings("unused")
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
