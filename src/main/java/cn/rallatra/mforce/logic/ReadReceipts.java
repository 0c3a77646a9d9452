package cn.rallatra.mforce.logic;

import java.util.ArrayList;

/**
 * The read receipts of one app still to be sent: ids of read messages, and ids of read notices
 * (type "8" messages), which the "1000" message carries as infoIds.
 */
public final class ReadReceipts {

    /**
     * Both lists start empty and are never null; the getters hand out these same lists, so callers
     * fill them in place.
     */
    private final ArrayList<String> readIds = new ArrayList<String>();
    private final ArrayList<String> infoIds = new ArrayList<String>();

    public final ArrayList<String> getReadIds() {
        return readIds;
    }

    public final ArrayList<String> getInfoIds() {
        return infoIds;
    }
}
