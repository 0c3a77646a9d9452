package cn.rallatra.mforce.widget.adapter;

import java.util.Date;

/**
 * One row of AddressDateListWidget: syncKey holds the address, lastSyncTime the start time and
 * lastReadTime the end time. All three are null until set.
 */
final class SyncState {
    private String syncKey;
    private Date lastSyncTime;
    private Date lastReadTime;

    SyncState() {
    }

    final String getSyncKey() {
        return syncKey;
    }

    final void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    final Date getLastSyncTime() {
        return lastSyncTime;
    }

    final void setLastSyncTime(Date lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    final Date getLastReadTime() {
        return lastReadTime;
    }

    final void setLastReadTime(Date lastReadTime) {
        this.lastReadTime = lastReadTime;
    }
}
