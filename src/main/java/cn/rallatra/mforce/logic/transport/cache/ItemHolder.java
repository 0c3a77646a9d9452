package cn.rallatra.mforce.logic.transport.cache;

import java.util.ArrayList;

/**
 * One block of cache records read together by MqttManager.
 */
final class ItemHolder {
    private ArrayList<CacheEntry> items;

    final ArrayList<CacheEntry> getItems() {
        return items;
    }

    final void setItems(ArrayList<CacheEntry> items) {
        this.items = items;
    }
}
