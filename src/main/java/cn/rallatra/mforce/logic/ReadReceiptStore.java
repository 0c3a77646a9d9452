package cn.rallatra.mforce.logic;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.db.AmUris;

import java.util.HashMap;

/**
 * Finds the app messages read on this device whose read state has not reached the server yet
 * (localStatus -11 with syncStatus 2, messages from other users only), grouped by app. The server
 * answers a sent receipt with a "1000" message, which marks them synced.
 */
public final class ReadReceiptStore {

    private static final String[] COLUMNS = new String[] { "appId", "msgId", "type" };

    private ReadReceiptStore() {
    }

    /**
     * Returns null when nothing is waiting.
     */
    public static HashMap<String, ReadReceipts> load(Context context, String userId) {
        // fromUserId<>userId leaves out the user's own messages, which need no read receipt.
        Cursor cursor = context.getContentResolver().query(AmUris.uri, COLUMNS,
                "localStatus=? AND syncStatus=? AND userId=? AND fromUserId<>?",
                new String[] { String.valueOf(-11), String.valueOf(2), userId, userId }, null);
        // A null cursor is reported like an empty result: null, nothing waiting.
        if (cursor == null) {
            return null;
        }
        HashMap<String, ReadReceipts> receipts = null;
        try {
            while (cursor.moveToNext()) {
                String appId = cursor.getString(0);
                String msgId = cursor.getString(1);
                // Rows without an app id or message id are skipped, since a receipt cannot name
                // them.
                if (appId == null || msgId == null) {
                    continue;
                }
                // The map is created on the first usable row, so no usable rows give null, never
                // an empty map.
                if (receipts == null) {
                    receipts = new HashMap<String, ReadReceipts>();
                }
                ReadReceipts entry = receipts.get(appId);
                if (entry == null) {
                    entry = new ReadReceipts();
                    receipts.put(appId, entry);
                }
                // Type "8" messages go to the info ids; every other type goes to the read ids.
                if ("8".equals(cursor.getString(2))) {
                    entry.getInfoIds().add(msgId);
                } else {
                    entry.getReadIds().add(msgId);
                }
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return receipts;
    }
}
